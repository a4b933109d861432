package com.melvabex.orderalert.library.utils.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public class TutorialPageTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		// Pages fully off-screen on either side are reset to opaque. Pages within one width of the
		// centre keep whatever alpha they already have.
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			page.setAlpha(1);
		} else if (position <= 1) { // [-1,1]
			// alpha is left unchanged
		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			page.setAlpha(1);
		}
	}
}
