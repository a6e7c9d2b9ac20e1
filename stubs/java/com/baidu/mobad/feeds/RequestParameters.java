// Stand-in for the Baidu Mobads SDK (an ad service), which is not available here: native-ad request options.
package com.baidu.mobad.feeds;

public class RequestParameters {
    private RequestParameters() {
    }

    public static class Builder {
        /**
         * Ignores the policy; Baidu's builder keeps it.
         */
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
