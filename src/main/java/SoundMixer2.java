/**
 * Mixes a list of child AudioFilter streams into a caller's int buffer while firing scheduled
 * Processor callbacks at sample-exact points. fillBlock, readBlock and writeBlock split each block
 * at the earliest pending event: they render up to it, shift every pending time down by the ticks
 * consumed, ask the head Processor for its next delay through computeLevel, then drop it or
 * reinsert it in time order, and go on with the rest of the block. skipBlock and skipSamples
 * follow the same schedule but only advance the children. The public entry points are synchronized
 * on the mixer, so addStream and stopStream cannot interleave with a block in progress.
 */
public class SoundMixer2 extends AudioFilter {

	/**
	 * Children are visited front to back on every block; addStream pushes to the front, so the
	 * newest stream runs first.
	 */
	NodeList activeStreams = new NodeList();
	/**
	 * Processors ordered by ascending state, where state is the tick, counted from the last
	 * rebase, at which each is due.
	 */
	NodeList pendingEvents;
	/**
	 * Ticks consumed since pending times were last rebased.
	 */
	int elapsed;
	/**
	 * State of the head of pendingEvents, or -1 when there is none, in which case the block
	 * methods handle the whole block in one pass.
	 */
	int nextEventTick;

	public SoundMixer2() {
		this.pendingEvents = new NodeList();
		this.elapsed = 0;
		this.nextEventTick = -1;
	}

	@Override
	protected int getChannels() {
		return 0;
	}

	/**
	 * Example: elapsed 0, nextEventTick 100, length 256: 100 ticks are rendered, offset moves on
	 * by 100 and length drops to 156, the rebase lowers every pending time by 100, and the head
	 * processor runs; if it returns 50 it is due again 50 ticks into the remaining 156, so the
	 * loop repeats.
	 */
	@Override
	public final synchronized void fillBlock(int[] buffer, int offset, int length) {
		while(true) {
			if(this.nextEventTick >= 0) {
				// Using >= fires an event that falls exactly at the block's end in this call; a
				// step of 0 happens when an event is already due, so several events at one tick
				// all run before any more samples.
				if(this.elapsed + length >= this.nextEventTick) {
					int step = this.nextEventTick - this.elapsed;
					this.fanOutSamples(buffer, offset, step);
					offset += step;
					length -= step;
					this.elapsed += step;
					// Brings elapsed and the head's state to 0 before computeLevel, so a returned
					// delay counts from this tick.
					this.rebaseTimes();
					Processor processor = (Processor)this.pendingEvents.takeFirst();
					// The processor's own lock is held while its state is read and rewritten.
					synchronized(processor) {
						int delay = processor.computeLevel(this);
						// A negative delay ends the processor: state is cleared and dropEvent
						// unlinks it, calls finish and picks the next head.
						if(delay < 0) {
							processor.state = 0;
							this.dropEvent(processor);
						} else {
							processor.state = delay;
							// Starting the search at processor.next is enough because nothing
							// sorts before the head.
							this.insertEventSorted(processor.next, processor);
						}
					}

					if(length != 0) {
						continue;
					}

					return;
				}

				// No event inside this block, so only elapsed grows and pending times are rebased
				// at the next event.
				this.elapsed += length;
			}

			this.fanOutSamples(buffer, offset, length);
			return;
		}
	}

	/**
	 * Subtracts the ticks consumed from each pending time and from nextEventTick, keeping times
	 * relative to now; order is unchanged because every entry moves by the same amount.
	 * rebaseTimesB is identical.
	 */
	void rebaseTimes() {
		if(this.elapsed > 0) {
			for(Processor processor = (Processor)this.pendingEvents.takeFirst(); processor != null; processor = (Processor)this.pendingEvents.cursorForward()) {
				processor.state -= this.elapsed;
			}

			this.nextEventTick -= this.elapsed;
			this.elapsed = 0;
		}

	}

