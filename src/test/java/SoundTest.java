import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A sound effect and a song sent by the server, synthesised and mixed; with no sound
 * device, into the stand-in device (stubs/StandInSoundDevice) that client.main hands the task
 * manager.
 */
class SoundTest {
	static final int SOUND = 7;

	private final ResourceRequest effects = ByteBlockWriter.cache;
	private final SoundMixer output = SettingsLoader.pendingSource;
	private final SoundMixer2 mixer = Game.sharedBuffer;
	private final SincResampler resampler = GameSession.resampler;
	private final int state = client.gameState, rate = SoundMixer.timeScale, groups = SoundMixer.groupSize;
	private final int effectVolume = client.soundEffectVolume;
	private StandInSoundDevice device;

	@BeforeEach
	void setUp() {
		// As client.main and the start-up loader do, with no pump thread (group size 0).
		client.canvasHost = new AsyncLoader();
		client.canvasHost.dispatcher = device = new StandInSoundDevice();
		SoundMixer.timeScale = 1030197850;
		SoundMixer.groupSize = 0;
		SettingsLoader.pendingSource = GameUtils.createSoundMixer(client.canvasHost, null, 1, 2048, 1423944662);
		Game.sharedBuffer = new SoundMixer2();
		SettingsLoader.pendingSource.attachTarget(Game.sharedBuffer, -1934742640);
		GameSession.resampler = new SincResampler(22050, SoundMixer.timeScale * 1680019445);
		client.gameState = 30 * -1497018429;
	}

	@AfterEach
	void restore() {
		for (SoundMixer output : new SoundMixer[] {SettingsLoader.pendingSource, AudioOutputs.musicOutput}) {
			if (output != null && output.buffer != null) {
				output.dispose(-1492807439);
			}
		}
		AudioOutputs.musicOutput = null;
		client.canvasHost.halt(0);
		client.canvasHost = null;
		client.soundEffectVolume = effectVolume;
		ByteBlockWriter.cache = effects;
		SettingsLoader.pendingSource = output;
		Game.sharedBuffer = mixer;
		GameSession.resampler = resampler;
		client.gameState = state;
		SoundMixer.timeScale = rate;
		SoundMixer.groupSize = groups;
		client.soundCount = 0;
	}

	/** A synth effect: one tone of the waveform at hz for ms, full volume, no loop. */
	static byte[] tone(int waveform, int hz, int ms) {
		return tone(waveform, hz, hz, 32768, 0, ms, 0, 0);
	}

	/**
	 * A synth effect of one tone starting at start ms, lasting ms: the waveform's pitch goes from
	 * fromHz to toHz and its volume from fromVolume to full (32768) in straight lines; a loop
	 * region in ms.
	 */
	static byte[] tone(int waveform, int fromHz, int toHz, int fromVolume, int start, int ms, int loopStart, int loopEnd) {
		GameFixture.Packet out = new GameFixture.Packet().b(1);
		out.b(waveform).i(fromHz).i(toHz).b(2).s(0).s(0).s(65535).s(65535);
		out.b(0).i(fromVolume).i(32768).b(2).s(0).s(0).s(65535).s(65535);
		return out.s(ms).s(start).s(loopStart).s(loopEnd).bytes();
	}

	/** The tests that play sounds count on what reaches the stand-in device: there must be no real one. */
	static void assumeNoSoundDevice() {
		assumeTrue(!(SettingsLoader.pendingSource instanceof AudioOutput2), "a sound device is present");
	}

	/** The heartbeat's pump pass of both outputs, as the frame runs it. */
	static void pump() {
		TerrainModel.releaseTextures(-553959209);
	}

	/** Sends the effect as sound SOUND and runs one audio cycle; returns the stream it started, if any. */
	static AnimatedSprite play(byte[] effect, int plays) {
		ByteBlockWriter.cache = GameFixture.archive(4, Map.of(SOUND, new byte[][] {effect}));
		GameFixture.receive(client.PACKET_SOUND, new GameFixture.Packet().s(SOUND).b(plays).s(0));
		client.processAudio();
		return (AnimatedSprite) Game.sharedBuffer.activeStreams.takeFirst();
	}

