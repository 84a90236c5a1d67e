import java.io.File;

/** Camera pitch, the cache files and the second title-flame buffer. */
final class CameraZoom {

	/** Camera pitch. */
	static int zoomLevel;

	static int cacheId;
	/** Folders tried in turn for the cache. */
	static String[] cacheLocations;
	/** Where the chosen cache folder is recorded. */
	static File cacheFile;
	static BufferedSeekStream dataFile;
	static BufferedSeekStream referenceIndexFile;
	static BufferedSeekStream randomDat;

	static int[] blurBuffer;
}
