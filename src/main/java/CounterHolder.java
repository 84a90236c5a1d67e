/**
 * State nulled at the login reset (current), and the session that gates SoundMixer.sendMessage
 * (activeSession: the joined clan channel's name, set by the clan channel packet, null when none).
 */
class CounterHolder {
	static Object current;
	static Object activeSession;
}
