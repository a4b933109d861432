package app.util;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

public final class ContrastHelper {

  public static final ContrastHelper instance = new ContrastHelper();

  // black for light colors, white for dark ones
  public final int getContrastColor(int color){
    // Relative luminance runs from 0 to 1. White (1.0) gets black and black (0.0) gets white.
    return ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE;
  }

}
