/**
 * Raw sound: signed 8-bit mono samples at a rate, with a loop from start to end (no loop region
 * when start == end).
 */
public class SoundPatch extends BaseRecord {

	int rate;
	byte[] samples;
	int start;
	int end;

	SoundPatch(int rate, byte[] samples, int start, int end) {
		this.rate = rate;
		this.samples = samples;
		this.start = start;
		this.end = end;
	}

	/**
	 * Converts the samples to the resampler's output rate; the loop points move with them.
	 */
	SoundPatch resample(SincResampler resampler) {
		this.samples = resampler.resampleChecked(this.samples, 1404489520);
		this.rate = resampler.scaleSampleCount(this.rate, -583025812);
		if (this.start == this.end) {
			this.start = this.end = resampler.paddedSampleCount(this.start);
		} else {
			this.start = resampler.paddedSampleCount(this.start);
			this.end = resampler.paddedSampleCount(this.end);
			if (this.start == this.end) {
				--this.start;
			}
		}
		return this;
	}
}
