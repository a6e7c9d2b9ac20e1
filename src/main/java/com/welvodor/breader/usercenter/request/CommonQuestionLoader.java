/*
 * Sends its parameterless post as soon as it is constructed. onParserData has Gson read the whole
 * data object, so its questions array becomes CommonQuestionModel.questions.
 */
package com.welvodor.breader.usercenter.request;

import android.app.Activity;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.GsonUtils;
import com.welvodor.breader.commonlib.external.CommonRequest;
import com.welvodor.breader.commonlib.external.GlobalConfig;
import com.welvodor.breader.usercenter.model.CommonQuestionModel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The common questions with their answers, as a CommonQuestionModel.
 */
public class CommonQuestionLoader extends CommonRequest {

    public CommonQuestionLoader(Activity activity, RequestCallback listener) {
        super(activity, listener);
        HashMap<String, String> params = new HashMap<>();
        onStartTaskPost(GlobalConfig.getApiHost() + "/api/user/commonQuestion", params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // Gson fills only the questions field, and other keys in data are ignored.
        return GsonUtils.fromJson(data.toString(), CommonQuestionModel.class);
    }
}
