package com.ibm.rave.core.internal.color;

import com.ibm.rave.core.color.Colors;
import com.ibm.rave.core.color.RGB;

/**
 * Utility class for creating colors with a specified luminance-based contrast ratio against a given static color. 
 */
public final class ContrastShift {
	
	/**
	 * Used whenever the requested ratio falls outside 1..21.
	 */
	private static final double DEFAULT_RATIO = 4.5;
		
	// Increment by which to shift the color's luminance
	private static final int STEP = 25;
		
	// Legal bounds: min contrast ratio is 1, max contrast ratio is 21, 21:1
	private static final int MAX_RATIO = 21;
	/**
	 * 1 is two equal luminances; 21 is white against black, (1 + 0.05) / (0 + 0.05).
	 */
	private static final int MIN_RATIO = 1;
	
	private static final RGB BLACK = Colors.newRGB(0, 0, 0);
	private static final RGB WHITE = Colors.newRGB(255, 255, 255);
	
	// The luminance of white and black
	private static final double BLACK_LUMINANCE = 0;
	private static final double WHITE_LUMINANCE = 1;
	
	/**
	 * Non-instantiable utility class
	 */
	private ContrastShift() {}
	
	/**
	 * Given a static RGB color and a non-static RGB color, create a new non-static color 
	 * that maintains a 4.5:1 luminance-based contrast ratio with the static color and is
	 * as close to the original non-static color as possible. Visually, "maintaining a 
	 * 4.5:1 contrast ratio with the static color" means that the non-static color must 
	 * be noticeably lighter or darker than the static color. 
	 * 
	 * If the given non-static color already maintains the 4.5:1 minimum contrast ratio 
	 * with the static color, then the non-static color is not altered and returned as the
	 * return value.
	 * 
	 * @param staticColor RGB color serving as the basis for the contrast-shift
	 * @param nonStaticColor RGB color that needs to be altered in order to satisfy 
	 * 						 the 4.5:1 luminance-based contrast ratio against the static color.
	 * @return a new non-static color such that it maintains a 4.5:1 luminance-based 
	 *         contrast ratio with the static color and is as close to the original 
	 *         non-static color as possible. 
	 *         If the non-static color already maintains a 4.5:1 luminance-based contrast
	 *         ratio with the static color, then that nonStaticColor is returned.
	 */
	public static RGB updateColor(RGB staticColor, RGB nonStaticColor) {
		return updateColor(staticColor, nonStaticColor, DEFAULT_RATIO);
	}

	/**
	 * Given a static RGB color and non-static RGB color, create a new non-static color that
	 * maintains a user-specified luminance-based contrast ratio with the static color and 
	 * is as close to the original non-static color as possible. Visually, "maintaining a 
	 * ___:1 contrast ratio with the static color" means that the non-static color must be 
	 * noticeably lighter or darker than the static color. The non-static color is shifted
	 * in steps "upwards" towards white or "downwards" towards black until the requested
	 * ratio is achieved. If the shift hits pure white or pure black before reaching the
	 * ratio, it restarts from the original color in the opposite direction.
	 * 
	 * If the given non-static color already maintains a _:1 luminance-based contrast ratio with 
	 * the static color, then the non-static color is not altered and returned as the return value.
	 * The _:1 ratio must be between MIN_RATIO (1) and MAX_RATIO (21) inclusive. If an illegal 
	 * ratio is given, then the method uses the default ratio DEFAULT_RATIO.
	 * 
	 * If the requested contrast ratio cannot be reached against the static color by either
	 * pure white or pure black, then whichever of the two gives the higher ratio is returned.
	 * 
	 * @param staticColor RGB color serving as the basis for the contrast-ratio shift.
	 * @param nonStaticColor RGB color that needs to be altered in order to satisfy the 
	 *                       specified luminance-based contrast ratio against the static 
	 *                       color (unless it already satisfies it.)
	 * @param contrastRatio luminance-based contrast ratio to generate against the static 
	 *                      color (between MIN_RATIO and MAX_RATIO). If this is an illegal
	 *                      ratio, then the default ratio DEFAULT_RATIO will be used.
	 * @return a new non-static color such that it maintains the specified luminance-based 
	 *         contrast ratio with the static color and is as close to the original 
	 *         non-static color as possible.
	 */
	public static RGB updateColor(RGB staticColor, RGB nonStaticColor, double contrastRatio) {
		double nonStaticLuminance = getLuminance(nonStaticColor);
		double luminanceOfStatic = getLuminance(staticColor);
		
		double initialRatio = calculateRatio(nonStaticLuminance, luminanceOfStatic);	
		RGB newColor = nonStaticColor;
		
		
		double ratioDesired = contrastRatio;
		// A NaN ratio passes this check; every later comparison with it is false, so the original
		// color comes back unchanged.
		if (ratioDesired < MIN_RATIO || ratioDesired > MAX_RATIO) {
			// An illegal contrast ratio was given, so use the default contrast ratio 4.5:1
			ratioDesired = DEFAULT_RATIO;
		}
			
		// Edge Case #1: 
		// If the desired contrast ratio is impossible with any color, return either pure white or
		// pure black.
		double whiteRatio = calculateRatio(WHITE_LUMINANCE, luminanceOfStatic);
		double blackRatio = calculateRatio(BLACK_LUMINANCE, luminanceOfStatic);
		// Example: static luminance 0.2 gives white 1.05 / 0.25 = 4.2 and black 0.25 / 0.05 = 5; a
		// 6:1 request returns BLACK.
		if (whiteRatio < ratioDesired && blackRatio < ratioDesired) {
			return whiteRatio > blackRatio ? WHITE : BLACK;
		}
				
		// Determine directionality of luminance shift
		int step = STEP * (moveDarker(nonStaticLuminance, luminanceOfStatic) ? -1 : 1);
		// Skipped when the original color already meets the ratio, so the same object is returned.
		while (initialRatio < ratioDesired) {
			newColor = shiftColor(newColor, step);
			nonStaticLuminance = getLuminance(newColor);
			initialRatio = calculateRatio(nonStaticLuminance, luminanceOfStatic);
			
			// Edge Case #2: The shift reached pure white or pure black without achieving the
			// desired ratio. Reset to the original color and move in the opposite direction.
			if ((nonStaticLuminance >= WHITE_LUMINANCE || nonStaticLuminance <= BLACK_LUMINANCE) && initialRatio < ratioDesired) {
				newColor = nonStaticColor;
				step *= -1; 
			}
						
		}
		return newColor;
	}
	
