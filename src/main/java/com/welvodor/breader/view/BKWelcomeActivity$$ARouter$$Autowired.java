package com.welvodor.breader.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.g;

public class BKWelcomeActivity$$ARouter$$Autowired implements g {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = c.a.a.a.b.a_2.b().a(SerializationService.class);
        BKWelcomeActivity substitute = (BKWelcomeActivity)target;
        // The "forceReset" extra overrides the field. If it is absent, the field's current value
        // (false by default) is kept.
        substitute.forceReset = substitute.getIntent().getBooleanExtra("forceReset", substitute.forceReset);
    }
}
