import java.awt.Graphics;

class ScreenRefresher {

	// Draws the rectangle (x, y, w, h) of the frame buffer onto the game canvas.
	static void refreshArea(int x, int y, int w, int h, int guard) {
		try {
			Graphics g = AppCanvas.canvas.getGraphics();
			g.clipRect(x, y, w, h);
			EntityDef.spritePool.drawTo(g, 0, 0, guard);
			g.dispose();
		} catch (Exception e) {
			AppCanvas.canvas.repaint();
		}
	}
}
