/**
 * The main class: the game shell with the window, the loop, the game states and the client's
 * global state. Each area keeps its fields and methods in its own section below.
 */
public final class client {

	// ---- section: shell ----

	// ---- section: net ----

	// ---- section: cache ----

	// ---- section: render ----

	// ---- section: scene ----

	// ---- section: defs ----

	// ---- section: entities ----

	// ---- section: ui ----

	// ---- section: audio ----

}
