/**
 * Holds nine fixed instances whose labels are the digits 1 to 9, each built once in the static
 * initializer. copyValues and allValues each return a fresh array of the same nine in the order 3,
 * 8, 9, 4, 7, 6, 5, 2, 1, not in numeric order, so a caller can change its array without affecting
 * other callers.
 */
public class DigitEnum {
    public final String label;

    static final DigitEnum THREE;

    static final DigitEnum EIGHT;

    static final DigitEnum NINE;

    static final DigitEnum FOUR;

    public static final int CODE_LENGTH = 202;

    static final DigitEnum SEVEN;

    static final DigitEnum SIX;

    static final DigitEnum FIVE;

    static final DigitEnum TWO;

    static final DigitEnum ONE;

    /**
     * Only label is stored; the name argument is accepted and dropped.
     */
    DigitEnum(String name, String label) {
        try {
            this.label = label;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("fp.<init>(").append(')').toString());
        }
    }

    static {
        THREE = new DigitEnum("3", "3");
        EIGHT = new DigitEnum("8", "8");
        NINE = new DigitEnum("9", "9");
        FOUR = new DigitEnum("4", "4");
        SEVEN = new DigitEnum("7", "7");
        SIX = new DigitEnum("6", "6");
        FIVE = new DigitEnum("5", "5");
        TWO = new DigitEnum("2", "2");
        ONE = new DigitEnum("1", "1");
    }

    public static DigitEnum[] copyValues() {
        return new DigitEnum[]{THREE, EIGHT, NINE, FOUR, SEVEN, SIX, FIVE, TWO, ONE};
    }

    public static DigitEnum[] allValues() {
        return new DigitEnum[]{THREE, EIGHT, NINE, FOUR, SEVEN, SIX, FIVE, TWO, ONE};
    }

    static SampleRecorder registry;
}
