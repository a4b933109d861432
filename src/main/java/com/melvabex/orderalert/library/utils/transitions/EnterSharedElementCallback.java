package com.melvabex.orderalert.library.utils.transitions;

import android.app.SharedElementCallback;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class EnterSharedElementCallback extends SharedElementCallback {

    private final float mStartTextSize;

    private final float mEndTextSize;

    private final int mStartColor;

    private final int mEndColor;

    public EnterSharedElementCallback(Context context, int startTextSizeId, int endTextSizeId, int startColorId, int endColorId) {
        final Resources resources = context.getResources();
        // Sizes are whole pixels and are later applied with COMPLEX_UNIT_PX, so they are not
        // scaled again.
        mStartTextSize = resources.getDimensionPixelSize(startTextSizeId);
        mEndTextSize = resources.getDimensionPixelSize(endTextSizeId);
        mStartColor = resources.getColor(startColorId);
        mEndColor = resources.getColor(endColorId);
    }

    /**
     * Only the first shared element is changed, and it must be a TextView or the cast throws.
     */
    @Override
    public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        // set initial size and color
        final TextView textView = (TextView) sharedElements.get(0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStartTextSize);
        textView.setTextColor(mStartColor);
    }

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        // after the transition is complete (the transitions have taken place and the new layout
        // has already been calculated, the size and width needs to be adjusted to counter-act
        // the transition-scaling
        final TextView textView = (TextView) sharedElements.get(0);
        // Captured before the size change so the growth in width and height can be measured.
        final int widthBefore = textView.getMeasuredWidth();
        final int heightBefore = textView.getMeasuredHeight();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEndTextSize);
        textView.setTextColor(mEndColor);
        // UNSPECIFIED lets the text measure at its natural size for the end text size.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int dw = textView.getMeasuredWidth() - widthBefore;
        final int dh = textView.getMeasuredHeight() - heightBefore;
        // The width change moves the right edge. The height change is split between top and bottom
        // to keep the vertical centre. For example, dh 10 moves the top up 5 and the bottom down 5,
        // while dh 7 gives 3 each.
        textView.layout(textView.getLeft(), textView.getTop() - (dh / 2), textView.getRight() + dw, textView.getBottom() + (dh / 2));
    }

}
