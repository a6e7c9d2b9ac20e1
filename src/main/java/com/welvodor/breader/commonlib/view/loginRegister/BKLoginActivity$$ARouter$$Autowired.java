/*
 * Copies the "isBindPhone" boolean extra from the launching intent into
 * BKLoginActivity.bindPhoneMode when ARouter injects the activity. When the extra is absent, the
 * field keeps the value it already had.
 */
package com.welvodor.breader.commonlib.view.loginRegister;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BKLoginActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BKLoginActivity substitute = (BKLoginActivity)target;
    substitute.bindPhoneMode = substitute.getIntent().getBooleanExtra("isBindPhone", substitute.bindPhoneMode);
  }
}
