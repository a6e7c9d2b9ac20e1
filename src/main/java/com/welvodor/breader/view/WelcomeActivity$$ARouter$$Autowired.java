/*
 * Copies the intent's boolean extra forceReset into WelcomeActivity.forceReset, keeping the
 * field's current value when the extra is absent; inject casts its target, so the target must be a
 * WelcomeActivity.
 */
package com.welvodor.breader.view;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class WelcomeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WelcomeActivity substitute = (WelcomeActivity)target;
    substitute.forceReset = substitute.getIntent().getBooleanExtra("forceReset", substitute.forceReset);
  }
}
