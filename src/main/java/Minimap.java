// The sprite decode heights and the minimap marker are ScriptRunner statics.
class Minimap extends ScriptRunner {
}
