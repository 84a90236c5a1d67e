import java.io.File;
import java.io.IOException;

final class FileAccess {

	/** Opens a file of the cache folder, for reading or (created if missing) for writing. */
	static ActionSender openStream(String dir, String name, boolean write, byte guard) throws IOException {
		return new ActionSender(new File(CacheSession.cacheDir, dir + name), write ? "rw" : "r", write ? 10000L : -1L);
	}
}
