/*
 * Declares the operations of an audio output sink: buffer setup, block playback, pitch and seek,
 * mixing, filling and copying int sample arrays, per-channel volume and mute, and attaching to an
 * AWT Component with a sample rate and stereo flag, each taking a flags argument.
 */
import java.awt.Component;

public interface AudioOutput {

	int DEFAULT_MODE = 2;

	void setBuffer(int size, int flags) throws Exception;

	void playBlock(int offset, int length, int flags) throws Exception;

	int readStatus(int channel, byte flags);

	void mixInto(int length, int[] samples, int flags);

	void setVolume(int channel, int volume);

	void setMute(int channel, byte flags);

	void attachCanvas(Component component, int rate, boolean stereo) throws Exception;

	void releaseChannel(int channel);

	void seekTo(int position, int flags) throws Exception;

	void setPitch(int pitch, int flags) throws Exception;

	void stopPlayback(int flags);

	void copyOut(int length, int[] samples);

	int getLevel(int flags);

	void fillBuffer(int length, int[] samples);

	void flushBuffer(int flags);

	void resetDevice(int flags);

	void loadSamples(int length, int[] samples);

	void startRender(Component component, int rate, boolean stereo, int flags) throws Exception;

	void pauseOutput(int flags);

	void closeDevice(int flags);

	void nextTrack(int flags);
}