	@Test
	void aSoundEffectIsSynthesisedAndMixedToTheDeviceAtTheEffectVolume() throws Exception {
		assumeNoSoundDevice();
		client.soundEffectVolume = 64 * 1493862123;
		AnimatedSprite stream = play(tone(2, 441, 100), 1);
		SoundPatch patch = (SoundPatch) stream.source;
		// 100 ms at 22050 Hz of a 441 Hz sine: 50 samples a period.
		assertEquals(2205, patch.samples.length);
		for (int n = 0; n < 50; n += 5) {
			assertEquals(Math.sin(2 * Math.PI * n / 50) * 127, patch.samples[n], 2.0, "sample " + n);
		}
		// The first pass fills the device's 2048 frames: the last block peaks at the sine's full
		// scale (127), 8 bits up, times the effect volume.
		pump();
		assertEquals(127 * 256 * 64, device.level, 2 * 256 * 64);
		assertTrue(stream.isActive());
		// Once the device has played some, the next pass mixes on past the 2205 samples.
		Thread.sleep(5);
		pump();
		assertNull(Game.sharedBuffer.activeStreams.takeFirst());
	}

	@Test
	void leadingSilenceBecomesDelayAndPlaysRepeatTheLoop() throws Exception {
		assumeNoSoundDevice();
		// The tone starts 100 ms in and loops over its whole 100 ms; sent to play twice.
		assertNull(play(tone(3, 441, 441, 32768, 100, 100, 100, 200), 2));
		for (int cycle = 2; cycle <= 5; cycle++) {
			client.processAudio();
			assertNull(Game.sharedBuffer.activeStreams.takeFirst(), "cycle " + cycle);
		}
		client.processAudio();
		AnimatedSprite stream = (AnimatedSprite) Game.sharedBuffer.activeStreams.takeFirst();
		assertEquals(2205, ((SoundPatch) stream.source).samples.length);
		// The first two passes mix more than one play (2205) and less than two (4410): at most
		// the device's 2048 frames each, and one block more once it has played some.
		pump();
		Thread.sleep(5);
		pump();
		assertTrue(stream.isActive());
		for (int pass = 0; pass < 50 && stream.isActive(); pass++) {
			Thread.sleep(20);
			pump();
		}
		assertNull(Game.sharedBuffer.activeStreams.takeFirst());
	}

	@Test
	void pitchAndVolumeFollowTheirEnvelopes() {
		assumeNoSoundDevice();
		// A square wave rising from 100 to 1000 Hz over 200 ms while fading in from silence.
		byte[] samples = ((SoundPatch) play(tone(1, 100, 1000, 0, 0, 200, 0, 0), 1).source).samples;
		assertEquals(4410, samples.length);
		assertTrue(Math.abs(samples[20]) < 10, "start " + samples[20]);
		assertTrue(Math.abs(samples[4400]) > 100, "end " + samples[4400]);
		// Sign changes in the first and the last 20 ms: about 2 * 110 * 0.02 and 2 * 990 * 0.02.
		assertEquals(4, changes(samples, 0, 441), 1);
		assertEquals(40, changes(samples, 4410 - 441, 4410), 2);
	}

