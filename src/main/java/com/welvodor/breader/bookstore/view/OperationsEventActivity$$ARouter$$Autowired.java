/*
 * ARouter injector for OperationsEventActivity: inject casts the target and copies the launch
 * intent's "channelId" string extra into its public channelId field. The field is null when the
 * extra is absent.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class OperationsEventActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        OperationsEventActivity substitute = (OperationsEventActivity) target;
        substitute.channelId = substitute.getIntent().getStringExtra("channelId");
    }
}
