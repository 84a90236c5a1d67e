/**
 * The source colours of the second recolour of the five body colours (PuzzleState); the
 * options for them are ChannelSound.colorOptions. Empty by default: no second recolour.
 */
class Interpolator {
	static short[] baseColors = new short[5];
}
