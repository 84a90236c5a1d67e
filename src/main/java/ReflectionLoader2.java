/** The reflection checks waiting for their reply, and the item definitions' members flag. */
class ReflectionLoader2 {
	static NodeList pending = new NodeList();
	static boolean initialized;
}
