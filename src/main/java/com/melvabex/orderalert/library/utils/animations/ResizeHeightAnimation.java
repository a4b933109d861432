/*
 * Animates a view's height between two values by rewriting its layout params height on each frame
 * and requesting a new layout.
 */
package com.melvabex.orderalert.library.utils.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeHeightAnimation extends Animation {
	private int mTargetHeight;
	private int mStartHeight;
	private View mView;

	public ResizeHeightAnimation(View view, int targetHeight, int startHeight) {
		mView = view;
		mTargetHeight = targetHeight;
		mStartHeight = startHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear blend of the two heights, truncated to int: start 100, target 300 and
		// interpolatedTime 0.25 give 100 + 200 × 0.25 = 150.
		int newHeight =
				(int) (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime);
		mView.getLayoutParams().height = newHeight;
		mView.requestLayout();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

}
