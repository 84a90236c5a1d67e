/** The index files of the disk cache, main_file_cache.idx0 upwards. */
class CacheStore {
	static BufferedSeekStream[] indexFiles;
}
