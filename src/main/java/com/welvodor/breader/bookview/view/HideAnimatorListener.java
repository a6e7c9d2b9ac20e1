/*
 * Cleans up after the chapter purchase panel's slide-out animation. When it ends, the panel is
 * hidden and its translation reset to 0, so a later slide-in starts from rest. Only the end event
 * does any work.
 */
package com.welvodor.breader.bookview.view;

import android.animation.Animator;
import android.view.View;

/**
 * 动画执行回调
 */
class HideAnimatorListener implements Animator.AnimatorListener {
    final com.welvodor.breader.bookview.view.MenuDismissListener dismissListener;

    HideAnimatorListener(final com.welvodor.breader.bookview.view.MenuDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Reaches the panel through the dismiss listener and its callback, so the activity's
        // tipDialog must still be set when the animation ends.
        this.dismissListener.batchLoadCallback.bookViewActivity.tipDialog.panelView.setVisibility(View.GONE);
        this.dismissListener.batchLoadCallback.bookViewActivity.tipDialog.panelView.setTranslationY(0);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }
}
