/**
 * A list node that carries a resource's byte data, its store, the request it answers and an
 * offset, plus a static helper that forwards an action to the chat log.
 */
public class ResourceEntry extends ListNode {

    public SectorStore header;
    public byte[] data;
    public ResourceRequest sink;
    int offset;

    static final int STATE_LOADING = 83;

    static CacheModel loader;

    public static final int SIZE_LIMIT = 129;

    public static final int STATE_READY = 1;

    /**
     * Ignores state and sends a fixed byte. A RuntimeException comes back wrapped and tagged with
     * this method.
     */
    static final void sendAction(int action, String zone, String label, byte state) {
        try {
            ActionSender.addChatEntry(action, zone, label, null, (byte) -81);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ey.ca(").append(')').toString());
        }
    }

    ResourceEntry() {
    }
}
