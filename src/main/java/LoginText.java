/** Lines shown while the server makes the login wait. */
final class LoginText {

	static String messageTop = "The server asked to wait.";
	static String messageMiddle = "Logging in again in:";
	static String countdownSuffix = " seconds";
}
