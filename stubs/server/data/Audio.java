// Part of the stand-in server's data maker: sound effects (archive 4, ResourceLoader's
// format), one instrument patch (archive 15, ChannelSound's format) and music tracks (archive 6,
// standard MIDI files that MusicTrack reads).
package server.data;

import server.Cache;

public final class Audio {
	/** Sound effects: a short falling beep, and the tone that the instrument plays. */
	public static final int BEEP = 0, TONE = 1;
	/** Music tracks by id (the song packet); the title track is asked for by name. */
	public static final int SONG = 0;

	private Audio() {
	}

	static void build(Cache cache) {
		cache.put(4, BEEP, 0, sound(2, 880, 440, 300, 0, 0));
		// Middle C (note 60), 1 s, looping from 0.1 s to 0.9 s while the note is held.
		cache.put(4, TONE, 0, sound(2, 262, 262, 1000, 100, 900));
		// Patch 0 (MIDI program 0): volume, one region over every note: low, high, root note,
		// kind 1 (a synthesised sound of archive 4), u16 sound id, volume, flags (1: loops).
		cache.put(15, 0, 0, new Out().u8(128).u8(1).u8(0).u8(127).u8(60).u8(1).u16(TONE).u8(128).u8(1).done());
		byte[] tune = midi(new int[] {60, 64, 67, 72, 67, 64});
		cache.put(6, SONG, 0, tune);
		// The group name that the title screen asks the music archive for.
		cache.putNamed(6, "scape main", "", tune);
	}

	/**
	 * One tone: pitch envelope (u8 waveform, i32 start and end Hz, u8 points, per point u16 time
	 * and u16 level), volume envelope (u8 unused, i32 start and end volume, points), u16
	 * duration ms, u16 start ms; then u16 loop start and end ms.
	 */
	private static byte[] sound(int wave, int fromHz, int toHz, int ms, int loopStart, int loopEnd) {
		Out out = new Out().u8(1);
		out.u8(wave).i32(fromHz).i32(toHz).u8(2).u16(0).u16(0).u16(65535).u16(65535);
		int fade = loopEnd > 0 ? 16384 : 0;
		out.u8(0).i32(16384).i32(fade).u8(2).u16(0).u16(0).u16(65535).u16(65535);
		return out.u16(ms).u16(0).u16(loopStart).u16(loopEnd).done();
	}

	/** A format 0 MIDI file: 480 ticks a quarter, 120 bpm, program 0 on channel 0, the notes. */
	private static byte[] midi(int[] notes) {
		Out track = new Out();
		track.u8(0).u8(0xff).u8(0x51).u8(3).u24(500000);
		track.u8(0).u8(0xc0).u8(0);
		for (int note : notes) {
			track.u8(0).u8(0x90).u8(note).u8(100);
			// 480 ticks as a variable-length delta: 0x83 0x60.
			track.u8(0x83).u8(0x60).u8(0x80).u8(note).u8(0);
		}
		track.u8(0).u8(0xff).u8(0x2f).u8(0);
		byte[] body = track.done();
		return new Out().i32(0x4d546864).i32(6).u16(0).u16(1).u16(480).i32(0x4d54726b).i32(body.length).bytes(body).done();
	}
}
