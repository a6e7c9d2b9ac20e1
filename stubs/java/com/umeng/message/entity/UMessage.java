// Stand-in for UMeng push (push notification SDK), which is not available here: a plain message holder with its extra key/value map.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public Map<String, String> extra;
}
