package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DegreeMathTest {

  /** Creatures walk along sin/cos of their heading: every quadrant must give the standard values. */
  @Test
  public void sineAndCosineInEveryQuadrant() {
    for (int d = -90; d <= 450; d += 15) {
      assertEquals("sin " + d, Math.sin(Math.toRadians(d)), DegreeMath.sinDegrees(d), 1e-5);
      assertEquals("cos " + d, Math.cos(Math.toRadians(d)), DegreeMath.cosDegrees(d), 1e-5);
    }
  }
}
