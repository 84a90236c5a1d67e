class MusicPlayer {

	/**
	 * Plays a jingle (a track of archive 11) at the music volume in place of the song, once. The
	 * song is suspended; NameHash.processSounds restarts it when the jingle has ended.
	 */
	static void playJingle(int id, short guard) {
		if (id != -1 && client.musicVolume * 1400592053 != 0) {
			SceneController.configureScaled(TradeView.archive, id, 0, client.musicVolume * 1400592053, true);
			client.musicSuspended = true;
		}
	}
}
