/**
 * Abstract base for chained audio nodes, where processBlock is the single concrete entry point.
 * While active is true, which the constructor sets, processBlock asks the subclass to fill length
 * samples at offset. Otherwise it asks the subclass to skip length samples. Subclasses supply
 * navigation, copying, and the block read, write and skip operations.
 */
public abstract class AudioFilter extends ListNode
{

	BaseRecord source;
	int position;
	/**
	 * Declared volatile, so a change made on another thread is seen by the next processBlock call.
	 */
	volatile boolean active;
	AudioFilter next2;

	protected AudioFilter() {
		this.active = true;
	}

	int getMaxLevel() {
		return 255;
	}

	final void processBlock(int[] samples, int offset, int length) {
		if (this.active) {
			this.fillBlock(samples, offset, length);
		} else {
			this.skipSamples(length);
		}

	}

	int getVolumeLimit() {
		return 255;
	}

	protected abstract AudioFilter getParent();

	protected abstract AudioFilter getNext();

	protected abstract AudioFilter duplicate();

	protected abstract int getPosition();

	protected abstract int getLength();

	protected abstract int getOffset();

	protected abstract int getChannels();

	protected abstract void writeBlock(int[] samples, int offset, int length);

	protected abstract void fillBlock(int[] samples, int offset, int length);

	protected abstract void skipSamples(int length);

	protected abstract void readBlock(int[] samples, int offset, int length);

	protected abstract void skipBlock(int length);

	int getLatency() {
		return -1913149296;
	}

	protected abstract AudioFilter getInput();

	protected abstract AudioFilter getOutput();
}
