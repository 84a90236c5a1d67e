/**
 * Declares the type alone, with no fields, methods or shared state.
 */
class Provider {
}
