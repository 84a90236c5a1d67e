/**
 * The music stream (SoundController) on audio slot 0: a MIDI sequencer that plays a MusicTrack
 * with its instrument patches (ChannelSound). Each sounding note is a voice (TileCell) that plays
 * its region's sample through an AnimatedSprite: parent = patch, count = region, cache = sample,
 * group = stream, rowIndex = channel, columnIndex = note, level = velocity, timer = release
 * samples left (-1 while held), maxValue = release length, flags bit 1 = held by the pedal.
 */
public class MusicStream extends AudioFilter {

	static final int MAX_VOICES = 32;

	/** Master volume, 0..255 (256 = unity). */
	int volume = 256;
	MusicTrack track;
	boolean loop;
	int eventIndex;
	/** Output samples until the next event is due. */
	double untilEvent;
	double samplesPerTick;
	int[] banks = new int[16];
	int[] programs = new int[16];
	int[] channelVolumes = new int[16];
	int[] expressions = new int[16];
	int[] bends = new int[16];
	boolean[] sustains = new boolean[16];
	/** Loaded patches by bank + program. */
	ChannelSound[] patches = new ChannelSound[256];
	NodeList voices = new NodeList();

	public MusicStream() {
		this.flushAll(0);
	}

	static int outputRate() {
		int rate = SoundMixer.timeScale * 1680019445;
		return rate > 0 ? rate : 22050;
	}

	/**
	 * Sets the patch bank of a channel (128 = the percussion bank).
	 */
	synchronized void setControl(int channel, int bank, short guard) {
		this.banks[channel] = bank;
	}

	synchronized int getMasterVolume(short guard) {
		return this.volume;
	}

	synchronized void setMaxVolume(int volume, int guard) {
		this.volume = volume;
	}

	/**
	 * True while a track is playing.
	 */
	synchronized boolean isActive(int guard) {
		return this.track != null;
	}

	/**
	 * Stops the track and every voice.
	 */
	synchronized void clear(int guard) {
		this.track = null;
		for (TileCell voice = (TileCell) this.voices.takeFirst(); voice != null; voice = (TileCell) this.voices.cursorForward()) {
			voice.unlink();
		}
	}

	/**
	 * Resets the channel controllers and forgets the loaded patches.
	 */
	synchronized void flushAll(int guard) {
		for (int channel = 0; channel < 16; ++channel) {
			this.programs[channel] = 0;
			this.channelVolumes[channel] = 100;
			this.expressions[channel] = 127;
			this.bends[channel] = 8192;
			this.sustains[channel] = false;
		}
		this.patches = new ChannelSound[256];
	}

	/**
	 * Loads the patches that the track uses from the patch archive, and their samples through
	 * the loader. Call again until it returns true.
	 */
	boolean loadPatches(MusicTrack track, FileArchive archive, ModelLoader loader, int[] budget) {
		int[] programs = new int[16];
		boolean ready = true;
		for (int i = 0; i < track.messages.length; ++i) {
			int message = track.messages[i];
			int channel = message & 15;
			int kind = message & 0xF0;
			if (kind == 0xC0 && (message & 0xFF) != MusicTrack.TEMPO) {
				programs[channel] = message >> 8 & 127;
			} else if (kind == 0x90 && (message & 0xFF) != MusicTrack.TEMPO) {
				int id = this.banks[channel] + programs[channel] & 255;
				if (this.patches[id] == null) {
					this.patches[id] = Widget.loadSprite(archive, id, 559536138);
					if (this.patches[id] == null) {
						ready = false;
						continue;
					}
				}
				if (!this.patches[id].loadSamples(loader, budget)) {
					ready = false;
				}
			}
		}
		return ready;
	}

	/**
	 * Starts the track from its beginning.
	 */
	synchronized void play(MusicTrack track, boolean loop) {
		this.clear(0);
		this.track = track;
		this.loop = loop;
		this.eventIndex = 0;
		this.samplesPerTick = 500000.0 * outputRate() / (1000000.0 * track.division);
		this.untilEvent = track.ticks.length > 0 ? track.ticks[0] * this.samplesPerTick : 0.0;
	}

	/**
	 * Runs every event that is due now and sets the wait for the next one.
	 */
	void runEvents() {
		MusicTrack track = this.track;
		while (this.track == track && this.untilEvent < 1.0) {
			if (this.eventIndex >= track.messages.length) {
				if (this.loop && track.messages.length > 0) {
					this.play(track, true);
					this.untilEvent = Math.max(this.untilEvent, 1.0);
				} else {
					this.track = null;
				}
				return;
			}
			int message = track.messages[this.eventIndex];
			this.event(message);
			int tick = track.ticks[this.eventIndex++];
			if (this.eventIndex < track.messages.length) {
				this.untilEvent += (track.ticks[this.eventIndex] - tick) * this.samplesPerTick;
			}
		}
	}

