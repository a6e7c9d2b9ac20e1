/*
 * Update dialog with scrollable content text, an optional title and two buttons whose actions
 * callers supply. The constructor shows the dialog at once, which runs onCreate and binds the
 * views, so setters called afterwards find them in place.
 */
package com.welvodor.breader.usercenter.view.update;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.usercenter.R;

public class BKUpdateDialog extends CustomDialog {
    private TextView contentView;
    private TextView button1;
    private Button button2;
    private TextView titleView;
    public BKUpdateDialog(Context context) {
        super(context);
        show();
    }

    /**
     * Left empty so resource-id titles are ignored; showTitle sets the title text instead.
     */
    @Override
    public void setTitle(int resourceId) {

    }

    public void setContent(String content) {
        // The null check skips the call if onCreate has not yet bound the view.
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public void showTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bk_dialog_update_layout);
        contentView = (TextView) findViewById(R.id.dialog_update_layout_tv_content);
        titleView = (TextView) findViewById(R.id.dialog_update_layout_tv_title);
        // Lets long update notes scroll inside the text view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.dialog_update_layout_pb);
        button1 = (TextView) findViewById(R.id.dialog_update_layout_btn_1);
        button2 = (Button) findViewById(R.id.dialog_update_layout_btn_2);
        // Views are looked up before the call passes to the parent onCreate.
        super.onCreate(savedInstanceState);
    }

    public void setButton1(int resourceId, View.OnClickListener listener) {
        if (button1 != null) {
            button1.setText(resourceId);
            button1.setOnClickListener(listener);
        }
    }

    /**
     * Only the listener is attached; the button keeps the text set in its layout.
     */
    public void setButton2Listener(String url, View.OnClickListener listener) {
        if (button2 != null) {
            button2.setOnClickListener(listener);
        }
    }
}