	/**
	 * After removal the new head sets nextEventTick, or -1 when only the sentinel is left;
	 * dropEventB and dropEventC are identical.
	 */
	void dropEvent(Processor processor) {
		processor.unlink();
		processor.finish();
		ListNode first = this.pendingEvents.sentinel.next;
		if(first == this.pendingEvents.sentinel) {
			this.nextEventTick = -1;
		} else {
			this.nextEventTick = ((Processor)first).state;
		}

	}

	/**
	 * Walks forward while the current time is no later than the new one, so a processor joins
	 * after others due at the same tick: with times 10, 20, 20, 40 a new 20 goes before 40.
	 * nextEventTick is then reread from the head. insertEventSortedB and insertEventSortedC are
	 * identical.
	 */
	void insertEventSorted(ListNode node, Processor processor) {
		while(true) {
			if(node != this.pendingEvents.sentinel) {
				Processor current = (Processor)node;
				if(current.state <= processor.state) {
					node = node.next;
					continue;
				}
			}

			NodeList.insertBeforeNode(processor, node);
			this.nextEventTick = ((Processor)this.pendingEvents.sentinel.next).state;
			return;
		}
	}

	/**
	 * Hands the same buffer range to every active stream's processBlock in list order;
	 * fanOutSamplesB, C and D are identical.
	 */
	void fanOutSamples(int[] buffer, int offset, int length) {
		for(AudioFilter stream = (AudioFilter)this.activeStreams.takeFirst(); stream != null; stream = (AudioFilter)this.activeStreams.cursorForward()) {
			stream.processBlock(buffer, offset, length);
		}

	}

	/**
	 * Same event splitting as fillBlock.
	 */
	@Override
	public final synchronized void readBlock(int[] buffer, int offset, int length) {
		while(true) {
			if(this.nextEventTick >= 0) {
				if(this.elapsed + length >= this.nextEventTick) {
					int step = this.nextEventTick - this.elapsed;
					this.fanOutSamples(buffer, offset, step);
					offset += step;
					length -= step;
					this.elapsed += step;
					this.rebaseTimes();
					Processor processor = (Processor)this.pendingEvents.takeFirst();
					synchronized(processor) {
						int delay = processor.computeLevel(this);
						if(delay < 0) {
							processor.state = 0;
							this.dropEvent(processor);
						} else {
							processor.state = delay;
							this.insertEventSorted(processor.next, processor);
						}
					}

					if(length != 0) {
						continue;
					}

					return;
				}

				this.elapsed += length;
			}

			this.fanOutSamples(buffer, offset, length);
			return;
		}
	}

	/**
	 * Same event splitting as fillBlock.
	 */
	@Override
	public final synchronized void writeBlock(int[] buffer, int offset, int length) {
		while(true) {
			if(this.nextEventTick >= 0) {
				if(this.elapsed + length >= this.nextEventTick) {
					int step = this.nextEventTick - this.elapsed;
					this.fanOutSamples(buffer, offset, step);
					offset += step;
					length -= step;
					this.elapsed += step;
					this.rebaseTimes();
					Processor processor = (Processor)this.pendingEvents.takeFirst();
					synchronized(processor) {
						int delay = processor.computeLevel(this);
						if(delay < 0) {
							processor.state = 0;
							this.dropEvent(processor);
						} else {
							processor.state = delay;
							this.insertEventSorted(processor.next, processor);
						}
					}

					if(length != 0) {
						continue;
					}

					return;
				}

				this.elapsed += length;
			}

			this.fanOutSamples(buffer, offset, length);
			return;
		}
	}

	/**
	 * Advances every stream through skipSamples with no buffer; fanOutTicksB to fanOutTicksE are
	 * identical.
	 */
	void fanOutTicks(int samples) {
		for(AudioFilter stream = (AudioFilter)this.activeStreams.takeFirst(); stream != null; stream = (AudioFilter)this.activeStreams.cursorForward()) {
			stream.skipSamples(samples);
		}

	}

