/*
 * Degree-based wrappers over Math's radian trigonometry; sine is computed through cosine with a
 * phase shift.
 */
package unnamed;

public abstract class DegreeMath {
  public static final float sinDegrees(final float degrees) {
    float result;
    // Both branches give sin(d), since cos(90 − d) = sin d and cos(270 + d) = sin d. For example,
    // d = 30 gives cos(60) = 0.5.
    if (degrees < 90.0f || (degrees > 180.0f && degrees < 270.0f)) {
      result = cosDegrees(90.0f - degrees);
    } else {
      result = cosDegrees(270.0f + degrees);
    }
    return result;
  }

  public static final float cosDegrees(final float degrees) {
    return (float)Math.cos(Math.toRadians(degrees));
  }

  public static final float tanDegrees(final float degrees) {
    return (float)Math.tan(Math.toRadians(degrees));
  }
}
