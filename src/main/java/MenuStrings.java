/** Menu option text of the interface menu builder. */
class MenuStrings {
	static String dropLabel = "Drop";
	static String closeLabel = "Close";
	static String continueLabel = "Continue";
}
