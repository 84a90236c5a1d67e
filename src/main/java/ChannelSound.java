/**
 * A music instrument patch: note ranges, each played from one sample at a root note.
 *
 * File layout: u8 volume (128 = unity), u8 region count; per region: u8 lowest note, u8 highest
 * note, u8 root note, u8 sample kind (0 = Vorbis sample of archive 14, 1 = synthesised sound of
 * archive 4), u16 sample id (big-endian), u8 volume (128 = unity), u8 flags (bit 0: the sample
 * loops while the note is held).
 *
 * Also holds the body recolour table (colorOptions: per body colour, the colour that each designer
 * position gives Interpolator.baseColors) and the third title flame palette.
 */
public class ChannelSound {

	static short[][] colorOptions = {
			{(short) 0x008c, (short) 0x108c, (short) 0x208c, (short) 0x308c, (short) 0x408c, (short) 0x508c, (short) 0x608c, (short) 0x708c,
				(short) 0x808c, (short) 0x908c, (short) 0xa08c, (short) 0xb08c, (short) 0xc08c, (short) 0xd08c, (short) 0xe08c, (short) 0xf08c},
			{(short) 0x021e, (short) 0x121e, (short) 0x221e, (short) 0x321e, (short) 0x421e, (short) 0x521e, (short) 0x621e, (short) 0x721e,
				(short) 0x821e, (short) 0x921e, (short) 0xa21e, (short) 0xb21e, (short) 0xc21e, (short) 0xd21e, (short) 0xe21e, (short) 0xf21e},
			{(short) 0x02a2, (short) 0x12a2, (short) 0x22a2, (short) 0x32a2, (short) 0x42a2, (short) 0x52a2, (short) 0x62a2, (short) 0x72a2,
				(short) 0x82a2, (short) 0x92a2, (short) 0xa2a2, (short) 0xb2a2, (short) 0xc2a2, (short) 0xd2a2, (short) 0xe2a2, (short) 0xf2a2},
			{(short) 0x020a, (short) 0x120a, (short) 0x220a, (short) 0x320a, (short) 0x420a, (short) 0x520a, (short) 0x620a, (short) 0x720a,
				(short) 0x820a, (short) 0x920a, (short) 0xa20a, (short) 0xb20a, (short) 0xc20a, (short) 0xd20a, (short) 0xe20a, (short) 0xf20a},
			{(short) 0x01bc, (short) 0x11bc, (short) 0x21bc, (short) 0x31bc, (short) 0x41bc, (short) 0x51bc, (short) 0x61bc, (short) 0x71bc,
				(short) 0x81bc, (short) 0x91bc, (short) 0xa1bc, (short) 0xb1bc, (short) 0xc1bc, (short) 0xd1bc, (short) 0xe1bc, (short) 0xf1bc}
	};
	static int[] gradient;

	int volume;
	int[] lowNotes;
	int[] highNotes;
	int[] rootNotes;
	int[] kinds;
	int[] sampleIds;
	int[] volumes;
	int[] flags;
	SoundPatch[] samples;

	ChannelSound(byte[] data) {
		this.volume = data[0] & 255;
		int count = data[1] & 255;
		this.lowNotes = new int[count];
		this.highNotes = new int[count];
		this.rootNotes = new int[count];
		this.kinds = new int[count];
		this.sampleIds = new int[count];
		this.volumes = new int[count];
		this.flags = new int[count];
		this.samples = new SoundPatch[count];
		for (int i = 0, pos = 2; i < count; ++i, pos += 8) {
			this.lowNotes[i] = data[pos] & 255;
			this.highNotes[i] = data[pos + 1] & 255;
			this.rootNotes[i] = data[pos + 2] & 255;
			this.kinds[i] = data[pos + 3] & 255;
			this.sampleIds[i] = (data[pos + 4] & 255) << 8 | data[pos + 5] & 255;
			this.volumes[i] = data[pos + 6] & 255;
			this.flags[i] = data[pos + 7] & 255;
		}
	}

	/**
	 * Loads the samples still missing; true once all are loaded.
	 */
	boolean loadSamples(ModelLoader loader, int[] budget) {
		boolean ready = true;
		for (int i = 0; i < this.samples.length; ++i) {
			if (this.samples[i] == null) {
				this.samples[i] = this.kinds[i] == 0 ? loader.getModel(this.sampleIds[i], budget, (byte) 0)
						: loader.getModelByIndex(this.sampleIds[i], budget);
				if (this.samples[i] == null) {
					ready = false;
				}
			}
		}
		return ready;
	}

	/**
	 * The region that plays the note, or -1.
	 */
	int regionOf(int note) {
		for (int i = 0; i < this.lowNotes.length; ++i) {
			if (note >= this.lowNotes[i] && note <= this.highNotes[i] && this.samples[i] != null) {
				return i;
			}
		}
		return -1;
	}
}
