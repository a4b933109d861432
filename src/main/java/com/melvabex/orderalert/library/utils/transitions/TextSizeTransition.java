/*
 * Records each TextView's pixel text size when the transition framework captures the start and end
 * scenes. createAnimator then builds an ObjectAnimator that drives the TEXT_SIZE property between
 * the two sizes. Views that are not TextViews get no recorded value, so no animator is made for
 * them.
 */
package com.melvabex.orderalert.library.utils.transitions;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.Property;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Animates a TextView's text size, in pixels, from its size in the start scene to its size in the
 * end scene.
 */
public class TextSizeTransition extends Transition {
	private static final String PROPNAME_TEXT_SIZE = "orderalert:textsize:size";

	private static final Property<TextView, Float> TEXT_SIZE = new Property<TextView, Float>(Float.class, "textSize") {
		@Override
		public Float get(TextView textView) {
			return textView.getTextSize();
		}

		@Override
		public void set(TextView textView, Float textSize) {
			// Sets the size in pixels to match getTextSize, which reports pixels; the plain
			// setTextSize(float) would read the value as sp and scale it again.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	};

	@Override
	public void captureStartValues(TransitionValues transitionValues) {
		captureValues(transitionValues);
	}

	@Override
	public void captureEndValues(TransitionValues transitionValues) {
		captureValues(transitionValues);
	}

	private void captureValues(TransitionValues transitionValues) {
		if (transitionValues.view instanceof TextView) {
			transitionValues.values.put(PROPNAME_TEXT_SIZE, ((TextView) transitionValues.view).getTextSize());
		}
	}

	/**
	 * Returns null, so nothing runs, when either scene lacks the view or the size is unchanged.
	 */
	@Override
	public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
		if (startValues == null || endValues == null) {
			return null;
		}
		Float startSize = (Float) startValues.values.get(PROPNAME_TEXT_SIZE);
		Float endSize = (Float) endValues.values.get(PROPNAME_TEXT_SIZE);
		if (startSize == null || endSize == null || startSize.equals(endSize)) {
			return null;
		}
		TextView textView = (TextView) endValues.view;
		// Puts the view at the start size before returning, so the first frame shows the old size
		// rather than the new one.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);
		return ObjectAnimator.ofFloat(textView, TEXT_SIZE, startSize, endSize);
	}
}
