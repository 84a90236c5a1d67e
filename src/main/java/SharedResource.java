/**
 * Declares no fields or methods, so it holds no state and runs no code.
 */
class SharedResource {
}
