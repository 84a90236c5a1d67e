class NodeList {
}
