class ChannelSound {
}
