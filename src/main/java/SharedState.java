/**
 * One request to the task manager (AsyncLoader). The worker thread sets result and then status:
 * 0 while pending, 1 when done, 2 when it failed.
 */
public final class SharedState {

	SharedState next;

	int typeCode;

	int argument;

	Object target;

	public volatile Object result;

	public volatile int status = 0;
}
