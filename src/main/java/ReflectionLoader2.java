class ReflectionLoader2 {
}
