class AudioOutputs {
}
