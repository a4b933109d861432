/*
 * Lets a ListView grow to show all its rows instead of scrolling. With scrolling turned off,
 * onMeasure measures every row and writes the result into the layout params height.
 * setListViewHeightBasedOnItems instead adds up the measured heights of a given number of adapter
 * rows plus the dividers between them. It applies that total directly or through
 * ResizeHeightAnimation, and the animation duration field is used only on the animated path.
 */
package com.melvabex.orderalert.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvabex.orderalert.library.utils.animations.ResizeHeightAnimation;

public class NonScrollListView extends ListView {

    /**
     * When false, onMeasure switches to measuring the full content; every constructor starts it as
     * true.
     */
    private boolean mScrollEnabled;

    private int mAnimationDuration;

    public NonScrollListView(Context context) {
        super(context);
        mScrollEnabled = true;
        mAnimationDuration = 300;
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrollEnabled = true;
        mAnimationDuration = 300;
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScrollEnabled = true;
        mAnimationDuration = 300;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mScrollEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // An UNSPECIFIED height makes ListView measure all its rows instead of only those that
            // fit; the width keeps the parent's spec.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Storing the measured height in the layout params makes the parent give the list that
            // full height in later layout passes, instead of its declared height.
            getLayoutParams().height = getMeasuredHeight();
        }
    }

    /**
     * Need call after setAdapter.
     */
    public void setListViewHeightBasedOnItems(int numberOfItems, boolean animated) {

        // The current on-screen height, passed to the animation as its starting height.
        int oldHeight = getHeight();
        // Get list adapter of the listview.
        ListAdapter listAdapter = this.getAdapter();

        // Listview items totals.
        int totalItemsHeight = 0;

        // Only the first numberOfItems rows are measured, and the adapter creates each one afresh
        // because no recycled view is passed.
        for (int i = 0; i < numberOfItems; i++) {

            // Get listitem view
            View listItem = listAdapter.getView(i, null, this);

            // At most the list's width, unbounded height.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            // Measure item.
            listItem.measure(widthSpec, heightSpec);

            // Add listitem measured height.
            totalItemsHeight += listItem.getMeasuredHeight();
        }

        // Add total separators height.
        totalItemsHeight += this.getDividerHeight() * Math.max(numberOfItems - 1, 0);

        // The total now includes dividers only between rows, so n rows get n-1 dividers. For
        // example, three 48px rows with a 2px divider give 144 + 4 = 148, and zero rows give 0
        // because max clamps the negative divider count.
        if (animated) {

            final ResizeHeightAnimation animation = new ResizeHeightAnimation(this, totalItemsHeight, oldHeight);
            animation.setDuration(mAnimationDuration);
            startAnimation(animation);

        } else {

            // Apply to the listview layout parameters.
            ViewGroup.LayoutParams params = this.getLayoutParams();

            params.height = totalItemsHeight;

            this.setLayoutParams(params);

            this.requestLayout();
        }
    }

    public boolean getScrollEnabled() {
        return mScrollEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        mScrollEnabled = scrollEnabled;
    }

    public int getAnimationDuration() {
        return mAnimationDuration;
    }

    public void setAnimationDuration(int animationDuration) {
        // The value goes to Animation.setDuration, so it is in milliseconds, and it affects only
        // later animated resizes.
        mAnimationDuration = animationDuration;
    }

}
