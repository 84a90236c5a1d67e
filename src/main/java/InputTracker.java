import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class InputTracker implements MouseListener, MouseMotionListener, FocusListener {

	// The state fields store their values multiplied by fixed constants.
	public static volatile int clickState;
	public static volatile int buttonState;
	static volatile int lastMoveX = -2015738315;
	static volatile int lastMoveY = 1683866259;
	public static int snapButton;
	public static int snapMoveX;
	public static int snapMoveY;

	public static final int MAX_CLICK_DELAY = 126;
	public static final int MIN_DRAG_DISTANCE = 89;

	public static int snapModifier;
	public static final int MAX_CLICK_DISTANCE = 216;
	public static int snapPressX;
	static volatile int modifierState;
	static volatile long pressTime;
	static volatile int pressX;
	static volatile int pressY;
	public static int snapPressY;
	public static InputTracker instance = new InputTracker();
	public static long snapPressTime;

	public final synchronized void mousePressed(MouseEvent event) {
		try {
			if (instance != null) {
				clickState = 0;
				pressX = event.getX() * -1001177903;
				pressY = event.getY() * 1191360707;
				pressTime = Clock.now(931635028) * -9111056374019518269L;
				// On Java 17 a right press does not read as isMetaDown(); its button tells.
				if (event.isMetaDown() || event.getButton() == MouseEvent.BUTTON3) {
					modifierState = -1133004014;
					buttonState = 161714874;
				} else {
					modifierState = 1580981641;
					buttonState = -2066626211;
				}
			}

			if (event.isPopupTrigger()) {
				event.consume();
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bf.mousePressed(").append(')').toString());
		}
	}

	public final synchronized void mouseReleased(MouseEvent event) {
		try {
			if (instance != null) {
				clickState = 0x1a889cf9 * 0;
				buttonState = 0x0 * -1262334134;
			}

			if (event.isPopupTrigger()) {
				event.consume();
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bf.mouseReleased(").append(')').toString());
		}
	}

	public final void mouseClicked(MouseEvent event) {
		try {
			if (event.isPopupTrigger()) {
				event.consume();
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bf.mouseClicked(").append(')').toString());
		}
	}

	public final synchronized void mouseEntered(MouseEvent evt) {
		try {
			if (null != instance) {
				clickState = 0;
				lastMoveX = evt.getX() * 2015738315;
				lastMoveY = evt.getY() * -1683866259;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bf.mouseEntered(").append(')').toString());
		}

	}

	public static void clearInstance() {
		if (instance != null) {
			synchronized(instance) {
				instance = null;
			}
		}

	}

	public final synchronized void mouseDragged(MouseEvent evt) {
		try {
			if (null != instance) {
				clickState = 0;
				lastMoveX = evt.getX() * 2015738315;
				lastMoveY = evt.getY() * -1683866259;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bf.mouseDragged(").append(')').toString());
		}

	}

	public static void snapshotPress() {
		synchronized(instance) {
			snapButton = 1405343409 * buttonState;
			snapMoveX = 1616013677 * lastMoveX;
			snapMoveY = 1604735881 * lastMoveY;
			snapModifier = -1030891485 * modifierState;
			snapPressX = -1616410913 * pressX;
			snapPressY = pressY * -69901071;
			snapPressTime = 2758955475864776433L * pressTime;
			modifierState = 1905591683 * 0;
		}
	}

	public final synchronized void mouseExited(MouseEvent evt) {
		try {
			if (null != instance) {
				clickState = 0;
				lastMoveX = -2015738315;
				lastMoveY = 1683866259;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bf.mouseExited(").append(')').toString());
		}

	}

	public final synchronized void noopFocusLostHandleRelease(MouseEvent event) {
		if (instance != null) {
			clickState = 0x1 * 0;
			buttonState = 0x1 * 0;
		}

		if (event.isPopupTrigger()) {
			event.consume();
		}

	}

	public final synchronized void handleMoveAlt(MouseEvent evt) {
		if (instance != null) {
			clickState = 0x29de0a7b * 0;
			lastMoveX = evt.getX() * 2015738315;
			lastMoveY = evt.getY() * -1683866259;
		}

	}

	public static void setClickState(int value) {
		clickState = -1643010719 * value;
	}

	public final synchronized void handleFocusRelease(FocusEvent evt) {
		if (instance != null) {
			buttonState = 0x0 * -225958672;
		}

	}

	public final synchronized void mouseMoved(MouseEvent evt) {
		try {
			if (instance != null) {
				clickState = 0;
				lastMoveX = evt.getX() * 2015738315;
				lastMoveY = evt.getY() * -1683866259;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bf.mouseMoved(").append(')').toString());
		}

	}

	public final void focusGained(final FocusEvent event) {
		try {
			return;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bf.focusGained(").append(')').toString());
		}
	}

	public static void registerListeners(Component c) {
		c.addMouseListener(instance);
		c.addMouseMotionListener(instance);
		c.addFocusListener(instance);
	}

	public static void resetInstance() {
		if (instance != null) {
			synchronized(instance) {
				instance = null;
			}
		}

	}

	public final synchronized void handlePress(MouseEvent evt) {
		if (instance != null) {
			clickState = 0;
			pressX = evt.getX() * -1001177903;
			pressY = evt.getY() * 1191360707;
			pressTime = Clock.now(-1718638362) * -9111056374019518269L;
			if (evt.isMetaDown()) {
				modifierState = -1133004014;
				buttonState = 161714874;
			} else {
				modifierState = 1580981641;
				buttonState = -2066626211;
			}
		}

		if (evt.isPopupTrigger()) {
			evt.consume();
		}

	}

	public final synchronized void handleMoveEntry(MouseEvent evt) {
		if (null != instance) {
			clickState = 0;
			lastMoveX = evt.getX() * 2015738315;
			lastMoveY = evt.getY() * -1683866259;
		}

	}

	public static void snapshotRelease() {
		synchronized(instance) {
			snapButton = 1467783707 * buttonState;
			snapMoveX = 1616013677 * lastMoveX;
			snapMoveY = 1561991852 * lastMoveY;
			snapModifier = -1030891485 * modifierState;
			snapPressX = 818624769 * pressX;
			snapPressY = pressY * -69901071;
			snapPressTime = 2758955475864776433L * pressTime;
			modifierState = 1905591683 * 0;
		}
	}

	public final synchronized void handlePressMeta(MouseEvent evt) {
		if (instance != null) {
			clickState = 0;
			pressX = evt.getX() * -427927761;
			pressY = evt.getY() * -394619319;
			pressTime = Clock.now(63869737) * -9111056374019518269L;
			if (evt.isMetaDown()) {
				modifierState = -1133004014;
				buttonState = -1209811085;
			} else {
				modifierState = 1580981641;
				buttonState = -1215968825;
			}
		}

		if (evt.isPopupTrigger()) {
			evt.consume();
		}

	}

	public static void snapshotPressTime() {
		synchronized(instance) {
			snapButton = -1275836276 * buttonState;
			snapMoveX = 165225105 * lastMoveX;
			snapMoveY = 1604735881 * lastMoveY;
			snapModifier = -1030891485 * modifierState;
			snapPressX = -1616410913 * pressX;
			snapPressY = pressY * -69901071;
			snapPressTime = 2758955475864776433L * pressTime;
			modifierState = 1905591683 * 0;
		}
	}

	public static void setClickStateValue(int value) {
		clickState = -1643010719 * value;
	}

	public final void noopFocus(FocusEvent event) {
	}

	public final synchronized void handlePressAlt(MouseEvent evt) {
		if (instance != null) {
			clickState = 0;
			pressX = evt.getX() * -295756805;
			pressY = evt.getY() * -1718998989;
			pressTime = Clock.now(-873291294) * -9111056374019518269L;
			if (evt.isMetaDown()) {
				modifierState = -1133004014;
				buttonState = -957317441;
			} else {
				modifierState = -1542035717;
				buttonState = 158881433;
			}
		}

		if (evt.isPopupTrigger()) {
			evt.consume();
		}

	}

	InputTracker() {
		try {
			return;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bf.<init>(").append(')').toString());
		}
	}

	public final synchronized void handleMoveEntryAlt(MouseEvent evt) {
		if (null != instance) {
			clickState = 0;
			lastMoveX = evt.getX() * 2015738315;
			lastMoveY = evt.getY() * -1683866259;
		}

	}

	public static void disposeInstance() {
		if (instance != null) {
			synchronized(instance) {
				instance = null;
			}
		}

	}

	public final synchronized void handleReleaseMeta(MouseEvent event) {
		if (instance != null) {
			clickState = 0x4b7a88aa * 0;
			buttonState = 0x0 * -1223337148;
		}

		if (event.isPopupTrigger()) {
			event.consume();
		}

	}

	public final synchronized void handleReleaseAlt(MouseEvent event) {
		if (instance != null) {
			clickState = 0x69bafe33 * 0;
			buttonState = 0x0 * -1264411918;
		}

		if (event.isPopupTrigger()) {
			event.consume();
		}

	}

	public final void handlePopupOnly(MouseEvent event) {
		if (event.isPopupTrigger()) {
			event.consume();
		}

	}

	public final synchronized void focusLost(FocusEvent event) {
		try {
			if (instance != null) {
				buttonState = 0xed43e2de * 0;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bf.focusLost(").append(')').toString());
		}

	}

	public final void noopFocusLost(FocusEvent event) {
	}

	public final synchronized void handleMoveExit(MouseEvent event) {
		if (null != instance) {
			clickState = 0;
			lastMoveX = event.getX() * 2015738315;
			lastMoveY = event.getY() * -1683866259;
		}

	}

	public final synchronized void handleMoveDrag(MouseEvent event) {
		if (null != instance) {
			clickState = 0x3c2441ad * 0;
			lastMoveX = event.getX() * 2015738315;
			lastMoveY = event.getY() * -1683866259;
		}

	}

	public final synchronized void handleMoveWheel(MouseEvent event) {
		if (null != instance) {
			clickState = 0x6317fd14 * 0;
			lastMoveX = event.getX() * 1808717972;
			lastMoveY = event.getY() * 1014838734;
		}

	}

	public final synchronized void handleMoveFallback(MouseEvent event) {
		if (null != instance) {
			clickState = 0xf0eea1bd * 0;
			lastMoveX = event.getX() * 436593726;
			lastMoveY = event.getY() * -85191287;
		}

	}

	public final synchronized void handleMoveSpare(MouseEvent event) {
		if (instance != null) {
			clickState = 0x183be976 * 0;
			lastMoveX = event.getX() * -903636647;
			lastMoveY = event.getY() * -75794259;
		}

	}

	public final synchronized void handleMoveExtra(MouseEvent event) {
		if (instance != null) {
			clickState = 0;
			lastMoveX = event.getX() * 2015738315;
			lastMoveY = event.getY() * 465041818;
		}

	}

	public static void addListeners(Component component) {
		component.addMouseListener(instance);
		component.addMouseMotionListener(instance);
		component.addFocusListener(instance);
	}

	public static final boolean matchesKey(String name, String normalizedName, String otherName, String otherNormalized, int guard) {
		try {
			if (name != null) {
				if (guard >= -667275226) {
					throw new IllegalStateException();
				}
				if (null != otherName) {
					if (!name.startsWith("#")) {
						if (guard >= -667275226) {
							throw new IllegalStateException();
						}
						if (!otherName.startsWith("#")) {
							return normalizedName.equals(otherNormalized);
						}
						if (guard >= -667275226) {
							throw new IllegalStateException();
						}
					}
					return name.equals(otherName);
				}
				if (guard >= -667275226) {
					throw new IllegalStateException();
				}
			}
			return false;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bf.x(").append(')').toString());
		}
	}

	public static String decodeCp1252(byte[] bytes, int offset, int length, int guard) {
		try {
			char[] chars = new char[length];
			int count = 0;
			for (int index = 0; index < length; ++index) {
				if (guard <= -990337375) {
					throw new IllegalStateException();
				}
				int value = bytes[index + offset] & 255;
				if (value == 0) {
					if (guard <= -990337375) {
						throw new IllegalStateException();
					}
				} else {
					if (value >= 128) {
						if (guard <= -990337375) {
							throw new IllegalStateException();
						}
						if (value < 160) {
							if (guard <= -990337375) {
								throw new IllegalStateException();
							}
							char mapped = Cp1252Codec.CP1252_HIGH_TABLE[value - 128];
							if ('\u0000' == mapped) {
								if (guard <= -990337375) {
									throw new IllegalStateException();
								}
								mapped = '?';
							}

							value = mapped;
						}
					}

					chars[count++] = (char) value;
				}
			}

			return new String(chars, 0, count);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bf.a(").append(')').toString());
		}
	}
}
