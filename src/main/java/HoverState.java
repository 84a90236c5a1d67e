/** The inventory component under the mouse, set while the menu is built. */
class HoverState {
	static SceneObjectDef hoveredWidget;
}
