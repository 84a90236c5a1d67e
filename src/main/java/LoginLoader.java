/**
 * Holds per-load bookkeeping fields and a static step for a selected spell. When one is selected,
 * the step looks up its child definition, runs that definition's script arguments if it has any,
 * and then clears the selection.
 */
public final class LoginLoader {

    int mode;
    int phase;
    public int loadState;
    int step;
    int retries;
    public Widget callback;
    /** The scene tag of a floor decoration, stored times -1999535045. */
    int hash;

    LoginLoader() {
    }

    static void reloadLocalState(byte dummy) {
        try {
            if (!client.spellSelected) {
                if (dummy != 0) {
                    throw new IllegalStateException();
                }
            } else {
                // The definition is looked up from the scaled instance count and the scaled
                // selected id.
                SceneObjectDef childDef = GameUtils.getSubDefinition(Bzip2State.instanceCount * 1790321383, -1955521799 * client.selectedId, -969393815);
                if (childDef != null) {
                    if (dummy != 0) {
                        // A non-zero dummy returns here, before spellSelected is cleared.
                        return;
                    }

                    if (null != childDef.paramsJ) {
                        if (dummy != 0) {
                            throw new IllegalStateException();
                        }

                        // The config wraps the definition together with its paramsJ arguments for
                        // ScriptRunner.execute.
                        ModelConfig cfg = new ModelConfig();
                        cfg.loaderB = childDef;
                        cfg.args = childDef.paramsJ;
                        ScriptRunner.execute(cfg, -430797532);
                    }
                }

                // The selection is cleared whether or not a definition was found, and markDirty
                // receives the definition even when it is null.
                client.spellSelected = false;
                Bzip2State.markDirty(childDef, (byte) 0);
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "db.bt(" + ')');
        }
    }
}
