/** Message lines of the login box. */
final class Text {

	/**
	 * Each message is three lines; empty first and third lines leave the text alone on the middle
	 * line.
	 */
	static String secondaryLine1 = "";
	static String secondaryLine2 = "Enter your username and password.";
	static String secondaryLine3 = "";
	static String emptyUsername1 = "";
	static String emptyUsername2 = "Please enter your username.";
	static String emptyUsername3 = "";
	static String emptyPassword1 = "";
	static String emptyPassword2 = "Please enter your password.";
	static String emptyPassword3 = "";
	/**
	 * The connecting message follows the same blank-outer-lines pattern.
	 */
	static String connecting1 = "";
	static String connecting2 = "Connecting to server...";
	static String connecting3 = "";
}
