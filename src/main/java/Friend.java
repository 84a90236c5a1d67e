/**
 * An entry of the friend list (client.friends) or of the ignore list (client.ignores, which use
 * only the names).
 */
class Friend {
	String name;
	String previousName;
	int world;
	int rank;
}
