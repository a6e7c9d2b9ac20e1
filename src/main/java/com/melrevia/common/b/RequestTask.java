package com.melrevia.common.b;

import android.os.AsyncTask;
import android.os.Handler;

class RequestTask extends AsyncTask<String, Integer, Object> {
    Exception exception = null;
    final BaseRequest owner;

    RequestTask(BaseRequest request) {
        owner = request;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Drops the result after cancleRequest. Otherwise delivery goes through a Handler, so
        // finishTask or failedTask runs in a later main-thread message.
        // The progress dialog closes with the task, whatever the outcome.
        owner.dismissDialog();
        if(owner.cancel) return;
        try {
            new Handler().postDelayed(new ResultRunnable(result), 0);
        } catch (Exception e) {
            owner.failedTask(e);
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        // Exceptions are stored rather than thrown; run() routes them to failedTask. A result that
        // is not a download is cast to String.
        try {
            Object ret = owner.requestTask();
            if(!owner.isDownlaodRequest) {//非下载文件请求，则解析返回的字符串
                ret = owner.onParserTask((String) ret);
            }
            return ret;
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }

    class ResultRunnable implements Runnable {
        Object result = null;

        public ResultRunnable(Object result) {
            this.result = result;
        }

        @Override
        public void run() {
            try {
                if (exception == null) {
                    owner.finishTask(result);
                } else {
                    owner.failedTask(exception);
                }
            } catch (Exception e) {
                owner.failedTask(e);
            }
        }
    }
}
