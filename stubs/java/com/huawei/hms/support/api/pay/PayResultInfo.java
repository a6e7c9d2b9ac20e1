// Stand-in for Huawei HMS pay (in-app payment result), which is not available here: an empty result holder; the stand-in never creates one (nothing is paid).
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
}
