/*
 * When ARouter injects a BKAboutActivity, copies the "isConnectInfoPage" boolean intent extra into
 * connectInfoPage. The field's current value is the default when the extra is absent. The target
 * must be a BKAboutActivity, or the cast fails.
 */
package com.welvodor.breader.usercenter.view;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class BKAboutActivity$$ARouter$$Autowired implements ISyringe {

    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        BKAboutActivity substitute = (BKAboutActivity) target;
        substitute.connectInfoPage = substitute.getIntent().getBooleanExtra("isConnectInfoPage", substitute.connectInfoPage);
    }
}
