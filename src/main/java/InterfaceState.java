/** A loading-screen resource released on leaving the loading state. */
class InterfaceState {
	static Object cachedData;
}
