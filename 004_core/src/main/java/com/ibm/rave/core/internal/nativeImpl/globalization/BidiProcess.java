/*
 * Finds a string's base text direction from its first character with strong directionality: 0 for
 * left-to-right, 1 for right-to-left, and -1 when no character qualifies.
 */
package com.ibm.rave.core.internal.nativeImpl.globalization;

public class BidiProcess {

  public static int determineDirection(String text) {
    // Stays -1 for an empty string or for one made only of weak or neutral characters, such as
    // "123 !".
    int direction = -1;
    for(int i = 0; i < text.length(); i++){
      Byte test = Character.getDirectionality(text.charAt(i));
      if(isLtr(test)){
          direction = 0;
          break;
      }
      else if(isRtl(test)){
        direction = 1;
        break;
      }
    }
    return direction;
  }
  
  /**
   * Counts Arabic letters and the right-to-left embedding and override codes as right-to-left,
   * along with plain right-to-left letters.
   */
  private static boolean isRtl(Byte baseTextDirection){
      return baseTextDirection == Character.DIRECTIONALITY_RIGHT_TO_LEFT || baseTextDirection == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC 
          || baseTextDirection == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING || baseTextDirection == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE;    
  }
  private static boolean isLtr(Byte baseTextDirection){
      return baseTextDirection == Character.DIRECTIONALITY_LEFT_TO_RIGHT 
          || baseTextDirection == Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING || baseTextDirection == Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE;
  }
}
