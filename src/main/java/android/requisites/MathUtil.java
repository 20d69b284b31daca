/*
 * Draws uniform random floats from min up to max using Math.random.
 */
package android.requisites;

public class MathUtil {
	private MathUtil() {}

	public static float RandNumber(float min, float max) {
		float dist = max - min;
		float randN = min + (float)Math.random() * dist;
		return randN;
	}
}
