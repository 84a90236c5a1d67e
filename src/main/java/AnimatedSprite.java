class AnimatedSprite {
}
