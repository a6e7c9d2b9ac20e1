/*
 * Copies the "classifyId" intent extra into the target RankingActivity's classifyId field when
 * injection runs.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class RankingActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        RankingActivity substitute = (RankingActivity)target;
        // Assigns the field directly, so classifyId must stay non-private; a missing extra leaves
        // it null.
        substitute.classifyId = substitute.getIntent().getStringExtra("classifyId");
    }
}
