class CollisionMap {
}
