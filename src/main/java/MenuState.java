/** The width of the open menu (its x is client.menuX, y ModelLoader.loadCount, height SequenceState.sequence). */
class MenuState {
	static int menuWidth;
}
