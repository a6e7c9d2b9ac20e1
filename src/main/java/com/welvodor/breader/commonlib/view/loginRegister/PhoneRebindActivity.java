/*
 * Screen for changing the account's phone number. The user enters the old and new numbers, and the
 * next button opens the verify-code screen with request code 349, passing the new number and then
 * the old one. One text watcher serves both inputs and enables the button only while both pass
 * AppUtils.isPhoneNumber. An OK result for request code 349 closes the screen.
 */
package com.welvodor.breader.commonlib.view.loginRegister;

import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.commonlib.router.Router;

public class PhoneRebindActivity extends FYBaseFragmentActivity {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if(viewId == R.id.actionbar_back) {
                onBackPressed();
            }
            // Goes to submitRebind, whose only check is that the two numbers differ.
            if (viewId == R.id.tv_rebind_next) {
                submitRebind();
            }
        }
    };

    private EditText oldPhoneInput;
    private EditText newPhoneInput;
    private View nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_rebind_layout;
    }

    @Override
    protected View getActionBarView() {
        return null;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.actionbar_title)).setText(R.string.phone_rebind_title);
        nextButton = findViewById(R.id.tv_rebind_next);
        nextButton.setOnClickListener(clickListener);
        oldPhoneInput = (EditText) findViewById(R.id.et_rebind_phone_old_number);
        newPhoneInput = (EditText) findViewById(R.id.et_rebind_phone_new_number);
        SpannableString oldSpannableString = new SpannableString(getString(R.string.phone_rebind_old_num_hint));
        SpannableString newSpannableString = new SpannableString(getString(R.string.phone_rebind_new_num_hint));
        // One span instance is attached to both hints; each copy covers its whole string at 15
        // dip.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
        oldSpannableString.setSpan(ass,0, oldSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        newSpannableString.setSpan(ass,0, newSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        oldPhoneInput.setHint(oldSpannableString);
        newPhoneInput.setHint(newSpannableString);

        // One watcher can serve both fields because it rereads both of them and ignores the
        // Editable it receives.
        oldPhoneInput.addTextChangedListener(phoneWatcher);
        newPhoneInput.addTextChangedListener(phoneWatcher);
    }

    /**
     * Field initializers run when the activity is constructed, so this watcher already exists when
     * initViews registers it, even though it is declared below.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (AppUtils.isPhoneNumber(oldPhoneInput.getText().toString()) && AppUtils.isPhoneNumber(newPhoneInput.getText().toString())) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    };

    private void submitRebind() {
        String oldPhoneNum = oldPhoneInput.getText().toString();
        String newPhoneNum = newPhoneInput.getText().toString();
        // The comparison is an exact string match, so the same text in both fields shows a toast
        // and opens nothing.
        if (oldPhoneNum.equals(newPhoneNum)) {
            AppUtils.showToast(R.string.phone_rebind_err_same_number, false);
        } else {
            // The new number comes before the old one, the same order as LoginActivity's call,
            // whose fourth argument is empty.
            Router.openVerifyCode(this, 349, newPhoneNum, oldPhoneNum);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 349) {
            // Any other result, such as a cancel, leaves the screen open so the user can edit the
            // numbers and try again.
            if(resultCode==RESULT_OK) {
                finish();
            }
        }
    }
}