	/**
	 * The song packet: the song is loaded with its instrument and played on the music output. Its
	 * one note (a quarter, 0.5 s) reaches the device and the song plays on past its end.
	 */
	@Test
	void aSongPlaysItsNotesThroughTheDeviceAndPlaysOn() {
		assumeNoSoundDevice();
		MusicStream music = new MusicStream();
		music.setControl(9, 128, (short) 257);
		AudioOutputs.musicOutput = GameUtils.createSoundMixer(client.canvasHost, null, 0, 22050, 2062781806);
		AudioOutputs.musicOutput.attachTarget(music, -2026721916);
		MusicStream connection = SceneController.connection;
		FileArchive patches = SceneController.pendingSession, samples = SceneController.activeSession, effects = SceneController.session;
		ResourceRequest songs = client.musicArchive;
		int song = client.currentSongId;
		try {
			SceneController.connection = music;
			// The instrument: every note plays sound SOUND (a 262 Hz sine) at note 60, looping.
			SceneController.pendingSession = GameFixture.archive(15, Map.of(0, new byte[][] {
					new GameFixture.Packet().b(128).b(1).b(0).b(127).b(60).b(1).s(SOUND).b(128).b(1).bytes()}));
			SceneController.activeSession = GameFixture.archive(14, Map.of(0, new byte[][] {{0}}));
			SceneController.session = GameFixture.archive(4, Map.of(SOUND, new byte[][] {tone(2, 262, 262, 32768, 0, 1000, 100, 900)}));
			// Format 0, 480 ticks a quarter, 120 bpm (500000 us a quarter), program 0, note 60.
			byte[] track = new GameFixture.Packet().b(0).b(0xff).b(0x51).b(3).u24(500000).b(0).b(0xc0).b(0)
					.b(0).b(0x90).b(60).b(100).b(0x83).b(0x60).b(0x80).b(60).b(0).b(0).b(0xff).b(0x2f).b(0).bytes();
			client.musicArchive = GameFixture.archive(6, Map.of(3, new byte[][] {new GameFixture.Packet().i(0x4d546864).i(6)
					.s(0).s(1).s(480).i(0x4d54726b).i(track.length).b(track).bytes()}));
			GameFixture.receive(client.PACKET_SONG, new GameFixture.Packet().s(3));
			client.processAudio();
			assertTrue(music.isActive(1566429965), "the song is not playing");
			// The first pass mixes 16128 frames (0.73 s): past the song's end, into its next play.
			pump();
			assertTrue(device.level > 0, "silent");
			assertTrue(music.isActive(1566429965), "the song ended");
		} finally {
			SceneController.connection = connection;
			SceneController.pendingSession = patches;
			SceneController.activeSession = samples;
			SceneController.session = effects;
			client.musicArchive = songs;
			client.currentSongId = song;
			SceneController.stage = 0;
			SceneController.currentLoader = null;
			ModelConfig.listener = null;
		}
	}

	/**
	 * A note released by the pedal fades from then on: a second pedal release and an all-notes-off
	 * leave its fade running instead of restarting it.
	 */
	@Test
	void aFadingNoteIsNotReleasedAgain() {
		MusicStream music = new MusicStream();
		TileCell voice = new TileCell();
		voice.columnIndex = 60;
		voice.timer = -1;
		music.voices.append(voice);
		music.event(0xb0 | 64 << 8 | 127 << 16);
		music.event(0x80 | 60 << 8);
		music.event(0xb0 | 64 << 8);
		assertEquals(MusicStream.outputRate() / 20, voice.timer, "not released when the pedal is let go");
		voice.timer = 3;
		music.event(0xb0 | 64 << 8 | 127 << 16);
		music.event(0xb0 | 64 << 8);
		music.event(0xb0 | 123 << 8);
		assertEquals(3, voice.timer);
	}

