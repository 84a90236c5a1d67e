/**
 * A music instrument patch: note ranges, each played from one sample at a root note.
 *
 * File layout: u8 volume (128 = unity), u8 region count; per region: u8 lowest note, u8 highest
 * note, u8 root note, u8 sample kind (0 = Vorbis sample of archive 14, 1 = synthesised sound of
 * archive 4), u16 sample id (big-endian), u8 volume (128 = unity), u8 flags (bit 0: the sample
 * loops while the note is held).
 *
 * Also holds the body recolour table (colorOptions) and the third title flame palette.
 */
public class ChannelSound {

	static short[][] colorOptions;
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
