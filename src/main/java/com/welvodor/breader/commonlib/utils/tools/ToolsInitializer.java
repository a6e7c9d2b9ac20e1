/*
 * Registers, on SmartRefreshLayout's static defaults, creators that give each refresh layout a
 * ClassicsHeader and a ClassicsFooter. Because the creators are static, one call early in start-up
 * covers all layouts, and a later call replaces them.
 */
package com.welvodor.breader.commonlib.utils.tools;

import android.content.Context;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;

/**
 * App-wide setup of the UI tools, once at start: the pull-to-refresh header and load-more footer
 * every SmartRefreshLayout of the app uses.
 */
public class ToolsInitializer {

    public static void init(Context context) {
        // The context handed to createRefreshHeader shadows the one given to init, so each header
        // is built with the context of its own layout.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context);
            }
        });
    }
}
