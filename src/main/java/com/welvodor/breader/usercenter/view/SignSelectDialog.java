/*
 * Runs a sign-in card draw with six tappable cells. A tap sends a SignInTask carrying the draw id
 * and the 1-based cell number. On success, the returned DrawInfo list fills every cell's title and
 * a flip animation reveals the chosen cell first and then the others one after another. A loading
 * flag allows only one request at a time. The Handler created in onCreate schedules the staggered
 * flips, and dismiss clears it and notifies the caller's callback.
 */
package com.welvodor.breader.usercenter.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.view.dialog.CustomDialog;
import com.welvodor.breader.commonlib.external.BKBookCallBack;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.request.SignInTask;
import com.welvodor.breader.usercenter.model.DrawInfo;
import com.welvodor.breader.usercenter.view.animation.Rotate3dAnimation;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SignSelectDialog extends CustomDialog implements View.OnClickListener {
    private ImageView topImage;
    private ArrayList<DrawItemHolder> drawItems;
    /**
     * Time unit in milliseconds for the staggered reveal, and also the base delay before the
     * non-selected cells start flipping.
     */
    private int frameDelay = 100;
    /**
     * A 0-based cell index, written before the request is sent so that refreshItems knows which
     * cell to highlight.
     */
    private int selectedIndex = 0;
    private Handler handler;
    /**
     * True while a draw request is in flight; taps made during that time are ignored.
     */
    private boolean loading;
    private Activity activity;
    private String drawId;
    /**
     * Empty until a successful response. refreshItems indexes drawItems by these positions, so the
     * list must hold no more than six entries.
     */
    private List<DrawInfo> drawInfos;
    private BKBookCallBack callBack;


    /**
     * When the activity is null, finishing or destroyed, the dialog is dismissed before callBack
     * is assigned, so the caller's callback is not notified in that case. Otherwise show() runs
     * during construction, which triggers onCreate.
     */
    public SignSelectDialog(Activity activity, String drawId, BKBookCallBack callBack) {
        super(activity);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            this.dismiss();
            return;
        }
        this.activity = activity;
        this.drawId = drawId;
        this.callBack = callBack;
        this.show();
    }

    @Override
    public void dismiss() {
        // the handler only exists once onCreate has run
        if (handler != null) {
            // Dropping pending runnables stops queued flips from touching the views after the
            // dialog has closed.
            handler.removeCallbacksAndMessages(null);
        }
        super.dismiss();
        if (callBack != null) {
            // Every dismiss, including the exit button, reports back with null, 0 and null.
            callBack.notifyCallback(null, 0, null);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Maps the six cell ids to indexes 0 to 5, and any other view id does nothing.
        if (id == R.id.draw_fl1) {
            requestDraw(0);
        } else if (id == R.id.draw_fl2) {
            requestDraw(1);
        } else if (id == R.id.draw_fl3) {
            requestDraw(2);
        } else if (id == R.id.draw_fl4) {
            requestDraw(3);
        } else if (id == R.id.draw_fl5) {
            requestDraw(4);
        } else if (id == R.id.draw_fl6) {
            requestDraw(5);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and view lookup happen first, so the cell listeners are attached before the
        // dialog is shown.
        setContentView(R.layout.bk_usercenter_sign_layout);
        initViews();
        setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);
        // The Handler is only created here, and dismiss checks it for null because dismiss can run
        // before onCreate does.
        handler = new Handler();
        Window window = getWindow();
        window.setWindowAnimations(R.style.PopuAnimationDown);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is stretched to full width, and its height follows the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Resets every cell to the default background with its title set but hidden. The selected cell
     * gets the theme colour and the others get gray, then the flip sequence starts. Titles only
     * become visible when flipIn runs on each cell.
     */
    private void refreshItems() {
        topImage.setImageResource(R.mipmap.sign_draw_top_bg);
        for (int i = 0; i < drawInfos.size(); i++) {
            DrawInfo drawInfo = drawInfos.get(i);
            DrawItemHolder holder = drawItems.get(i);
            if (i == selectedIndex) {
                holder.titleView.setText(drawInfo.getTitle());
                holder.titleView.setTextColor(this.getContext().getResources().getColor(R.color.main_theme_color));
                holder.titleView.setVisibility(View.INVISIBLE);
                holder.layout.setBackgroundResource(R.mipmap.draw_default_bg);
            } else {
                holder.titleView.setText(drawInfo.getTitle());
                holder.titleView.setTextColor(Color.GRAY);
                holder.titleView.setVisibility(View.INVISIBLE);
                holder.layout.setBackgroundResource(R.mipmap.draw_default_bg);
            }
        }
        startFlipAnimation(selectedIndex);
    }

    private void initViews() {
        topImage = (ImageView) this.findViewById(R.id.draw_top_iv);
        topImage.setImageResource(R.mipmap.sign_draw_top_bg);
        drawItems = new ArrayList<>();
        FrameLayout fl1 = (FrameLayout) this.findViewById(R.id.draw_fl1);
        fl1.setOnClickListener(this);
        FrameLayout fl2 = (FrameLayout) this.findViewById(R.id.draw_fl2);
        fl2.setOnClickListener(this);
        FrameLayout fl3 = (FrameLayout) this.findViewById(R.id.draw_fl3);
        fl3.setOnClickListener(this);
        FrameLayout fl4 = (FrameLayout) this.findViewById(R.id.draw_fl4);
        fl4.setOnClickListener(this);
        FrameLayout fl5 = (FrameLayout) this.findViewById(R.id.draw_fl5);
        fl5.setOnClickListener(this);
        FrameLayout fl6 = (FrameLayout) this.findViewById(R.id.draw_fl6);
        fl6.setOnClickListener(this);
        DrawItemHolder holder1 = new DrawItemHolder(fl1, (TextView) this.findViewById(R.id.draw_tv1));
        DrawItemHolder holder2 = new DrawItemHolder(fl2, (TextView) this.findViewById(R.id.draw_tv2));
        DrawItemHolder holder3 = new DrawItemHolder(fl3, (TextView) this.findViewById(R.id.draw_tv3));
        DrawItemHolder holder4 = new DrawItemHolder(fl4, (TextView) this.findViewById(R.id.draw_tv4));
        DrawItemHolder holder5 = new DrawItemHolder(fl5, (TextView) this.findViewById(R.id.draw_tv5));
        DrawItemHolder holder6 = new DrawItemHolder(fl6, (TextView) this.findViewById(R.id.draw_tv6));
        drawItems.add(holder1);
        drawItems.add(holder2);
        drawItems.add(holder3);
        drawItems.add(holder4);
        drawItems.add(holder5);
        drawItems.add(holder6);
        initDrawInfos();
        this.findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * An empty list means refreshItems draws nothing until the server sends the real entries.
     */
    private void initDrawInfos() {
        drawInfos = new ArrayList<>();
    }

    /**
     * For example, tapping the third cell gives index 2, which sets selectedIndex to 2 and sends
     * slot "3".
     */
    private void requestDraw(final int index) {
        if (loading) {
            return;
        }
        loading = true;
        selectedIndex = index;
        // String concatenation turns a null drawId into the text "null" rather than failing.
        new SignInTask(activity, "" + drawId, "" + (index + 1), new RequestCallback() {
            @Override
            public void fail(String message) {
                AppUtils.showToast(message, false);
                // Both branches clear loading so that another tap can retry. A null success result
                // clears it without redrawing anything.
                loading = false;
            }

            @Override
            public void success(Object obj) {
                if (obj != null) {
                    // This is an unchecked cast, and it relies on the task delivering a List of
                    // DrawInfo.
                    drawInfos = (List<DrawInfo>) obj;
                    refreshItems();
                }
                loading = false;
            }
        });
    }

    /**
     * Second half of a flip: the card swaps to its final background, shows its title and rotates
     * from -90 to 0 degrees about its centre over 100 ms. When the animation ends the cell stops
     * taking clicks, so a revealed card cannot trigger another draw.
     */
    private void flipIn(final DrawItemHolder holder, final int backgroundResId) {
        final View view = holder.layout;
        // The pivot comes from the current size, so the cell must already be laid out or the
        // rotation would turn around its corner.
        final float xCenter = view.getWidth() / 2.0f;
        final float yCenter = view.getHeight() / 2.0f;
        view.setBackgroundResource(backgroundResId);
        holder.titleView.setVisibility(View.VISIBLE);
        Rotate3dAnimation rotateAnim = new Rotate3dAnimation(-90, 0, xCenter, yCenter, 0, false);
        view.setAnimation(rotateAnim);
        rotateAnim.setDuration(100);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setClickable(false);
            }
        });
        view.startAnimation(rotateAnim);
    }

    /**
     * The selected cell flips at once. After frameDelay, each other cell i is scheduled a further
     * frameDelay*(i+1) later. With index 2 selected and a 100 ms delay, cells 0, 1, 3, 4 and 5
     * start at 200, 300, 500, 600 and 700 ms. The skipped slot leaves a one-frame gap.
     */
    private void startFlipAnimation(final int selectedPosition) {
        DrawItemHolder targetView = drawItems.get(selectedPosition);
        flipOut(targetView, R.mipmap.draw_select_bg);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < drawItems.size(); i++) {
                    final int position = i;
                    if (i == selectedPosition) {
                        continue;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flipOut(drawItems.get(position), R.mipmap.draw_front_bg);
                        }
                    }, frameDelay * (i + 1));
                }
            }
        }, frameDelay);
    }

    /**
     * First half of a flip: the card rotates from 0 to 90 degrees on the default background. At 90
     * degrees it is edge-on, and flipIn swaps in the new background there so the change is not
     * seen.
     */
    private void flipOut(final DrawItemHolder holder, final int backgroundResId) {
        final View view = holder.layout;
        final float xCenter = view.getWidth() / 2.0f;
        final float yCenter = view.getHeight() / 2.0f;
        view.setBackgroundResource(R.mipmap.draw_default_bg);
        Rotate3dAnimation rotateAnim = new Rotate3dAnimation(0, 90, xCenter, yCenter, 0, false);
        view.setAnimation(rotateAnim);
        rotateAnim.setDuration(100);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                flipIn(holder, backgroundResId);
            }
        });
        view.startAnimation(rotateAnim);
    }

    /**
     * Pairs a cell's frame, which gets the background and the rotation, with its title text.
     */
    private class DrawItemHolder {
        public FrameLayout layout;
        public TextView titleView;

        public DrawItemHolder(FrameLayout layout, TextView textView) {
            this.layout = layout;
            this.titleView = textView;
        }
    }
}
