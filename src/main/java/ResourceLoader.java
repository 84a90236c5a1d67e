/**
 * Synthesised sound effect (SoundEffect): up to ten tones, each a waveform whose pitch and
 * volume follow a ToneEnvelope, rendered to a SoundPatch at 22050 Hz.
 *
 * File layout (big-endian): u8 tone count (0..10); per tone: the pitch envelope (ToneEnvelope
 * header: u8 waveform 0 silent, 1 square, 2 sine, 3 saw, 4 noise; i32 start and i32 end pitch
 * in Hz; segments), the volume envelope (ToneEnvelope header: u8 unused; i32 start and i32 end
 * volume, 32768 = full scale; segments), u16 duration ms, u16 start offset ms. Then u16 loop
 * start ms and u16 loop end ms (equal: no loop region).
 */
public class ResourceLoader {

	static final int RATE = 22050;

	ToneEnvelope[] pitches;
	ToneEnvelope[] volumes;
	int[] durations;
	int[] offsets;
	int loopStart;
	int loopEnd;

	ResourceLoader(PacketBuffer buffer) {
		int count = buffer.readUByteSimple(0);
		this.pitches = new ToneEnvelope[count];
		this.volumes = new ToneEnvelope[count];
		this.durations = new int[count];
		this.offsets = new int[count];
		for (int i = 0; i < count; ++i) {
			this.pitches[i] = new ToneEnvelope();
			this.pitches[i].readHeader(buffer);
			this.volumes[i] = new ToneEnvelope();
			this.volumes[i].readHeader(buffer);
			this.durations[i] = buffer.readUShort();
			this.offsets[i] = buffer.readUShort();
		}
		this.loopStart = buffer.readUShort();
		this.loopEnd = buffer.readUShort();
	}

	/**
	 * Null while the file is not available yet.
	 */
	static ResourceLoader load(FileArchive archive, int group, int file) {
		byte[] data = archive.getFile(group, file, 481502748);
		return data == null ? null : new ResourceLoader(new PacketBuffer(data));
	}

	/**
	 * Drops the silence before the earliest tone and returns its length in client cycles (20 ms).
	 */
	int calculateDelay() {
		int first = 9999999;
		for (int i = 0; i < this.offsets.length; ++i) {
			if (this.durations[i] > 0 && this.offsets[i] < first) {
				first = this.offsets[i];
			}
		}
		if (first == 9999999 || first == 0) {
			return 0;
		}
		for (int i = 0; i < this.offsets.length; ++i) {
			this.offsets[i] -= first;
		}
		if (this.loopStart != 0 || this.loopEnd != 0) {
			this.loopStart = Math.max(0, this.loopStart - first);
			this.loopEnd = Math.max(0, this.loopEnd - first);
		}
		return first / 20;
	}

	/**
	 * Renders every tone into one 22050 Hz sample.
	 */
	SoundPatch decode() {
		int length = 0;
		for (int i = 0; i < this.durations.length; ++i) {
			length = Math.max(length, (this.offsets[i] + this.durations[i]) * RATE / 1000);
		}
		int[] mix = new int[length];
		java.util.Random noise = new java.util.Random(0L);
		for (int i = 0; i < this.durations.length; ++i) {
			ToneEnvelope pitch = this.pitches[i];
			ToneEnvelope volume = this.volumes[i];
			int samples = this.durations[i] * RATE / 1000;
			int offset = this.offsets[i] * RATE / 1000;
			if (pitch.attackLength == 0 || samples == 0) {
				continue;
			}
			pitch.reset();
			volume.reset();
			long phase = 0L;
			for (int n = 0; n < samples; ++n) {
				int hz = pitch.sustainLength + (int) ((long) (pitch.decayLength - pitch.sustainLength) * pitch.nextSample(samples) >> 16);
				int amplitude = volume.sustainLength + (int) ((long) (volume.decayLength - volume.sustainLength) * volume.nextSample(samples) >> 16);
				int p = (int) (phase & 0xffff);
				int wave;
				if (pitch.attackLength == 1) {
					wave = p < 32768 ? 32767 : -32767;
				} else if (pitch.attackLength == 2) {
					wave = (int) (Math.sin(p * Math.PI / 32768.0) * 32767.0);
				} else if (pitch.attackLength == 3) {
					wave = p - 32768;
				} else {
					wave = noise.nextInt(65535) - 32767;
				}
				mix[offset + n] += (int) ((long) wave * amplitude >> 15);
				phase += (long) hz * 65536L / RATE;
			}
		}
		byte[] data = new byte[length];
		for (int i = 0; i < length; ++i) {
			int value = mix[i] >> 8;
			data[i] = (byte) (value < -128 ? -128 : value > 127 ? 127 : value);
		}
		return new SoundPatch(RATE, data, this.loopStart * RATE / 1000, this.loopEnd * RATE / 1000);
	}
}
