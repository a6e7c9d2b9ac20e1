/*
 * Injects routed-launch arguments into BKWelcomeActivity. inject copies the boolean "forceReset"
 * extra from the target's intent onto its public field, and keeps the field's current value when
 * the extra is absent.
 */
package com.welvodor.breader.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BKWelcomeActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        BKWelcomeActivity substitute = (BKWelcomeActivity)target;
        substitute.forceReset = substitute.getIntent().getBooleanExtra("forceReset", substitute.forceReset);
    }
}
