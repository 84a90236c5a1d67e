/**
 * Holds the camera look-at tile X (read x400708224, i.e. 128 times its decoder 3130533). As an
 * instance it is the parameter block of a music voice (TileCell.state), which nothing fills.
 */
class ClientHooksB {
	static int focusX;
}
