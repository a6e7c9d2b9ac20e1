/*
 * Copies the launch intent's extras into a BookListActivity's public fields: five strings and one
 * int, each read under the key of the same name. It also looks up a SerializationService through
 * ARouter first.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class BookListActivity$$ARouter$$Autowired implements ISyringe {

  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);

    // The target must be a BookListActivity, or this cast throws ClassCastException.
    BookListActivity substitute = (BookListActivity)target;
    // getStringExtra yields null for an absent key, so each string field is null unless the
    // launcher supplied it.
    substitute.bookListId = substitute.getIntent().getStringExtra("bookListId");

    // The current subType is passed as the default, so a missing "subType" extra leaves the field
    // unchanged.
    substitute.subType = substitute.getIntent().getIntExtra("subType", substitute.subType);

    substitute.accordingToBookId = substitute.getIntent().getStringExtra("accordingToBookId");

    substitute.subClassifyId = substitute.getIntent().getStringExtra("subClassifyId");

    substitute.rankingId = substitute.getIntent().getStringExtra("rankingId");

    substitute.channelId = substitute.getIntent().getStringExtra("channelId");

  }
}
