/*
 * Counts mouse-wheel notches from a component and hands the sum out on read. The three
 * cursor-setting methods register this listener, and the reset and refresh methods remove it.
 */
import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/** The mouse-wheel listener: it sums the wheel notches until the next read. */
final class DefaultComponentBridge extends ComponentBridge implements MouseWheelListener {

	/**
	 * AWT gives negative notches for turns up, away from the user.
	 */
	private int rotation;

	public synchronized void mouseWheelMoved(MouseWheelEvent e) {
		rotation += e.getWheelRotation();
	}

	public void attachHandlers(Component component) {
		component.addMouseWheelListener(this);
	}

	public void detachHandlers(Component component) {
		component.removeMouseWheelListener(this);
	}

	/** Returns the notches turned since the last call and starts counting again. */
	public synchronized int queryState(short value) {
		int turned = rotation;
		rotation = 0;
		return turned;
	}

	public void setCursorState(Component component, int value) {
		attachHandlers(component);
	}

	public void applyCursor(Component component) {
		attachHandlers(component);
	}

	public void showCursor(Component component) {
		attachHandlers(component);
	}

	public void resetCursor(Component component) {
		detachHandlers(component);
	}

	public void refreshComponent(Component component, byte flag) {
		detachHandlers(component);
	}

	public int getCursorX() {
		// Both getters drain the same count, so after a turn of 2 the first call returns 2 and the
		// other returns 0.
		return queryState((short) 0);
	}

	public int getCursorY() {
		return queryState((short) 0);
	}
}
