class ModelBuilder {
}
