/*
 * Plays mixed audio through a javax.sound SourceDataLine. The attach-style hooks build a signed
 * 16-bit little-endian PCM format and a byte buffer, using stereo when HuffmanCodec.enabled is
 * set. The prepare hooks open and start a line sized in frames, and the tick-style hooks clamp the
 * mixer's int samples and write them as bytes. The close hooks release the line. The line must be
 * open before any write, flush or capacity query, since those use it without a null check.
 */
import java.awt.Component;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class AudioOutput2 extends SoundMixer {

	/**
	 * Null until a prepare succeeds, and null again after any close hook.
	 */
	SourceDataLine line;
	AudioFormat format;
	byte[] buffer2;
	/**
	 * Holds the opened line's size in frames through a multiplier, which the capacity queries
	 * read.
	 */
	int sampleRate;

	AudioOutput2() {
	}

	@Override
	void setComponent(Component component) {
		try {
			// The sample rate comes from the mixer's timeScale. Channel count is 2 when
			// HuffmanCodec.enabled is set, otherwise 1.
			this.format = new AudioFormat(this.timeScale * 1680019445, 16, HuffmanCodec.enabled ? 2 : 1, true, false);
			this.buffer2 = new byte[256 << (HuffmanCodec.enabled ? 2 : 1)];
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "av.x(" + ')');
		}
	}

	@Override
	void pollBuffer(int bufferSize) throws LineUnavailableException {
		try {
			try {
				// The buffer is requested in bytes, at 2 bytes per frame in mono or 4 in stereo.
				// Example: 1024 stereo frames ask for 4096 bytes.
				this.line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, this.format, bufferSize << (HuffmanCodec.enabled ? 2 : 1)));
				this.line.open();
				this.line.start();
				this.sampleRate = bufferSize * -1272650465;
			} catch (LineUnavailableException e) {
				// Count the set bits; a size that is not a power of two is retried with one.
				int bits = (bufferSize >>> 1 & 1431655765) + (bufferSize & 1431655765);
				bits = (bits & 858993459) + (bits >>> 2 & 858993459);
				bits = (bits >>> 4) + bits & 252645135;
				bits += bits >>> 8;
				bits += bits >>> 16;
				bits &= 255;
				if (1 == bits) {
					this.line = null;
					throw e;
				}

				// Example: 6 (binary 110) has 2 set bits, so it retries with the next power of
				// two, while 8 has one and rethrows.
				this.pollBuffer(GraphicsUtil.nextPowerOfTwo(bufferSize, -615738434));
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "av.p(" + ')');
		}

	}

	@Override
	void clearBuffer() {
		try {
			if (this.line != null) {
				this.line.close();
				this.line = null;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "av.q(" + ')');
		}

	}

	@Override
	int getCapacity() {
		try {
			// Subtracts the line's free space, converted from bytes to frames, from sampleRate
			// read through a multiplier. Example: 1000 free bytes in stereo subtract 250.
			return this.sampleRate * -258189601 - (this.line.available() >> (HuffmanCodec.enabled ? 2 : 1));
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "av.k(" + ')');
		}
	}

	@Override
	void flushPending() {
		this.line.flush();
	}

	void flushOutput() {
		try {
			this.line.flush();
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "av.j(" + ')');
		}
	}

	@Override
	void onStart() {
		// Closing a missing line does nothing, and the field is cleared so the next prepare opens
		// a fresh line.
		if (this.line != null) {
			this.line.close();
			this.line = null;
		}

	}

	@Override
	void onRelease() {
		// Converts 256 frames of mixer samples, which is 512 values in stereo.
		int count = 256;
		if (HuffmanCodec.enabled) {
			count <<= 1;
		}

		for (int index = 0; index < count; ++index) {
			int sample = this.buffer[index];
			// Values outside -8388608..8388607 are clamped: sample >> 31 is 0 or -1, so the xor
			// gives 8388607 for positive values and -8388608 for negative ones.
			if ((sample + 8388608 & -16777216) != 0) {
				sample = sample >> 31 ^ 8388607;
			}

			// Keeps bits 8 to 23, low byte first, for little-endian output. Example: 0x123456
			// writes 0x34 and then 0x12.
			this.buffer2[index * 2] = (byte) (sample >> 8);
			this.buffer2[index * 2 + 1] = (byte) (sample >> 16);
		}

		// Writes count << 1 bytes, which is 512 in mono and 1024 in stereo.
		this.line.write(this.buffer2, 0, count << 1);
	}

	@Override
	void onFinish() {
		this.line.flush();
	}

	@Override
	void onClose() {
		int count = 256;
		if (HuffmanCodec.enabled) {
			count <<= 1;
		}

		// Same clamp and byte conversion as onRelease.
		for (int index = 0; index < count; ++index) {
			int sample = this.buffer[index];
			if ((sample + 8388608 & -16777216) != 0) {
				sample = sample >> 31 ^ 8388607;
			}

			this.buffer2[index * 2] = (byte) (sample >> 8);
			this.buffer2[index * 2 + 1] = (byte) (sample >> 16);
		}

		this.line.write(this.buffer2, 0, count << 1);
	}

	void onOpen() {
		if (this.line != null) {
			this.line.close();
			this.line = null;
		}

	}

	@Override
	int getTotal() {
		return this.sampleRate * -258189601 - (this.line.available() >> (HuffmanCodec.enabled ? 2 : 1));
	}

	@Override
	int getAvailable() {
		return this.sampleRate * -1170636525 - (this.line.available() >> (HuffmanCodec.enabled ? 2 : 1));
	}

	@Override
	void onTick() {
		int count = 256;
		if (HuffmanCodec.enabled) {
			count <<= 1;
		}

		// Same clamp and byte conversion as onRelease.
		for (int index = 0; index < count; ++index) {
			int sample = this.buffer[index];
			if ((sample + 8388608 & -16777216) != 0) {
				sample = sample >> 31 ^ 8388607;
			}

			this.buffer2[index * 2] = (byte) (sample >> 8);
			this.buffer2[index * 2 + 1] = (byte) (sample >> 16);
		}

		this.line.write(this.buffer2, 0, count << 1);
	}

	@Override
	void onAttach(Component component) {
		// Same format and buffer setup as setComponent, except for the timeScale multiplier.
		this.format = new AudioFormat(this.timeScale * 1481032780, 16, HuffmanCodec.enabled ? 2 : 1, true, false);
		this.buffer2 = new byte[256 << (HuffmanCodec.enabled ? 2 : 1)];
	}

	@Override
	void onError() {
		this.line.flush();
	}

	@Override
	void onPrepare(int bufferSize) throws LineUnavailableException {
		try {
			// Same open-and-retry as pollBuffer, without exception wrapping; the retry itself goes
			// through pollBuffer.
			this.line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, this.format, bufferSize << (HuffmanCodec.enabled ? 2 : 1)));
			this.line.open();
			this.line.start();
			this.sampleRate = bufferSize * -1272650465;
		} catch (LineUnavailableException e) {
			// Count the set bits; a size that is not a power of two is retried with one.
			int bits = (bufferSize >>> 1 & 1431655765) + (bufferSize & 1431655765);
			bits = (bits & 858993459) + (bits >>> 2 & 858993459);
			bits = (bits >>> 4) + bits & 252645135;
			bits += bits >>> 8;
			bits += bits >>> 16;
			bits &= 255;
			if (1 == bits) {
				this.line = null;
				throw e;
			}

			this.pollBuffer(GraphicsUtil.nextPowerOfTwo(bufferSize, -615738434));
		}

	}

	@Override
	void onReset() {
		if (this.line != null) {
			this.line.close();
			this.line = null;
		}

	}

	@Override
	void onDetach(Component component) {
		this.format = new AudioFormat(this.timeScale * 1680019445, 16, HuffmanCodec.enabled ? 2 : 1, true, false);
		this.buffer2 = new byte[256 << (HuffmanCodec.enabled ? 2 : 1)];
	}

	@Override
	void onDisplay(Component component) {
		this.format = new AudioFormat(this.timeScale * 2103986159, 16, HuffmanCodec.enabled ? 2 : 1, true, false);
		this.buffer2 = new byte[-397813229 << (HuffmanCodec.enabled ? 2 : 1)];
	}

	@Override
	int getLength() {
		// Same frame arithmetic as getCapacity, with a different multiplier on sampleRate.
		return this.sampleRate * 828241330 - (this.line.available() >> (HuffmanCodec.enabled ? 2 : 1));
	}

	@Override
	int getLimit() {
		return this.sampleRate * -258189601 - (this.line.available() >> (HuffmanCodec.enabled ? 2 : 1));
	}
}
