class NodeAttributes {
}
