final class GameSession {

	/** Resamples sound effects to the output rate. */
	static SincResampler resampler;
	/** The model archive that interface components load their models from. */
	static ResourceRequest modelArchive;
}
