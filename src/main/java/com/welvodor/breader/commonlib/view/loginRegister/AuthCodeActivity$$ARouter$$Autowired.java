/*
 * Fills an AuthCodeActivity from its launching intent by copying the oldPhoneNum and phoneNum
 * string extras into its public fields; an absent extra leaves the field null.
 */
package com.welvodor.breader.commonlib.view.loginRegister;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class AuthCodeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AuthCodeActivity substitute = (AuthCodeActivity)target;
    substitute.oldPhoneNum = substitute.getIntent().getStringExtra("oldPhoneNum");
    substitute.phoneNum = substitute.getIntent().getStringExtra("phoneNum");
  }
}
