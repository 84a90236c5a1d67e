class LightnessBuffer {
}
