/**
 * Opens the archives at start-up: each gets its own store (idxN) and shares the store of archive
 * indexes (idx255). Without a disk cache both are null and everything comes from the network.
 */
class ArchiveOpener {
	/** The store of archive indexes, shared by every archive. */
	static SectorStore indexStore;

	static ResourceRequest openArchive(int id, boolean clearRawAfterDecode, boolean discardOnRead, boolean reportErrors, byte guard) {
		SectorStore store = null;
		if (CameraZoom.dataFile != null) {
			if (indexStore == null) {
				indexStore = new SectorStore(255, CameraZoom.dataFile, CameraZoom.referenceIndexFile, 1000000);
			}
			store = new SectorStore(id, CameraZoom.dataFile, CacheStore.indexFiles[id], 1000000);
		}
		return new ResourceRequest(store, indexStore, id, clearRawAfterDecode, discardOnRead, reportErrors);
	}
}
