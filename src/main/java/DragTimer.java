/** Cycles since the dragged component was pressed (ActionSender and CS2 3108/3109 reset it). */
class DragTimer {
	static int ticks;
}
