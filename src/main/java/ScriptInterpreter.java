class ScriptInterpreter {
}