	void event(int message) {
		if ((message & 0xFF) == MusicTrack.TEMPO) {
			this.samplesPerTick = (double) (message >>> 8) * outputRate() / (1000000.0 * this.track.division);
			return;
		}
		int channel = message & 15;
		int data1 = message >> 8 & 127;
		int data2 = message >> 16 & 127;
		switch (message & 0xF0) {
		case 0x90:
			if (data2 > 0) {
				this.noteOn(channel, data1, data2);
				break;
			}
		case 0x80:
			for (TileCell voice = (TileCell) this.voices.takeFirst(); voice != null; voice = (TileCell) this.voices.cursorForward()) {
				if (voice.rowIndex == channel && voice.columnIndex == data1 && voice.timer < 0) {
					if (this.sustains[channel]) {
						voice.flags |= 2;
					} else {
						this.release(voice);
					}
				}
			}
			break;
		case 0xB0:
			if (data1 == 7) {
				this.channelVolumes[channel] = data2;
			} else if (data1 == 11) {
				this.expressions[channel] = data2;
			} else if (data1 == 64) {
				this.sustains[channel] = data2 >= 64;
				if (data2 < 64) {
					for (TileCell voice = (TileCell) this.voices.takeFirst(); voice != null; voice = (TileCell) this.voices.cursorForward()) {
						if (voice.rowIndex == channel && (voice.flags & 2) != 0 && voice.timer < 0) {
							this.release(voice);
						}
					}
				}
			} else if (data1 == 120 || data1 == 123) {
				for (TileCell voice = (TileCell) this.voices.takeFirst(); voice != null; voice = (TileCell) this.voices.cursorForward()) {
					if (voice.rowIndex == channel && voice.timer < 0) {
						this.release(voice);
					}
				}
			}
			break;
		case 0xC0:
			this.programs[channel] = data1;
			break;
		case 0xE0:
			this.bends[channel] = data2 << 7 | data1;
			for (TileCell voice = (TileCell) this.voices.takeFirst(); voice != null; voice = (TileCell) this.voices.cursorForward()) {
				if (voice.rowIndex == channel) {
					voice.group.step = this.step(voice);
				}
			}
			break;
		}
	}

	void noteOn(int channel, int note, int velocity) {
		ChannelSound patch = this.patches[this.banks[channel] + this.programs[channel] & 255];
		if (patch == null) {
			return;
		}
		int region = patch.regionOf(note);
		if (region < 0) {
			return;
		}
		int count = 0;
		for (TileCell voice = (TileCell) this.voices.takeFirst(); voice != null; voice = (TileCell) this.voices.cursorForward()) {
			++count;
		}
		if (count >= MAX_VOICES) {
			this.voices.takeFirst().unlink();
		}
		TileCell voice = new TileCell();
		voice.parent = patch;
		voice.count = region;
		voice.cache = patch.samples[region];
		voice.rowIndex = channel;
		voice.columnIndex = note;
		voice.level = velocity;
		voice.timer = -1;
		voice.group = new AnimatedSprite(voice.cache, 0, 0);
		voice.group.step = this.step(voice);
		voice.group.setLoops((patch.flags[region] & 1) != 0 ? -1 : 0);
		this.voices.append(voice);
	}

	/**
	 * The play step of a voice's sample, from its note, the region's root note and the bend
	 * (two semitones either way).
	 */
	int step(TileCell voice) {
		double semitones = voice.columnIndex - voice.parent.rootNotes[voice.count]
				+ (this.bends[voice.rowIndex] - 8192) / 4096.0;
		return (int) (256.0 * voice.cache.rate / outputRate() * Math.pow(2.0, semitones / 12.0));
	}

	void release(TileCell voice) {
		voice.timer = outputRate() / 20;
		voice.maxValue = voice.timer;
	}

	/**
	 * Renders (or, with samples null, skips) length samples of every voice.
	 */
	void renderVoices(int[] samples, int offset, int length) {
		for (TileCell voice = (TileCell) this.voices.takeFirst(); voice != null; voice = (TileCell) this.voices.cursorForward()) {
			int channel = voice.rowIndex;
			ChannelSound patch = voice.parent;
			// velocity x channel volume x expression, 0..127 each, to 256 = unity, then the
			// master, patch and region volumes; halved to leave room for chords.
			long gain = (long) voice.level * this.channelVolumes[channel] * this.expressions[channel] * 256 / (127 * 127 * 127);
			gain = gain * this.volume / 256 * patch.volume / 128 * patch.volumes[voice.count] / 128 / 2;
			// A held voice has timer -1; a released one fades out over timer samples.
			boolean released = voice.timer >= 0;
			if (released) {
				gain = gain * voice.timer / voice.maxValue;
			}
			voice.group.volume = (int) gain;
			if (samples != null) {
				voice.group.fillBlock(samples, offset, length);
			} else {
				voice.group.skipSamples(length);
			}
			if (released && (voice.timer -= length) <= 0 || !voice.group.isActive()) {
				voice.unlink();
			}
		}
	}

	void mix(int[] samples, int offset, int length) {
		while (length > 0) {
			if (this.track != null) {
				this.runEvents();
			}
			int n = length;
			if (this.track != null && this.untilEvent < n) {
				n = Math.max(1, (int) this.untilEvent);
			}
			this.renderVoices(samples, offset, n);
			this.untilEvent -= n;
			offset += n;
			length -= n;
		}
	}

	@Override
	protected synchronized void fillBlock(int[] samples, int offset, int length) {
		this.mix(samples, offset, length);
	}

	@Override
	protected synchronized void skipSamples(int length) {
		this.mix(null, 0, length);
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
