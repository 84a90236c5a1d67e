import java.awt.Component;

/**
 * A plain stand-in for the sound device, which is hardware and not part of the program. Where
 * Java Sound has no line (AudioOutput2 fails), the client's fallback mixer (ComponentHandler)
 * plays through the task manager's AudioOutput, and client.main hands it this one. It takes the
 * mixed blocks of the two slots (0 music, 1 sound effects) and keeps the level of the last one
 * (its largest sample); like a device, it plays the blocks out at the output rate, so the mixer
 * asks for more as time passes. Nothing is heard.
 */
public class StandInSoundDevice implements AudioOutput {

	/** The largest sample (absolute) of the last mixed block taken, of either slot. */
	public volatile int level;
	private final int[] queued = new int[2];
	private final long[] since = new long[2];
	private int rate = 22050;

	public synchronized void startRender(Component component, int rate, boolean stereo, int flags) {
		this.rate = rate;
	}

	/** Opens the slot's line (size frames): it starts empty. */
	public synchronized void playBlock(int slot, int size, int flags) {
		drop(slot);
	}

	/** The frames of the slot's line still to play. */
	public synchronized int readStatus(int slot, byte flags) {
		long now = System.nanoTime();
		long played = (now - since[slot]) * rate / 1000000000L;
		if (played > 0) {
			queued[slot] = (int) Math.max(0L, queued[slot] - played);
			since[slot] = now;
		}
		return queued[slot];
	}

	/** Takes a mixed block of 256 frames (interleaved in stereo). */
	public synchronized void mixInto(int slot, int[] samples, int flags) {
		int peak = 0;
		for (int sample : samples) {
			peak = Math.max(peak, Math.abs(sample));
		}
		level = peak;
		readStatus(slot, (byte) 0);
		queued[slot] += 256;
	}

	/** Closes the slot's line. */
	public synchronized void setVolume(int slot, int volume) {
		drop(slot);
	}

	/** Flushes the slot's line. */
	public synchronized void setMute(int slot, byte flags) {
		drop(slot);
	}

	private void drop(int slot) {
		queued[slot] = 0;
		since[slot] = System.nanoTime();
	}

	public int getLevel(int flags) {
		return level;
	}

	// What else a device offers, the fallback mixer does not use.
	public void setBuffer(int size, int flags) {
	}

	public void attachCanvas(Component component, int rate, boolean stereo) {
	}

	public void releaseChannel(int channel) {
	}

	public void seekTo(int position, int flags) {
	}

	public void setPitch(int pitch, int flags) {
	}

	public void stopPlayback(int flags) {
	}

	public void copyOut(int length, int[] samples) {
	}

	public void fillBuffer(int length, int[] samples) {
	}

	public void flushBuffer(int flags) {
	}

	public void resetDevice(int flags) {
	}

	public void loadSamples(int length, int[] samples) {
	}

	public void pauseOutput(int flags) {
	}

	public void closeDevice(int flags) {
	}

	public void nextTrack(int flags) {
	}
}
