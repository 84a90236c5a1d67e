/**
 * The audio output of slot 0, which plays the music stream.
 */
class AudioOutputs {
	static SoundMixer musicOutput;
}
