package com.welvodor.breader.bookstore.view;

import c.a.a.a.b.a_2;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class BookCommentReplyActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a_2.b().a(SerializationService.class);
    BookCommentReplyActivity substitute = (BookCommentReplyActivity)target;
    // The key must match the extra name the caller uses. If the extra is absent, comment is null.
    substitute.comment = substitute.getIntent().getParcelableExtra("commentModel");
  }
}
