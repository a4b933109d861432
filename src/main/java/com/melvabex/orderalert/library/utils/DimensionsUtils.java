package com.melvabex.orderalert.library.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensionsUtils {

    /**
     * Scale-independent pixels to pixels, with the user's font scale applied.
     */
    public static float pxFromSp(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
