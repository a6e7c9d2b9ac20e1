package com.welvodor.breader.bookstore.view;

import c.a.a.a.b.a_2;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.g;

/**
 * Copies intent extras onto the activity's fields.
 */
public class EditorRecommendActivity$$ARouter$$Autowired implements g {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = a_2.b().a(SerializationService.class);
        EditorRecommendActivity substitute = (EditorRecommendActivity) target;
        // If the extra is absent, editorId stays null. The activity treats null like empty, so it
        // uses two-page mode.
        substitute.editorId = substitute.getIntent().getStringExtra("editorId");
    }
}
