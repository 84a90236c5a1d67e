/**
 * Intrusive doubly linked node whose prev link shows whether it sits in a chain. unlink and detach
 * splice the same way, joining the neighbours and clearing both links, so a second call to either
 * does nothing.
 */
public class LinkNode {

    LinkNode next;

    LinkNode prev;

    public void unlink() {
        if (this.prev == null) {
            return;
        }

        this.prev.next = this.next;
        this.next.prev = this.prev;
        this.next = null;
        this.prev = null;
    }

    public void detach() {
        if (this.prev == null) {
            return;
        }

        this.prev.next = this.next;
        this.next.prev = this.prev;
        this.next = null;
        this.prev = null;
    }

    protected LinkNode() {
        try {
            return;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("fq.<init>(").append(')').toString());
        }
    }
}
