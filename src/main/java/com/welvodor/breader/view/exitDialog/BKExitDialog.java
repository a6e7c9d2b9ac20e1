/*
 * Dialog showing a title and an image loaded from a URL. The exit button finishes the owning
 * activity and the cancel button dismisses the dialog. Each dismiss through the override notifies
 * the callback, when one was given, with null, 0 and null.
 */
package com.welvodor.breader.view.exitDialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.R;
import com.welvodor.breader.commonlib.external.BKBookCallBack;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class BKExitDialog extends CustomDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView exitButton;
    private TextView cancelButton;
    private ImageView imageView;

    private String title;
    private String imageUrl;
    private Activity activity;

    private BKBookCallBack callback;

    public BKExitDialog(Activity activity, String title, String imageUrl, BKBookCallBack callback) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.imageUrl = imageUrl;
        this.callback = callback;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);

        exitButton = (TextView) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);

        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.image);

        // Concatenating with an empty string turns a null title into the text "null" rather than
        // passing null.
        titleView.setText("" + title);
        Glide.with(activity).load(imageUrl).into(imageView);
    }

    /**
     * The cancel button goes through here, while the exit button finishes the activity without
     * calling it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (callback != null) {
            callback.notifyCallback(null, 0, null);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_exit:
                activity.finish();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        this.setContentView(R.layout.layout_exit_recommend);
        initViews();
        this.setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);
    }
}
