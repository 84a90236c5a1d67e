/** The model archive handed to the loc definitions at start-up. */
class Checksum {
	static FileArchive source;
}
