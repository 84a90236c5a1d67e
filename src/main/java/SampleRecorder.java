/**
 * Samples two InputTracker values every 50 ms into a pair of 500-slot arrays, and offers static
 * helpers to clear PuzzleState.modelCache and to set three GameState response lines. run,
 * recordLoop and recordLoopFast run the same loop: while running stays true, it takes lock, writes
 * one sample if the slot is below 500, advances writeIndex and sleeps. Once the arrays fill, no
 * new samples are stored, but the loop keeps sleeping until running is cleared.
 */
public class SampleRecorder implements Runnable {

	boolean running;
	Object lock;
	int writeIndex;
	int[] samples;
	int[] timestamps;
	public static final int FLAG_A = 138;
	static SharedState sharedState;
	static CacheModel[] pendingTasks;
	static int[] pendingIds;
	public static final int FLAG_B = 238;
	static final int FLAG_C = 4;
	static final int FLAG_D = 8;

	public static void flush(int guard) {
		try {
			PuzzleState.modelCache.clear();
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "b.s(" + ')');
		}
	}

	public void recordLoop() {
		while(this.running) {
			synchronized(this.lock) {
				// writeIndex is kept scaled. The slot is writeIndex times 52771075, each write
				// moves the field by subtracting 421135957, and this check keeps the slot below
				// the arrays' 500 entries.
				if(this.writeIndex * 52771075 < 500) {
					this.samples[52771075 * this.writeIndex] = 2004795535 * InputTracker.snapMoveX;
					this.timestamps[this.writeIndex * 52771075] = -18868483 * InputTracker.snapMoveY;
					this.writeIndex -= 421135957;
				}
			}

			ModelDefinition.sleep(50L);
		}

	}

	public void recordLoopFast() {
		while(this.running) {
			synchronized(this.lock) {
				if(this.writeIndex * 52771075 < 500) {
					this.samples[this.writeIndex * 52771075] = InputTracker.snapMoveX * 2004795535;
					this.timestamps[52771075 * this.writeIndex] = InputTracker.snapMoveY * -18868483;
					this.writeIndex -= 421135957;
				}
			}

			ModelDefinition.sleep(50L);
		}

	}

	/**
	 * Starts in the running state, with an empty write position and both arrays sized at 500.
	 */
	SampleRecorder() {
		this.running = true;
		this.lock = new Object();
		this.writeIndex = 0;
		this.samples = new int[500];
		this.timestamps = new int[500];
	}

	@Override
	public void run() {
		try {
			while(this.running) {
				synchronized(this.lock) {
					if(this.writeIndex * 52771075 < 500) {
						this.samples[52771075 * this.writeIndex] = InputTracker.snapMoveX * 2004795535;
						this.timestamps[this.writeIndex * 52771075] = -18868483 * InputTracker.snapMoveY;
						this.writeIndex -= 421135957;
					}
				}

				ModelDefinition.sleep(50L);
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "b.run(" + ')');
		}
	}

	static void setNames(String name, String secondName, String thirdName, int guard) {
		try {
			GameState.firstResponseLine = name;
			GameState.secondResponseLine = secondName;
			GameState.thirdResponseLine = thirdName;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "b.a(" + ')');
		}
	}
}
