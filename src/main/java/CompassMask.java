class CompassMask {

	// Per row of the compass, how wide its open area is (the starts are ConfigTable.intTable).
	static int[] lineWidths;
}