	/**
	 * Same event splitting as fillBlock, counted in samples only, with no offset to move.
	 */
	@Override
	public final synchronized void skipBlock(int samples) {
		while(true) {
			if(this.nextEventTick >= 0) {
				if(this.elapsed + samples >= this.nextEventTick) {
					int step = this.nextEventTick - this.elapsed;
					this.fanOutTicks(step);
					samples -= step;
					this.elapsed += step;
					this.rebaseTimes();
					Processor processor = (Processor)this.pendingEvents.takeFirst();
					synchronized(processor) {
						int delay = processor.computeLevel(this);
						if(delay < 0) {
							processor.state = 0;
							this.dropEvent(processor);
						} else {
							processor.state = delay;
							this.insertEventSorted(processor.next, processor);
						}
					}

					if(samples != 0) {
						continue;
					}

					return;
				}

				this.elapsed += samples;
			}

			this.fanOutTicks(samples);
			return;
		}
	}

	/**
	 * Identical to skipBlock.
	 */
	@Override
	public final synchronized void skipSamples(int samples) {
		while(true) {
			if(this.nextEventTick >= 0) {
				if(this.elapsed + samples >= this.nextEventTick) {
					int step = this.nextEventTick - this.elapsed;
					this.fanOutTicks(step);
					samples -= step;
					this.elapsed += step;
					this.rebaseTimes();
					Processor processor = (Processor)this.pendingEvents.takeFirst();
					synchronized(processor) {
						int delay = processor.computeLevel(this);
						if(delay < 0) {
							processor.state = 0;
							this.dropEvent(processor);
						} else {
							processor.state = delay;
							this.insertEventSorted(processor.next, processor);
						}
					}

					if(samples != 0) {
						continue;
					}

					return;
				}

				this.elapsed += samples;
			}

			this.fanOutTicks(samples);
			return;
		}
	}

	public final synchronized void addStream(AudioFilter stream) {
		this.activeStreams.pushFront(stream);
	}

	/**
	 * Detaches the stream by unlinking it, under the same lock as the block methods, so it takes
	 * effect between blocks.
	 */
	public final synchronized void stopStream(AudioFilter stream) {
		stream.unlink();
	}

	@Override
	protected int getLength() {
		return 0;
	}

	/**
	 * getParent, getOutput and duplicate start a walk of activeStreams with takeFirst, and
	 * getInput and getNext continue it with cursorForward, so a walk must be started before it is
	 * continued.
	 */
	@Override
	protected AudioFilter getInput() {
		return (AudioFilter)this.activeStreams.cursorForward();
	}

	@Override
	protected AudioFilter getParent() {
		return (AudioFilter)this.activeStreams.takeFirst();
	}

	@Override
	protected AudioFilter getNext() {
		return (AudioFilter)this.activeStreams.cursorForward();
	}

	@Override
	protected int getOffset() {
		return 0;
	}

	@Override
	protected int getPosition() {
		return 0;
	}

	@Override
	protected AudioFilter getOutput() {
		return (AudioFilter)this.activeStreams.takeFirst();
	}

	@Override
	protected AudioFilter duplicate() {
		return (AudioFilter)this.activeStreams.takeFirst();
	}

	void fanOutSamplesB(int[] buffer, int offset, int length) {
		for(AudioFilter stream = (AudioFilter)this.activeStreams.takeFirst(); stream != null; stream = (AudioFilter)this.activeStreams.cursorForward()) {
			stream.processBlock(buffer, offset, length);
		}

	}

	void rebaseTimesB() {
		if(this.elapsed > 0) {
			for(Processor processor = (Processor)this.pendingEvents.takeFirst(); processor != null; processor = (Processor)this.pendingEvents.cursorForward()) {
				processor.state -= this.elapsed;
			}

			this.nextEventTick -= this.elapsed;
			this.elapsed = 0;
		}

	}

