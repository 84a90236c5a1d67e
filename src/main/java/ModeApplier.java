final class ModeApplier {

	/** Switches the definitions between members and free worlds when another world is chosen. */
	static void apply(boolean members, int guard) {
		AppCanvas.membersWorld = members;
		ReflectionLoader2.initialized = members;
	}
}
