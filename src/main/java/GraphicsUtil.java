/*
 * Static helpers: a bit-smearing round-up to a power of two, an in-place multi-key quicksort over
 * ClientBootstrap arrays, a loading-bar painter for the shared AppCanvas, and setters that store
 * archives, listeners and a rasterizer into other classes' static fields. Every method catches
 * RuntimeException and rethrows whatever ResourceIndex.wrapException builds from it and a short
 * label. The sort and the progress bar take extra int or byte arguments that work as guards: a
 * value outside the expected one makes them return early or throw IllegalStateException. Static
 * fields at the end hold shared data, including two BigInteger values and several compile-time
 * constants.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.math.BigInteger;

public class GraphicsUtil {

    /**
     * Rounds a value up to the nearest power of two. It decrements, copies the highest set bit
     * into every lower bit, then adds one. Example: 5 becomes 4 (100), the shifts turn it into 7
     * (111), and 8 is returned; 8 becomes 7 and also returns 8, so exact powers map to themselves.
     * Input 0 becomes -1, which is all ones, and returns 0, as do negative inputs other than
     * Integer.MIN_VALUE. Inputs above 2^30 overflow to Integer.MIN_VALUE.
     */
    public static int nextPowerOfTwo(int fragment, int frameIndex) {
        try {
            // Decrementing first keeps an exact power of two from being doubled.
            fragment--;
            // The five unsigned shifts of 1, 2, 4, 8 and 16 together reach all 32 bit positions,
            // so after them every bit below the highest set bit is 1.
            fragment |= fragment >>> 1;
            fragment |= fragment >>> 2;
            fragment |= fragment >>> 4;
            fragment |= fragment >>> 8;
            fragment |= fragment >>> 16;
            return 1 + fragment;
        } catch (RuntimeException exception) {
            // The label names this method in the wrapped exception; the same wrap-and-rethrow
            // pattern ends every method here.
            throw ResourceIndex.wrapException(exception, "j.p(" + ')');
        }
    }

    /**
     * Construction always throws Error; since Error is not a RuntimeException, the catch below
     * never runs and the Error reaches the caller.
     */
    GraphicsUtil() throws Throwable {
        try {
            throw new Error();
        } catch (RuntimeException runtimeexception) {
            throw ResourceIndex.wrapException(runtimeexception,
                    "j.<init>(" + ')');
        }
    }

    public static void setHandler(FileArchive _handler, byte i) {
        try {
            // AnimationDefinition.archive is static, so the archive becomes visible to every
            // reader of that field.
            AnimationDefinition.archive = _handler;
        } catch (RuntimeException runtimeexception) {
            throw ResourceIndex.wrapException(runtimeexception,
                    "j.x(" + ')');
        }
    }

    /*
     * Sorts by up to four keys: sortKeyTypes selects the compared field of each key,
     * sortKeySigns its direction (1 ascending, 0 descending).
     */
    static void quickSort(ClientBootstrap[] elements, int low, int high,
                          int[] sortKeyTypes, int[] sortKeySigns, int latenessBias) {
        // Sorts elements[low..high] inclusive in place by Hoare partitioning. The right scan moves
        // left past elements that sort after the pivot, and the left scan moves right past
        // elements that sort before it. Out-of-place pairs are swapped, and the two halves split
        // at highIndex are sorted recursively. Any latenessBias at or below -1417138766 makes it
        // return or throw IllegalStateException partway through.
        try {
            ClientBootstrap tmp;
            boolean depa, depb;
            // An empty or single-element range (low >= high) needs no work and returns at once.
            if (low < high) {
                if (latenessBias <= -1417138766) {
                    return;
                }
                // Both cursors start one step outside the range because each scan moves its cursor
                // before comparing.
                int linkIndex = low - 1;
                int highIndex = high + 1;
                // the middle element becomes the pivot and is moved to the front
                int assem = (high + low) / 2;
                // With the pivot at low, the first left scan stops at low, since the pivot ties
                // with itself on all keys, and the right scan can never pass below low.
                ClientBootstrap pivot = elements[assem];
                elements[assem] = elements[low];
                elements[low] = pivot;
                while (linkIndex < highIndex) {
                    if (latenessBias <= -1417138766) {
                        throw new IllegalStateException();
                    }
                    // Right scan: depa stays true, and highIndex keeps moving, only while the
                    // element sorts strictly after the pivot on the first key where the two
                    // differ.
                    do {
                        depa = true;
                        highIndex--;
                        // Keys are tried in order 0 to 3; equal values fall through to the next
                        // key, so later keys only break ties.
                        for (int key = 0; key < 4; key++) {
                            if (latenessBias <= -1417138766) {
                                throw new IllegalStateException();
                            }
                            int pivotValueA;
                            int pivotValueB;
                            // Key type 2 compares offsetB, type 1 compares posY, type 3 compares
                            // the active flag as 1 or 0, and any other type compares posX; each
                            // field is multiplied by a fixed constant before the comparison.
                            if (sortKeyTypes[key] == 2) {
                                if (latenessBias <= -1417138766) {
                                    throw new IllegalStateException();
                                }
                                pivotValueA = elements[highIndex]
                                        .offsetB * -921899471;
                                pivotValueB = pivot.offsetB * -921899471;
                            } else if (sortKeyTypes[key] == 1) {
                                if (latenessBias <= -1417138766) {
                                    throw new IllegalStateException();
                                }
                                pivotValueA = elements[highIndex].posY * 1642696851;
                                pivotValueB = pivot.posY * 1642696851;
                                // For an ascending posY key, a scaled value of -1 is replaced by
                                // 2001, so it sorts after every scaled value below 2001 instead of
                                // first.
                                if (pivotValueA == -1) {
                                    if (latenessBias <= -1417138766) {
                                        throw new IllegalStateException();
                                    }
                                    if (sortKeySigns[key] == 1) {
                                        if (latenessBias <= -1417138766) {
                                            throw new IllegalStateException();
                                        }
                                        pivotValueA = 2001;
                                    }
                                }
                                if (pivotValueB == -1) {
                                    if (latenessBias <= -1417138766) {
                                        return;
                                    }
                                    if (sortKeySigns[key] == 1) {
                                        if (latenessBias <= -1417138766) {
                                            throw new IllegalStateException();
                                        }
                                        pivotValueB = 2001;
                                    }
                                }
                            } else if (3 == sortKeyTypes[key]) {
                                if (latenessBias <= -1417138766) {
                                    return;
                                }
                                if (elements[highIndex].active) {
                                    if (latenessBias <= -1417138766) {
                                        throw new IllegalStateException();
                                    }
                                    pivotValueA = 1;
                                } else {
                                    pivotValueA = 0;
                                }
                                pivotValueB = pivot.active ? 1 : 0;
                            } else {
                                pivotValueA = 575813359*(elements[highIndex].posX);
                                pivotValueB = 575813359*(pivot.posX);
                            }
                            // When all four keys tie, key 3 clears depa, so the scan stops on
                            // elements equal to the pivot; this keeps the cursor from running past
                            // the pivot.
                            if (pivotValueB == pivotValueA) {
                                if (latenessBias <= -1417138766) {
                                    return;
                                }
                                if (3 == key) {
                                    if (latenessBias <= -1417138766) {
                                        return;
                                    }
                                    depa = false;
                                }
                                continue;
                            }
                            // For an ascending key, a larger element value belongs to the right of
                            // the pivot, so the scan keeps going; the descending check below keeps
                            // going on a smaller value.
                            if (sortKeySigns[key] == 1) {
                                if (latenessBias <= -1417138766) {
                                    throw new IllegalStateException();
                                }
                                if (pivotValueA > pivotValueB) {
                                    if (latenessBias <= -1417138766) {
                                        throw new IllegalStateException();
                                    }
                                    break;
                                }
                            }
                            if (sortKeySigns[key] == 0) {
                                if (latenessBias <= -1417138766) {
                                    throw new IllegalStateException();
                                }
                                if ((pivotValueA) < (pivotValueB)) {
                                    if (latenessBias <= -1417138766) {
                                        throw new IllegalStateException();
                                    }
                                    break;
                                }
                            }
                            // Reached when the first differing key puts the element at or before
                            // the pivot, or when sortKeySigns holds a value other than 0 or 1; in
                            // both cases the right scan stops here.
                            depa = false;
                            break;
                        }
                    } while (depa);
                    if (latenessBias <= -1417138766) {
                        return;
                    }
                    // The left scan mirrors the right one with the comparisons reversed: it
                    // continues only while the element sorts strictly before the pivot.
                    do {
                        depb = true;
                        linkIndex++;
                        for (int key = 0; key < 4; key++) {
                            if (latenessBias <= -1417138766) {
                                throw new IllegalStateException();
                            }
                            int pivotB;
                            int pivotA;
                            if (2 == sortKeyTypes[key]) {
                                if (latenessBias <= -1417138766) {
                                    throw new IllegalStateException();
                                }
                                pivotB = elements[linkIndex]
                                        .offsetB * -921899471;
                                pivotA = pivot.offsetB * -921899471;
                            } else if (sortKeyTypes[key] == 1) {
                                if (latenessBias <= -1417138766) {
                                    throw new IllegalStateException();
                                }
                                pivotB = elements[linkIndex].posY * 1642696851;
                                pivotA = pivot.posY * 1642696851;
                                // Uses the same -1 to 2001 substitution as the right scan, so both
                                // scans agree on where such entries belong.
                                if (pivotB == -1) {
                                    if (latenessBias <= -1417138766) {
                                        return;
                                    }
                                    if (1 == sortKeySigns[key]) {
                                        if (latenessBias <= -1417138766) {
                                            throw new IllegalStateException();
                                        }
                                        pivotB = 2001;
                                    }
                                }
                                if (-1 == pivotA) {
                                    if (latenessBias <= -1417138766) {
                                        return;
                                    }
                                    if (sortKeySigns[key] == 1) {
                                        if (latenessBias <= -1417138766) {
                                            throw new IllegalStateException();
                                        }
                                        pivotA = 2001;
                                    }
                                }
                            } else if (3 == sortKeyTypes[key]) {
                                if (latenessBias <= -1417138766) {
                                    throw new IllegalStateException();
                                }
                                if (elements[linkIndex].active) {
                                    if (latenessBias <= -1417138766) {
                                        throw new IllegalStateException();
                                    }
                                    pivotB = 1;
                                } else {
                                    pivotB = 0;
                                }
                                if (pivot.active) {
                                    if (latenessBias <= -1417138766) {
                                        return;
                                    }
                                    pivotA = 1;
                                } else {
                                    pivotA = 0;
                                }
                            } else {
                                pivotB = elements[linkIndex].posX * 575813359;
                                pivotA = pivot.posX * 575813359;
                            }
                            if (pivotB == pivotA) {
                                if (latenessBias <= -1417138766) {
                                    throw new IllegalStateException();
                                }
                                if (key == 3) {
                                    if (latenessBias <= -1417138766) {
                                        throw new IllegalStateException();
                                    }
                                    depb = false;
                                }
                                continue;
                            }
                            if (sortKeySigns[key] == 1) {
                                if (latenessBias <= -1417138766) {
                                    throw new IllegalStateException();
                                }
                                if ((pivotB) < (pivotA)) {
                                    if (latenessBias <= -1417138766) {
                                        throw new IllegalStateException();
                                    }
                                    break;
                                }
                            }
                            if (0 == sortKeySigns[key]) {
                                if (latenessBias <= -1417138766) {
                                    throw new IllegalStateException();
                                }
                                if (pivotB > (pivotA)) {
                                    if (latenessBias <= -1417138766) {
                                        throw new IllegalStateException();
                                    }
                                    break;
                                }
                            }
                            // Stops the left scan on an element that belongs at or after the
                            // pivot.
                            depb = false;
                            break;
                        }
                    } while (depb);
                    if (latenessBias <= -1417138766) {
                        throw new IllegalStateException();
                    }
                    // The stopped pair is swapped only while the cursors have not crossed; once
                    // they cross, highIndex marks the last slot of the left part and the loop
                    // ends.
                    if (linkIndex < highIndex) {
                        if (latenessBias <= -1417138766) {
                            throw new IllegalStateException();
                        }
                        tmp = elements[linkIndex];
                        elements[linkIndex] = elements[highIndex];
                        elements[highIndex] = tmp;
                    }
                }
                // Recurses on [low, highIndex] and [highIndex + 1, high]. Both bias arguments are
                // above the guard threshold, so the recursion is not cut short.
                quickSort(elements, low, highIndex, sortKeyTypes, sortKeySigns,
                        1129039994);
                quickSort(elements, highIndex + 1, high, sortKeyTypes,
                        sortKeySigns, -655306167);
            }
        } catch (RuntimeException runtimeexception) {
            throw ResourceIndex.wrapException(runtimeexception,
                    "j.l(" + ')');
        }
    }

    public static void attachInputListeners(Component component,
                                       byte i) {
        try {
            // One shared InputTracker.instance receives mouse, mouse-motion and focus events from
            // the component; a null component throws NullPointerException, which is wrapped like
            // any other RuntimeException.
            component.addMouseListener(InputTracker.instance);
            component.addMouseMotionListener(InputTracker.instance);
            component.addFocusListener(InputTracker.instance);
        } catch (RuntimeException runtimeexception) {
            throw ResourceIndex.wrapException(runtimeexception,
                    "j.x(" + ')');
        }
    }

    protected static final void drawProgressBar(int percent, String text, Color color,
                                         byte check) {
        // Paints a centered loading bar showing percent and text. It draws into the cached
        // off-screen Clock.image and copies it to the canvas. If that fails, it draws the same
        // shapes directly with the canvas Graphics; if that also fails, it only asks the canvas to
        // repaint.
        try {
            try {
                Graphics g = (AppCanvas.canvas.getGraphics());
                // The font and its metrics are created once, on the first call; Font style 1 is
                // Font.BOLD. A check other than 8 throws here, and the outer catch turns that into
                // a repaint instead of a bar.
                if (null == AppCanvas.font) {
                    if (check != 8) {
                        throw new IllegalStateException();
                    }
                    AppCanvas.font = new Font("Helvetica", 1, 13);
                    GameCanvas.fontMetrics = (AppCanvas.canvas
                            .getFontMetrics(AppCanvas.font));
                }
                // needsClear is used up on the first call: the whole canvas, sized by the scaled
                // pendingWidth and counter, is filled black once.
                if (Launcher.needsClear) {
                    if (check != 8) {
                        throw new IllegalStateException();
                    }
                    Launcher.needsClear = false;
                    g.setColor(Color.black);
                    g.fillRect(0, 0, ComponentBridge.pendingWidth * -708602515,
                            ModelConfig.counter * 1330571625);
                }
                // A null color defaults to dark red (140, 17, 17).
                if (null == color) {
                    color = new Color(140, 17, 17);
                }
                try {
                    if (Clock.image == null) {
                        if (check != 8) {
                            throw new IllegalStateException();
                        }
                        // The 304x34 buffer is allocated once and reused; a check other than 8
                        // here throws into the fallback catch, which paints directly.
                        Clock.image = (AppCanvas.canvas.createImage(304, 34));
                    }
                    Graphics g2d = Clock.image.getGraphics();
                    g2d.setColor(color);
                    // Layout: a 304x34 outline in the bar color, a colored fill from x=2 that is
                    // 3*percent wide, and a black fill over the remaining 300 - 3*percent, so
                    // percent 0 to 100 spans the 300-pixel interior. Example: percent 40 gives a
                    // 120-pixel colored fill and a black fill starting at x=122 with width 180.
                    g2d.drawRect(0, 0, 303, 33);
                    g2d.fillRect(2, 2, 3 * percent, 30);
                    g2d.setColor(Color.black);
                    g2d.drawRect(1, 1, 301, 31);
                    g2d.fillRect(2 + 3 * percent, 2, 300 - 3 * percent, 30);
                    g2d.setFont(AppCanvas.font);
                    g2d.setColor(Color.white);
                    // The text is centered in the 304-pixel width using the cached metrics, with
                    // its baseline at y=22.
                    g2d.drawString(
                            text,
                            (304 - GameCanvas.fontMetrics.stringWidth(text)) / 2, 22);
                    g2d.dispose();
                    // The image's top-left corner sits 152 pixels left of and 18 pixels above the
                    // canvas center, which is taken from the scaled width and height.
                    g.drawImage(Clock.image, (ComponentBridge.pendingWidth * -708602515 / 2 - 152),
                            (ModelConfig.counter * 1330571625 / 2 - 18), null);
                } catch (Exception exception) {
                    // Fallback: the same geometry, offset by (x, y) and drawn straight onto the
                    // canvas Graphics.
                    int x = ((ComponentBridge.pendingWidth) * -708602515 / 2 - 152);
                    int y = ((ModelConfig.counter) * 1330571625 / 2 - 18);
                    g.setColor(color);
                    g.drawRect(x, y, 303, 33);
                    g.fillRect(2 + x, 2 + y, 3 * percent, 30);
                    g.setColor(Color.black);
                    g.drawRect(1 + x, 1 + y, 301, 31);
                    g.fillRect(x + 2 + 3 * percent, 2 + y, (300 - 3 * percent),
                            30);
                    g.setFont(AppCanvas.font);
                    g.setColor(Color.white);
                    g.drawString(text, x
                                    + (304 - GameCanvas.fontMetrics
                                    .stringWidth(text)) / 2, 22
                            + y);
                }
                // Releases the canvas Graphics; the image Graphics was already disposed on its
                // own.
                g.dispose();
            } catch (Exception exception) {
                // Any failure that reaches here, such as a null Graphics or the check guard, ends
                // with a repaint request and no bar.
                AppCanvas.canvas.repaint();
            }
        } catch (RuntimeException runtimeexception) {
            throw ResourceIndex.wrapException(runtimeexception,
                    "j.nl(" + ')');
        }
    }

    public static void initialize(FileArchive archive, FileArchive secondArchive,
            boolean initialized, ClippedRasterizer rasterImpl, int i) {
        try {
            // handler must be set before the getFileCount call, which reads it back through
            // ActiveHandler.handler. A null archive fails there with a wrapped
            // NullPointerException after ItemDefinition.archive and initialized are already set,
            // but before the rasterizer is stored.
            ActiveHandler.handler = archive;
            ItemDefinition.archive = secondArchive;
            ReflectionLoader2.initialized = initialized;
            ActiveHandler.handler.getFileCount(10, 113012246);
            ColorText.rasterizer = rasterImpl;
        } catch (RuntimeException runtimeexception) {
            throw ResourceIndex.wrapException(runtimeexception,
                    "j.x(" + ')');
        }
    }

    /**
     * A static array that stays null until some caller assigns it.
     */
    static CacheModel[] cacheEntries;

    /**
     * Parsed from a hexadecimal string when the class loads; unlike publicExponent it is not
     * final, so it can be replaced at run time.
     */
    static BigInteger modulus = new BigInteger(
            "c0a8164ce6cc5288446f47dbe0c7b8637930e176cfe4b4be031629de9d3160683dfac3821d8290f5c5b622b3a6be46d15f351f22fd54744bdda7ac5b3c0d6031",
            16);
    /**
     * Hex 10001 is 65537.
     */
    static final BigInteger publicExponent = new BigInteger("10001", 16);

    /**
     * This static final int is a compile-time constant, as are the similar ints below; javac
     * copies its value into every class that reads it, so changing it requires recompiling those
     * readers.
     */
    final static int bufferLimit = 37;

    public static final int pageSize = 0x7;

    /**
     * A two-dimensional static table that stays null until assigned.
     */
    static int[][] sortKeys;

    final static int maxDepth = 2;

    final static int maxRetries = 65;

    /**
     * A static reference shared by every reader of this class; it starts null.
     */
    static SceneObjectDef settings;

    final static int pollInterval = 18;

    final static int timeoutMillis = 500;

    /**
     * A static CacheModel that starts null and is shared by every reader of this class.
     */
    static CacheModel session;

}
