/**
 * Finds the greatest common divisor of a and b by Euclid's remainder loop.
 */
class MathUtil {

	static int gcd(int a, int b, int guard) {
		while (b != 0) {
			int t = a % b;
			a = b;
			b = t;
		}
		// For example gcd(12, 8) steps through (8, 4), then (4, 0), and returns 4.
		return a;
	}
}
