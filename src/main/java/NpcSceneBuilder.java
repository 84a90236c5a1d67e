class NpcSceneBuilder {
}
