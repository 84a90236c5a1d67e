class ClientQueries {
}
