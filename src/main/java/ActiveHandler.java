/**
 * The config archive as the item and loc definitions read it (set at start-up stage 70).
 */
class ActiveHandler {
	/** Item definitions, group 10. */
	static FileArchive handler;
	/** Loc definitions, group 6. */
	static FileArchive source;
}
