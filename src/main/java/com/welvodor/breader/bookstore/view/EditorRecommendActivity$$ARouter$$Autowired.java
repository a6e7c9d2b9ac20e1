/*
 * Copies the launching Intent's "editorId" string extra into EditorRecommendActivity.editorId when
 * inject is called with that activity. Any other target type makes the cast fail.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class EditorRecommendActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        EditorRecommendActivity substitute = (EditorRecommendActivity) target;
        // A missing extra leaves editorId null, which the activity treats like empty and so shows
        // both pages.
        substitute.editorId = substitute.getIntent().getStringExtra("editorId");
    }
}
