/*
 * Shows a full-screen, bottom-anchored dialog for editing a nickname, prefilled with the given
 * nick, and reports the result through NickChangeListener. The constructor shows the dialog
 * itself, so onCreate builds the views at once. The back key, the title-bar back button and the
 * confirm button all pass non-empty text to the listener before dismissing, and an empty field
 * dismisses without calling it. A TextWatcher limits the text to 16 characters.
 */
package com.welvodor.breader.usercenter.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.usercenter.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ChangeNickDialog extends CustomDialog {



    private String nick;

    private EditText nickEditText;

    private NickChangeListener listener;

    /**
     * The fields are set before show() because the first show() runs onCreate, which reads both of
     * them.
     */
    public ChangeNickDialog(Context context, String nick, NickChangeListener listener) {
        super(context);
        this.nick = nick;
        this.listener = listener;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews looks up views in the inflated content, so it must follow setContentView.
        setContentView(R.layout.bk_changenick_layout);
        initViews();
        setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);
        // The window slides in with the PopuAnimationDown style, fills the screen and is anchored
        // at the bottom.
        Window window = getWindow();
        window.setWindowAnimations(R.style.PopuAnimationDown); //添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
    }

    public interface NickChangeListener {
        void onNickChanged(String nick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and submits the current text instead of a plain cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            submitNick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Blank text never reaches the listener, so clearing the field keeps the caller's nick. The
     * dialog closes either way.
     */
    private void submitNick() {
        if (listener != null && !TextUtils.isEmpty(nickEditText.getText().toString())) {
            listener.onNickChanged("" + nickEditText.getText().toString());
        }
        dismiss();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.nva_title)).setText("昵称");
        findViewById(R.id.nva_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                submitNick();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        nickEditText = (EditText) findViewById(R.id.nick_et);
        nickEditText.setText(nick + "");
        nickEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text over 16 characters is cut to its first 16. The resulting setText runs this
                // check again, but 16 passes, so it does not repeat.
                if (s.toString().length() > 16) {
                    AppUtils.showToast("昵称最多显示16个中文", false);
                    nickEditText.setText(s.toString().substring(0, 16));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The confirm button applies the same rule as submitNick: non-empty text goes to the
        // listener, then the dialog closes.
        findViewById(R.id.custom_tv_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null && !TextUtils.isEmpty(nickEditText.getText().toString())) {
                    listener.onNickChanged("" + nickEditText.getText().toString());
                }
                ChangeNickDialog.this.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
