/**
 * The music track queued to play next: its archive (null when none is queued).
 */
class PendingScene {
	static FileArchive archive;
}