	void dropEventB(Processor processor) {
		processor.unlink();
		processor.finish();
		ListNode first = this.pendingEvents.sentinel.next;
		if(first == this.pendingEvents.sentinel) {
			this.nextEventTick = -1;
		} else {
			this.nextEventTick = ((Processor)first).state;
		}

	}

	void insertEventSortedB(ListNode node, Processor processor) {
		while(true) {
			if(node != this.pendingEvents.sentinel) {
				Processor current = (Processor)node;
				if(current.state <= processor.state) {
					node = node.next;
					continue;
				}
			}

			NodeList.insertBeforeNode(processor, node);
			this.nextEventTick = ((Processor)this.pendingEvents.sentinel.next).state;
			return;
		}
	}

	void fanOutSamplesC(int[] buffer, int offset, int length) {
		for(AudioFilter stream = (AudioFilter)this.activeStreams.takeFirst(); stream != null; stream = (AudioFilter)this.activeStreams.cursorForward()) {
			stream.processBlock(buffer, offset, length);
		}

	}

	/**
	 * addStreamB and addStreamC are identical to addStream; stopStreamB, C and D are identical to
	 * stopStream.
	 */
	public final synchronized void addStreamB(AudioFilter stream) {
		this.activeStreams.pushFront(stream);
	}

	public final synchronized void stopStreamB(AudioFilter stream) {
		stream.unlink();
	}

	public final synchronized void addStreamC(AudioFilter stream) {
		this.activeStreams.pushFront(stream);
	}

	public final synchronized void stopStreamC(AudioFilter stream) {
		stream.unlink();
	}

	void fanOutTicksB(int samples) {
		for(AudioFilter stream = (AudioFilter)this.activeStreams.takeFirst(); stream != null; stream = (AudioFilter)this.activeStreams.cursorForward()) {
			stream.skipSamples(samples);
		}

	}

	void insertEventSortedC(ListNode node, Processor processor) {
		while(true) {
			if(node != this.pendingEvents.sentinel) {
				Processor current = (Processor)node;
				if(current.state <= processor.state) {
					node = node.next;
					continue;
				}
			}

			NodeList.insertBeforeNode(processor, node);
			this.nextEventTick = ((Processor)this.pendingEvents.sentinel.next).state;
			return;
		}
	}

	void fanOutSamplesD(int[] buffer, int offset, int length) {
		for(AudioFilter stream = (AudioFilter)this.activeStreams.takeFirst(); stream != null; stream = (AudioFilter)this.activeStreams.cursorForward()) {
			stream.processBlock(buffer, offset, length);
		}

	}

	public final synchronized void stopStreamD(AudioFilter stream) {
		stream.unlink();
	}

	void fanOutTicksC(int samples) {
		for(AudioFilter stream = (AudioFilter)this.activeStreams.takeFirst(); stream != null; stream = (AudioFilter)this.activeStreams.cursorForward()) {
			stream.skipSamples(samples);
		}

	}

	void dropEventC(Processor processor) {
		processor.unlink();
		processor.finish();
		ListNode first = this.pendingEvents.sentinel.next;
		if(first == this.pendingEvents.sentinel) {
			this.nextEventTick = -1;
		} else {
			this.nextEventTick = ((Processor)first).state;
		}

	}

	void fanOutTicksD(int samples) {
		for(AudioFilter stream = (AudioFilter)this.activeStreams.takeFirst(); stream != null; stream = (AudioFilter)this.activeStreams.cursorForward()) {
			stream.skipSamples(samples);
		}

	}

	void fanOutTicksE(int samples) {
		for(AudioFilter stream = (AudioFilter)this.activeStreams.takeFirst(); stream != null; stream = (AudioFilter)this.activeStreams.cursorForward()) {
			stream.skipSamples(samples);
		}

	}
}
