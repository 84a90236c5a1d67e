class CutsceneRunner {
}
