class ChainNode {
}
