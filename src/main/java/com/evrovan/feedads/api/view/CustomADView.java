/*
 * Lets the app render an ad with its own layout: getAd fetches one ad for the given AdRequest and
 * copies the first image URL, title, client, link, ad id and feedback URLs into a CustomADData.
 * The app then calls sendImpPingback when showing it and clickAd when tapped, which sends the
 * click URL and opens the link in WebViewActivity.
 */
package com.evrovan.feedads.api.view;

import android.content.Context;
import android.content.Intent;

import com.evrovan.feedads.Keep;
import com.evrovan.feedads.adpage.WebViewActivity;
import com.evrovan.feedads.common.AdContent;
import com.evrovan.feedads.data.entity.request.AdRequest;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdResponse;
import com.evrovan.feedads.data.net.AdFetcher;
import com.evrovan.feedads.data.net.HttpClient;
import com.evrovan.feedads.util.Logger;

public class CustomADView {

    private AdRequest adRequest;

    @Keep
    public CustomADView(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    @Keep
    public void getAd(final CustomADListener listener) {
        try {
            // The string passed to fetch comes from Object.toString, since this class does not
            // override it, giving the class name plus hash code.
            new AdFetcher().fetch(adRequest, new AdFetcher.ResponseCallback() {
                @Override
                public void onSuccess(AdResponse adResponse) {
                    try {
                        CustomADData data = new CustomADData();
                        AdInfo info = adResponse.getAdInfo();
                        // Only the first image is kept; an empty or null list throws, which is
                        // caught below and reported through onFailed.
                        data.setImg(info.getImglist()[0]);
                        data.setClient(info.getClient());
                        data.setTitle(info.getTitle());
                        data.setAdid(info.getAdid());
                        data.setCurl(info.getCurl());
                        data.setIurl(info.getIurl());
                        data.setLink(info.getLink());
                        listener.onSuccess(data);
                    } catch (Exception e) {
                        listener.onFailed(e);
                    }
                }

                @Override
                public void onFailed(Exception exception) {
                    listener.onFailed(exception);
                }
            }, toString());
        } catch (Exception e) {
            // An exception thrown while starting the fetch is only logged; the listener is not
            // called.
            Logger.log(e);
        }
    }

    @Keep
    public interface CustomADListener {
        public void onSuccess(CustomADData data);

        public void onFailed(Exception exception);
    }

    @Keep
    public class CustomADData extends AdContent {

        String img;
        long adid;
        String curl;
        String iurl;

        void setAdid(long adid) {
            this.adid = adid;
        }

        void setCurl(String curl) {
            this.curl = curl;
        }

        void setIurl(String iurl) {
            this.iurl = iurl;
        }

        void setImg(String img) {
            this.img = img;
        }

        public void sendImpPingback() {
            // Without an impression URL nothing is sent.
            if (iurl != null) {
                Logger.log("send imp feedback.");
                HttpClient.get(iurl);
            }
        }

        public String getImg() {
            return img;
        }

        public void clickAd(Context context) {
            if (curl != null) {
                Logger.log("send click feedback.");
                HttpClient.get(curl);
            }
            // The click ping has already been sent even if starting the activity fails, and that
            // failure is only logged.
            try {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", getLink());
                intent.putExtra("adid", adid);
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

}
