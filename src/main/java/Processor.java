/**
 * Abstract ListNode subtype holding an int state and declaring lifecycle hooks plus five
 * computations over a SoundMixer2; its sole constructor throws Error, so construction never
 * completes.
 */
public abstract class Processor extends ListNode {

    int state;

    abstract int computeLevel(SoundMixer2 mixer);

    Processor() throws Throwable {
        throw new Error();
    }

    abstract void prepare();

    abstract void reset();

    abstract void start();

    abstract void stop();

    abstract void finish();

    abstract int computeOutput(SoundMixer2 mixer);

    abstract int computeWeight(SoundMixer2 mixer);

    abstract int computeLength(SoundMixer2 mixer);

    abstract int computeSize(SoundMixer2 mixer);

    abstract int computeCount(SoundMixer2 mixer);
}
