/**
 * The playing stream of one raw sound (SoundStream): volume (256 = full scale), playback rate
 * and loop count. It unlinks itself from its mixer when it ends.
 */
public class AnimatedSprite extends AudioFilter {

	/** Play position in samples, 8 fractional bits. */
	int cursor;
	/** Position step per output sample, 8 fractional bits. */
	int step;
	int volume;
	/** Loops still to play; -1 loops until the stream is removed. */
	int loops;
	boolean ended;

	AnimatedSprite(SoundPatch patch, int step, int volume) {
		this.source = patch;
		this.step = step;
		this.volume = volume;
	}

	/**
	 * rate is the playback speed in percent (100 plays the patch at its own rate).
	 */
	static AnimatedSprite create(SoundPatch patch, int rate, int volume) {
		int outputRate = SoundMixer.timeScale * 1680019445;
		if (outputRate <= 0) {
			outputRate = 22050;
		}
		return new AnimatedSprite(patch, (int) (256L * patch.rate * rate / (100L * outputRate)), volume);
	}

	void setLoops(int loops) {
		this.loops = loops;
	}

	void setVolume(int volume) {
		this.volume = volume;
	}

	boolean isActive() {
		return !this.ended;
	}

	/**
	 * Moves the cursor on by one step, wrapping inside the loop region while loops remain.
	 * Returns false once the sound has ended.
	 */
	final boolean advance() {
		SoundPatch patch = (SoundPatch) this.source;
		this.cursor += this.step;
		int start = 0;
		int end = patch.samples.length;
		if (patch.start < patch.end) {
			start = patch.start;
			if (this.loops != 0) {
				end = patch.end;
			}
		}
		if (this.cursor >= end << 8) {
			if (this.loops == 0 || end <= start) {
				this.ended = true;
				this.unlink();
				return false;
			}
			this.cursor -= end - start << 8;
			if (this.loops > 0) {
				--this.loops;
			}
		}
		return true;
	}

	@Override
	protected void fillBlock(int[] samples, int offset, int length) {
		if (this.ended) {
			return;
		}
		byte[] data = ((SoundPatch) this.source).samples;
		boolean stereo = HuffmanCodec.enabled;
		for (int i = 0; i < length; ++i) {
			int index = this.cursor >> 8;
			int frac = this.cursor & 255;
			int a = index < data.length ? data[index] : 0;
			int b = index + 1 < data.length ? data[index + 1] : a;
			int value = ((a << 8) + (b - a) * frac) * this.volume;
			if (stereo) {
				samples[offset + i << 1] += value;
				samples[(offset + i << 1) + 1] += value;
			} else {
				samples[offset + i] += value;
			}
			if (!this.advance()) {
				return;
			}
		}
	}

	@Override
	protected void skipSamples(int length) {
		for (int i = 0; i < length && !this.ended; ++i) {
			this.advance();
		}
	}

	@Override
	protected void readBlock(int[] samples, int offset, int length) {
		this.fillBlock(samples, offset, length);
	}

	@Override
	protected void writeBlock(int[] samples, int offset, int length) {
		this.fillBlock(samples, offset, length);
	}

	@Override
	protected void skipBlock(int length) {
		this.skipSamples(length);
	}

	@Override
	protected AudioFilter getParent() {
		return null;
	}

	@Override
	protected AudioFilter getNext() {
		return null;
	}

	@Override
	protected AudioFilter duplicate() {
		return null;
	}

	@Override
	protected AudioFilter getInput() {
		return null;
	}

	@Override
	protected AudioFilter getOutput() {
		return null;
	}

	@Override
	protected int getPosition() {
		return 1;
	}

	@Override
	protected int getLength() {
		return 1;
	}

	@Override
	protected int getOffset() {
		return 1;
	}

	@Override
	protected int getChannels() {
		return 1;
	}
}
