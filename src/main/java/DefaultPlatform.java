/** The frame timer on System.nanoTime: it sleeps until the next tick is due and counts due ticks. */
final class DefaultPlatform extends Platform {

	private long next;

	public void flush() {
		next = 0L;
	}

	public void writeByte(byte mode) {
		flush();
	}

	/** Sleeps at least minSleep ms, then returns the ticks of interval ms that are due (1 to 10). */
	int combineAll(int interval, int minSleep, int guard) {
		long step = interval * 1000000L;
		long now = System.nanoTime();
		if (next == 0L) {
			next = now;
		}
		ModelDefinition.sleep(Math.max((next - now) / 1000000L, minSleep));
		now = System.nanoTime();
		int ticks = 0;
		do {
			ticks++;
			next += step;
		} while (next <= now && ticks < 10);
		if (next <= now) {
			next = now + step;
		}
		return ticks;
	}

	int combineMid(int interval, int minSleep) {
		return combineAll(interval, minSleep, 0);
	}

	int combineLow(int interval, int minSleep) {
		return combineAll(interval, minSleep, 0);
	}

	int combineHigh(int interval, int minSleep) {
		return combineAll(interval, minSleep, 0);
	}
}
