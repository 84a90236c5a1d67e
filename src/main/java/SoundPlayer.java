/**
 * Not a sound: after a sub-interface closes, the components of the root interface group are
 * marked for redraw, since the closed one no longer covers them.
 */
class SoundPlayer {
	static void playSound(int group, int pass, int guard) {
		if (!EventPump.loadRegion(group, 951641115)) {
			return;
		}
		SceneObjectDef[] components = SceneObjectDef.definitionsByIndex[group];
		for (int i = 0; i < components.length; i++) {
			if (components[i] != null) {
				Bzip2State.markDirty(components[i], (byte) 0);
			}
		}
	}
}
