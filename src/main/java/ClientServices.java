class ClientServices {
}
