/*
 * When ARouter calls inject with the activity, this copies the "type" string extra of its
 * launching intent into ConsumeInfoListActivity.listType. It also looks up the
 * SerializationService from ARouter.
 */
package com.welvodor.breader.usercenter.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ConsumeInfoListActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ConsumeInfoListActivity substitute = (ConsumeInfoListActivity) target;
        substitute.listType = substitute.getIntent().getStringExtra("type");
    }
}
