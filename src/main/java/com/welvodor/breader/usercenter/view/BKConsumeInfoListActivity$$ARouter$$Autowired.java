/*
 * Generated ARouter injector that copies the "type" string extra from the activity's launching
 * intent into BKConsumeInfoListActivity.type; it also looks up the router's SerializationService.
 */
package com.welvodor.breader.usercenter.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BKConsumeInfoListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BKConsumeInfoListActivity substitute = (BKConsumeInfoListActivity)target;
    substitute.type = substitute.getIntent().getStringExtra("type");
  }
}
