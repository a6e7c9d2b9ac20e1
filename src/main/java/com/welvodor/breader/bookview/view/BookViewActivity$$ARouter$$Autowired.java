/*
 * Copies the launching Intent's extras into BookViewActivity when ARouter calls inject with that
 * activity as target. bookId becomes null when its extra is missing. chapterNum and isRecommend
 * keep their current field values as defaults.
 */
package com.welvodor.breader.bookview.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BookViewActivity$$ARouter$$Autowired implements ISyringe
{
	private SerializationService serializationService;

	@Override
    public void inject(Object target)
	{
		serializationService = ARouter.getInstance().navigation(SerializationService.class);
		BookViewActivity substitute = (BookViewActivity) target;
		substitute.bookId = substitute.getIntent().getStringExtra("bookId");
		substitute.chapterNum = substitute.getIntent().getIntExtra("chapterNum", substitute.chapterNum);
		substitute.isRecommend = substitute.getIntent().getBooleanExtra("isRecommend", substitute.isRecommend);
	}
}
