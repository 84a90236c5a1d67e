// EntityDefinition under another name (its cacheLoader is the p12 font).
class GameClient extends EntityDefinition {
}
