/*
 * Fills BookCommentReplyActivity's comment field from the Parcelable intent extra "commentModel"
 * when inject is called, after looking up a SerializationService through ARouter. Any target that
 * is not that activity fails the cast with ClassCastException.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class BookCommentReplyActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    BookCommentReplyActivity substitute = (BookCommentReplyActivity)target;
    substitute.comment = substitute.getIntent().getParcelableExtra("commentModel");
  }
}
