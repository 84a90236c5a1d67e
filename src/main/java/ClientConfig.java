final class ClientConfig {

	/** The preferences read at start; saved again when they change. */
	static StoredPreferences settings = new StoredPreferences();
}
