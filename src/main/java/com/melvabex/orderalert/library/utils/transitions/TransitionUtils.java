/*
 * Builds the shared element enter transition for a title view and a price view, running a bounds
 * change and a text size change together.
 */
package com.melvabex.orderalert.library.utils.transitions;

import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionSet;

public final class TransitionUtils {
	/**
	 * This makes a transition set with text size change and bounds change
	 */
	public static Transition makeSharedElementEnterTransition(int titleViewId, int priceViewId) {
		final TransitionSet set = new TransitionSet();
		// Both children start at once; the price view gets both transitions, the title view only
		// the bounds change.
		set.setOrdering(TransitionSet.ORDERING_TOGETHER);
		
		final Transition changeBounds = new ChangeBounds();
		changeBounds.addTarget(titleViewId);
		changeBounds.addTarget(priceViewId);
		set.addTransition(changeBounds);
		
		final Transition textSizeTransition = new TextSizeTransition();
		textSizeTransition.addTarget(priceViewId);
		set.addTransition(textSizeTransition);
		
		return set;
	}
}
