/**
 * The text of op i of a component, or null when the op is not enabled in its click mask or has
 * no text.
 */
class WidgetActions {
	static String getAction(SceneObjectDef component, int i, byte guard) {
		if (!ClientCommands.isBitSet(WidgetConfig.getFlags(component, guard), i)) {
			return null;
		}
		if (component.actions == null || i >= component.actions.length || component.actions[i] == null || component.actions[i].trim().length() == 0) {
			return null;
		}
		return component.actions[i];
	}
}
