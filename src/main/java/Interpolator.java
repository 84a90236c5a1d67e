/**
 * The source colours of the second recolour of the five body colours (PuzzleState): a second
 * shade of each body colour; the options for them are ChannelSound.colorOptions.
 */
class Interpolator {
	static short[] baseColors = {(short) 0x1c8c, (short) 0x2e1e, (short) 0x62a2, (short) 0x120a, (short) 0x11bc};
}
