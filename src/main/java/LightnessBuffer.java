/** Underlay lightness sums per column of the colour-blend window of the rebuild. */
class LightnessBuffer {
	static int[] sumLightness;
}
