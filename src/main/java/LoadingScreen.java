/** Text and percentage of the start-up progress bar. */
final class LoadingScreen {

	static String statusText = "";
	static int statusCode;
}
