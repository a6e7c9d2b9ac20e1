/*
 * Copies launch intent extras into the public fields of BKBookViewActivity when the router runs
 * this injector, using the keys bookId, chapterNum, offset, isRecommend, source and refresh_id.
 */
package com.welvodor.breader.bookview.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BKBookViewActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        BKBookViewActivity substitute = (BKBookViewActivity)target;
        substitute.bookId = substitute.getIntent().getStringExtra("bookId");
        // A missing int or boolean extra keeps the field's current value, but a missing string
        // extra sets the field to null.
        substitute.chapterNum = substitute.getIntent().getIntExtra("chapterNum", substitute.chapterNum);
        substitute.offset = substitute.getIntent().getIntExtra("offset", substitute.offset);
        substitute.isRecommend = substitute.getIntent().getBooleanExtra("isRecommend", substitute.isRecommend);
        substitute.source = substitute.getIntent().getStringExtra("source");
        substitute.refreshId = substitute.getIntent().getStringExtra("refresh_id");
    }
}