	/**
	 * Returns whether or not the shifting luminance should move downwards towards darker shades. 
	 * Calculation is essentially just comparing two floats and returns as following:
	 * 
	 * Visuals:
	 * 		*--- Lighter shade	  (shiftingLuminance > staticLuminance)
	 * ------*- Same shade      (shiftingLuminance == staticLuminance)
	 * --*----- Darker shade     (shiftingLuminance < staticLuminance)
	 * 
	 * @param shiftingLuminance luminance of the non-static color luminance 
	 * @param staticLuminance  luminance of the static color
	 * @return whether or not the non-static color's luminance should grow darker
	 */
	private static boolean moveDarker(double shiftingLuminance, double staticLuminance) {
		boolean darker = true;
		if (shiftingLuminance == staticLuminance) {
			// Initially the same shade, so move darker only if the luminance is at least 0.5
			darker = (shiftingLuminance - 0.5) >= BLACK_LUMINANCE ? true : false;
		} else if (shiftingLuminance > staticLuminance) {
			darker = false;
		}
		return darker;
	}
	
	
	/**
	 * Given an RGB value, return its relative luminance. 
	 * 
	 * @param rgb value (0-255)
	 * @return the rgb value's luminance
	 */
	public static double getLuminance(RGB rgb) {
		// WCAG relative-luminance weights; they sum to 1, so white scores 1 and black 0.
		return (.2126 * adjustColor(rgb.getR() / 255.0) +  .7152 * adjustColor(rgb.getG() / 255.0) +  .0722 * adjustColor(rgb.getB() / 255.0));
	}

	/**
	 * Helper function to adjust an RGB value into a luminance-friendly value.
	 * 
	 * @param colorValue RGB value to be adjusted
	 * @return an adjusted RGB value
	 */
	private static double adjustColor(double colorValue) {
		double adjustedColor = 0;
		// sRGB linearisation: small values scale linearly, the rest follow the 2.4 power curve;
		// 0.5 gives about 0.214.
		if (colorValue <= 0.03928) {
			adjustedColor = colorValue/12.92;
 		} else {
			adjustedColor = Math.pow((colorValue + 0.055) / 1.055, 2.4);
		}
		return adjustedColor;
	}

	
	/**
	 * Given a base color, return a shaded version of the base color that is lighter 
	 * or darker by the amount given.
	 * 
	 * @param baseColor the color to shade
	 * @param amount shade variation (positive numbers lightens, negative numbers darkens)
	 * @return the shaded version of the base color
	 */
 	private static RGB shiftColor(RGB baseColor, int amount) {
		// The same offset goes on every channel, clamped to 0..255; (250, 100, 10) shifted by 25
		// gives (255, 125, 35).
		int r = Math.max(0, Math.min(baseColor.getR() + amount, 255));
		int g = Math.max(0, Math.min(baseColor.getG() + amount, 255));
		int b = Math.max(0, Math.min(baseColor.getB() + amount, 255));
		return Colors.newRGB(r, g, b);
	}
	
	/**
	 * Given two luminance scores, calculate a contrast ratio.
	 *
	 * The contrast ratio is the relative luminance of the lighter color plus 0.05,
	 * divided by the relative luminance of the darker color plus 0.05.
	 * 
	 * @param l1 luminance of the first color
	 * @param l2 luminance of the second color
	 * @return the contrast ratio
	 */
	private static double calculateRatio(double l1, double l2) {
		// Argument order does not matter; the 0.05 keeps black from dividing by zero.
		if (l1 >= l2) {
			return (l1 + 0.05) / (l2 + 0.05);
		} 
		return (l2 + 0.05) / (l1 + 0.05);
	}
	
	
}
