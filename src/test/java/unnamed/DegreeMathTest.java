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

  /** Turns and camera tilts take their side axis from Vector3.cross: it must stand square to both operands. */
  @Test
  public void crossProductStandsSquareToBothVectors() {
    Vector3 a = new Vector3(1.0F, 2.0F, 3.0F);
    Vector3 b = new Vector3(4.0F, 5.0F, 6.0F);
    Vector3 c = a.cross(b);
    assertEquals(0.0F, c.dot(a), 1e-5F);
    assertEquals(0.0F, c.dot(b), 1e-5F);
  }
}
