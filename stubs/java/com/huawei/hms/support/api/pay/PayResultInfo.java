// Stand-in for Huawei HMS pay (in-app payment result), which is not available here: an empty result holder, created only when a test sets a paid answer.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
}
