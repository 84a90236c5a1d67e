/**
 * State nulled at the login reset (current), and the session that gates SoundMixer.sendMessage
 * (activeSession); nothing in the code sets either yet.
 */
class CounterHolder {
	static Object current;
	static Object activeSession;
}
