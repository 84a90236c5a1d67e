/** Underlay hue sums per column of the colour-blend window of the rebuild. */
class HueBuffer {
	static int[] sumHue;
}
