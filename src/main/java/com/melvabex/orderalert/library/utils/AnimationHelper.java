package com.melvabex.orderalert.library.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melvabex.orderalert.library.utils.animations.ResizeHeightAnimation;

public class AnimationHelper {

    public static final long DEFAULT_ANIMATION_DURATION = 250;

    /**
     * Fades alpha to 1 for VISIBLE and to 0 for any other value. A hidden view is shown at alpha 0
     * before it fades in; other values are applied only when the fade ends.
     */
    public static void animate(final View view, final int visibility, long duration) {
        if (visibility == View.VISIBLE && view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0.0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate()
                .alpha(visibility == View.VISIBLE ? 1.0f : 0.0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Setting visibility here rather than before the fade keeps a fade-out
                        // visible. A view set to GONE first would disappear at once.
                        view.setVisibility(visibility);
                    }
                });
    }

    public static void resizeViewHeight(ViewGroup barsGroup, int newChildCount) {
        resizeViewHeight(barsGroup, newChildCount, DEFAULT_ANIMATION_DURATION);
    }

    /**
     * Animates the group from its current height to the summed natural heights of its first
     * newChildCount children. The count is capped at the child count, and a count of zero or less
     * gives an end height of 0.
     */
    public static void resizeViewHeight(ViewGroup barsGroup, int newChildCount, long duration) {
        int startHeight = barsGroup.getHeight();
        if(newChildCount > barsGroup.getChildCount()) newChildCount = barsGroup.getChildCount();
        int endHeight = 0;
        for(int i = 0; i < newChildCount; i++) {
            View childView = barsGroup.getChildAt(i);
            // UNSPECIFIED lets each child report its own height, whatever the group's current
            // height is. Example: children of 40, 60 and 50 px with a count of 2 give an end
            // height of 100.
            childView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            endHeight += childView.getMeasuredHeight();
        }
        ResizeHeightAnimation rha = new ResizeHeightAnimation(barsGroup, endHeight, startHeight);
        rha.setDuration(duration);
        barsGroup.startAnimation(rha);
    }
}
