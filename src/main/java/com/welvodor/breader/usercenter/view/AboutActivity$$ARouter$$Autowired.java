/*
 * Fills the target AboutActivity's isConnectInfoPage from the launching intent's boolean extra of
 * the same name, keeping the field's current value when the extra is absent; it also looks up the
 * ARouter serialization service.
 */
package com.welvodor.breader.usercenter.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AboutActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AboutActivity substitute = (AboutActivity)target;
    substitute.isConnectInfoPage = substitute.getIntent().getBooleanExtra("isConnectInfoPage", substitute.isConnectInfoPage);
  }
}
