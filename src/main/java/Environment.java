class Environment {
}