	/**
	 * A loc that its variable (varp 5) turns into one with a sound (op 78: sound SOUND, 5 tiles),
	 * added two tiles north of the player by a zone packet: silent, until a varp packet sets the
	 * variable; then its sound plays, louder the nearer it is.
	 */
	@Test
	void aLocsSoundStartsWhenAVariableChangesTheLoc() {
		GameFixture.enterGame();
		GameFixture.setZone(48, 48);
		try {
			ByteBlockWriter.cache = GameFixture.archive(4, Map.of(SOUND, new byte[][] {tone(2, 441, 100)}));
			// Both animated (op 24), so they need no model; loc 1234 shows loc 1235 at varp 5 = 1.
			GameFixture.files.put(6L << 32 | 1234, new GameFixture.Packet().b(24).s(5).b(77).s(65535).s(5).b(1).s(65535).s(1235).b(0).bytes());
			GameFixture.files.put(6L << 32 | 1235, new GameFixture.Packet().b(24).s(5).b(78).s(SOUND).b(5).b(0).bytes());
			GameFixture.receive(17, new GameFixture.Packet().s(1234).b(-0x24 & 255).b(128 - (10 << 2 | 3)));
			client.applyPendingSpawns();
			client.processAudio();
			assertNull(Game.sharedBuffer.activeStreams.takeFirst());
			GameFixture.receive(client.PACKET_VARP_SMALL, new GameFixture.Packet().s(5).b(1));
			client.processAudio();
			AnimatedSprite stream = (AnimatedSprite) Game.sharedBuffer.activeStreams.takeFirst();
			// 192 units from the loc's tile, 128 past the 64 of slack: 127 * (640 - 128) / 640.
			assertEquals(101, stream.volume);
		} finally {
			PackedBits.primaryTable[5] = PackedBits.secondaryTable[5] = 0;
			SceneEntity.instances.clear();
			GameFixture.reset();
		}
	}

	static int changes(byte[] samples, int from, int to) {
		int count = 0;
		for (int i = from + 1; i < to; i++) {
			count += (samples[i] >= 0) != (samples[i - 1] >= 0) ? 1 : 0;
		}
		return count;
	}

	@Test
	void aVorbisSampleIsDecodedForTheInstruments(@TempDir Path folder) throws Exception {
		assumeTrue(new File("/usr/bin/oggenc").canExecute(), "oggenc (Debian vorbis-tools) is not installed");
		// 0.2 s of a 441 Hz sine at half scale, 16-bit mono 22050 Hz, coded by oggenc.
		int count = 4410;
		GameFixture.Packet pcm = new GameFixture.Packet();
		for (int n = 0; n < count; n++) {
			int v = (int) (Math.sin(2 * Math.PI * n / 50) * 16384);
			pcm.b(v).b(v >> 8);
		}
		byte[] samples = pcm.bytes();
		GameFixture.Packet wav = new GameFixture.Packet().b("RIFF".getBytes()).b(le(36 + samples.length))
				.b("WAVEfmt ".getBytes()).b(le(16)).b(1).b(0).b(1).b(0).b(le(22050)).b(le(44100)).b(2).b(0).b(16).b(0)
				.b("data".getBytes()).b(le(samples.length)).b(samples);
		Files.write(folder.resolve("in.wav"), wav.bytes());
		Process oggenc = new ProcessBuilder("/usr/bin/oggenc", "-Q", "-o", "out.ogg", "in.wav").directory(folder.toFile()).start();
		assertEquals(0, oggenc.waitFor());
		List<byte[]> packets = GameFixture.oggPackets(Files.readAllBytes(folder.resolve("out.ogg")));
		// The sample file: rate, count, no loop, the two block sizes, the setup packet, then the
		// audio packets.
		int blockSizes = packets.get(0)[28] & 255;
		GameFixture.Packet file = new GameFixture.Packet().i(22050).i(count).i(0).i(0).b(blockSizes & 15).b(blockSizes >> 4)
				.i(packets.get(2).length).b(packets.get(2));
		for (byte[] audio : packets.subList(3, packets.size())) {
			file.s(audio.length).b(audio);
		}
		ModelLoader bank = new ModelLoader(GameFixture.archive(4, Map.of(0, new byte[][] {{0}})),
				GameFixture.archive(14, Map.of(3, new byte[][] {file.bytes()}, 4, new byte[][] {{0}})));
		SoundPatch patch = bank.getModel(3, null, (byte) 0);
		assertEquals(count, patch.samples.length);
		assertEquals(22050, patch.rate);
		// Close to the sine that went in (half scale: 64), away from the two ends.
		double error = 0;
		for (int n = 500; n < 4000; n++) {
			error += Math.abs(patch.samples[n] - Math.sin(2 * Math.PI * n / 50) * 64);
		}
		assertTrue(error / 3500 < 2, "mean error " + error / 3500);
	}

	static byte[] le(int v) {
		return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
	}
}
