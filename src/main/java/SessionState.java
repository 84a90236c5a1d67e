/** Centre chunk X of the loaded area (stored times 178098429's inverse; -1 forces a rebuild). */
class SessionState {
	static int sessionCount;
}
