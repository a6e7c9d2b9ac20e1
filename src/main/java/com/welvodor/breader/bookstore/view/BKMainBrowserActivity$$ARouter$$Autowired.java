/*
 * Copies the launching Intent's "url" and "Referer" string extras into BKMainBrowserActivity's
 * public url and referer fields; an absent extra leaves the field null.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class BKMainBrowserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BKMainBrowserActivity substitute = (BKMainBrowserActivity)target;
    substitute.url = substitute.getIntent().getStringExtra("url");
    // The key is the capitalized "Referer", unlike the lower-case "url".
    substitute.referer = substitute.getIntent().getStringExtra("Referer");
  }
}
