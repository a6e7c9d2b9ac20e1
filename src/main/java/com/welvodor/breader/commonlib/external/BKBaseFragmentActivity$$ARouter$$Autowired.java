/*
 * Copies the userPath intent extra into the target's userPath field when ARouter injection runs;
 * the target must be a BKBaseFragmentActivity or the cast throws ClassCastException.
 */
package com.welvodor.breader.commonlib.external;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BKBaseFragmentActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        BKBaseFragmentActivity t = (BKBaseFragmentActivity) target;
        t.userPath = t.getIntent().getStringExtra("userPath");
    }
}
