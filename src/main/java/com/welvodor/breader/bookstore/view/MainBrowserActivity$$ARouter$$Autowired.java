/*
 * Copies the "url" and "type" string extras from the launching Intent into a MainBrowserActivity's
 * public fields when ARouter runs injection, before the activity reads them.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MainBrowserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MainBrowserActivity substitute = (MainBrowserActivity)target;
    substitute.url = substitute.getIntent().getStringExtra("url");
    // If the extra is absent this stores null and replaces the "normal" default; loadUrl treats
    // null as "normal".
    substitute.type = substitute.getIntent().getStringExtra("type");
  }
}
