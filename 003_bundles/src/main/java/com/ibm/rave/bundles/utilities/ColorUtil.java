package com.ibm.rave.bundles.utilities;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.color.HSL;
import com.ibm.rave.core.color.RGB;

public class ColorUtil {
  /**
   * Returns fg unchanged when the contrast is at least 4.5. Otherwise it keeps fg's hue and
   * saturation and shifts only its lightness.
   */
  public static Object getContrastColor(Object bg, Object fg) {
    double contrastRatio = getContrastRatio(bg, fg);
    if (contrastRatio < 4.5) {
      
      HSL bgHSL = Rave.hsl(bg);
      HSL fgHSL = Rave.hsl(fg);
      
      // use basic rule to choose black or white text
      double brightness = 0.33 * (Rave.rgb(bg).getR() / 255f) + 0.5 * (Rave.rgb(bg).getG() / 255f) + 0.16 * (Rave.rgb(bg).getB() / 255f);
      
      // The weights sum to 0.99, so pure white scores 0.99. For a light background the text
      // lightness is capped at the background lightness minus 0.4; for example a background of 0.8
      // gives at most 0.4.
      if (brightness > 0.5) {
        // move towards black
        if (bgHSL.getL() > 0.5) {
          // try darkening
          return Rave.hsl(fgHSL.getH(), fgHSL.getS(), Math.min(fgHSL.getL(), bgHSL.getL() - 0.4));
        } else {
          // try darkening regardless
          return Rave.hsl(fgHSL.getH(), fgHSL.getS(), Math.min(fgHSL.getL(), 0.1));
        }
      } else {
        // move towards white
        if (bgHSL.getL() < 0.5) {
          // try lightening
          return Rave.hsl(fgHSL.getH(), fgHSL.getS(), Math.max(fgHSL.getL(), bgHSL.getL() + 0.4));
        } else {
          // try lightening regardless
          return Rave.hsl(fgHSL.getH(), fgHSL.getS(), Math.max(fgHSL.getL(), 0.9));
        }          
      }
    }
    else {
      return fg;
    }
    
  }

  public static Object getContrastColor(final Object labelColor) {
    RGB labelRGB = Rave.rgb(labelColor);
    return labelRGB.contrastShift(21);
  }
  
  /** 
   * @param colorA The given color
   * @param colorB The second color
   * @return the contrast ratio between the colors
   */
  public static double getContrastRatio(Object colorA, Object colorB) {
    // The argument order does not matter, because the brighter color always goes on top. Equal
    // colors give 1. Luminances 1 and 0 give 1.05 / 0.05 = 21.
    double foregroundLuminance = Rave.rgb(colorA).getLuminance();
    double backgroundLuminance = Rave.rgb(colorB).getLuminance();
    double contrastRatio;
    
    // (L1 + 0.05) / (L2 + 0.05), where L1 is of the lighter color, 
    // and L2 is of the darker color.
    // Thus, we must first determine which color has a higher luminance. 
    contrastRatio = foregroundLuminance >= backgroundLuminance ? 
                     (foregroundLuminance + 0.05) / (backgroundLuminance + 0.05) :
                     (backgroundLuminance + 0.05) / (foregroundLuminance + 0.05);
    
    return contrastRatio;
  }
}
