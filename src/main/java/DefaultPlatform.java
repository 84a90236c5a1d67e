class DefaultPlatform {
}
