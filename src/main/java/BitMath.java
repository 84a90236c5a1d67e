class BitMath {
}
