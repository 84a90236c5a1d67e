/**
 * Keeps ChainNode objects in a circular doubly linked chain around a sentinel that is never
 * returned, behind many methods with identical bodies. linkFirst and its copies put a node into
 * sentinel.before, the slot that getFirst reads and pollFirst removes, so those behave as a stack.
 * addLast and its copies put a node into sentinel.after, so pollFirst returns those nodes in
 * insertion order. Every insert first passes a node whose after link is set to removeNode before
 * overwriting its links.
 */
public final class LinkedDeque {

    ChainNode sentinel;

    /**
     * Removes sentinel.before repeatedly until it is the sentinel again; the loop relies on
     * removeNode taking each node out, and on an empty deque it returns at once. clear, drain and
     * clearAll run the same loop.
     */
    void purge() {
        while (true) {
            ChainNode node = this.sentinel.before;
            if (node == this.sentinel) {
                return;
            }

            node.removeNode();
        }
    }

    void clear() {
        while (true) {
            ChainNode node = this.sentinel.before;
            if (node == this.sentinel) {
                return;
            }

            node.removeNode();
        }
    }

    /**
     * Подцепить узел в голову очереди (между sentinel и текущей головой).
     */
    public void linkFirst(ChainNode node) {
        // Example: on an empty deque, linkFirst(A) then linkFirst(B) leaves sentinel.before as B,
        // so pollFirst returns B before A.
        if (node.after != null) {
            node.removeNode();
        }

        node.after = this.sentinel;
        node.before = this.sentinel.before;
        node.after.before = node;
        node.before.after = node;
    }

    /**
     * То же, что {@link #linkFirst}: подцепить узел в голову очереди.
     */
    public void linkHead(ChainNode node) {
        if (node.after != null) {
            node.removeNode();
        }

        node.after = this.sentinel;
        node.before = this.sentinel.before;
        node.after.before = node;
        node.before.after = node;
    }

    /**
     * Both sentinel links point back to the sentinel; this is the empty state that every getter
     * and poll tests for.
     */
    public LinkedDeque() {
        this.sentinel = new ChainNode();
        this.sentinel.before = this.sentinel;
        this.sentinel.after = this.sentinel;
    }

    /**
     * Подцепить узел в хвост очереди (между текущим хвостом и sentinel).
     * Закольцовываемая двусвязная вставка.
     */
    public void addLast(ChainNode node) {
        if (node.after != null) {
            node.removeNode();
        }

        // Example: on an empty deque, addLast(A) then addLast(B) leaves sentinel.before as A and
        // A.before as B, so pollFirst returns A, then B.
        node.after = this.sentinel.after;
        node.before = this.sentinel;
        node.after.before = node;
        node.before.after = node;
    }

    /**
     * Returns null rather than the sentinel when empty, and leaves the node linked; peekHead and
     * getHead do the same.
     */
    public ChainNode getFirst() {
        ChainNode node = this.sentinel.before;
        return node == this.sentinel ? null : node;
    }

    public void linkTail(ChainNode node) {
        if (node.after != null) {
            node.removeNode();
        }

        node.after = this.sentinel.after;
        node.before = this.sentinel;
        node.after.before = node;
        node.before.after = node;
    }

    /**
     * Подцепить узел в голову очереди.
     * То же, что {@link #linkHead}.
     */
    public void insertHead(ChainNode node) {
        if (node.after != null) {
            node.removeNode();
        }

        node.after = this.sentinel;
        node.before = this.sentinel.before;
        node.after.before = node;
        node.before.after = node;
    }

    /**
     * То же, что {@link #insertHead}: подцепить в голову.
     */
    public void attachFirst(ChainNode node) {
        if (node.after != null) {
            node.removeNode();
        }

        node.after = this.sentinel;
        node.before = this.sentinel.before;
        node.after.before = node;
        node.before.after = node;
    }

    /**
     * Получить голову очереди (или {@code null} если она пуста), не вытаскивая её.
     * То же, что {@link #getFirst()}/{@link #getHead}.
     */
    public ChainNode peekHead() {
        ChainNode node = this.sentinel.before;
        return node == this.sentinel ? null : node;
    }

    /**
     * Извлечь и убрать голову очереди (или {@code null} если очередь пуста).
     */
    ChainNode pollFirst() {
        ChainNode node = this.sentinel.before;
        if (node == this.sentinel) {
            return null;
        }

        // removeNode runs before the node is returned, so the caller can link the node again at
        // once; takeHead and takeFirst are identical.
        node.removeNode();
        return node;
    }

    /**
     * То же, что {@link #pollFirst()}.
     */
    ChainNode takeHead() {
        ChainNode node = this.sentinel.before;
        if (node == this.sentinel) {
            return null;
        }

        node.removeNode();
        return node;
    }

    public void attachLast(ChainNode node) {
        if (node.after != null) {
            node.removeNode();
        }

        node.after = this.sentinel.after;
        node.before = this.sentinel;
        node.after.before = node;
        node.before.after = node;
    }

    public ChainNode getHead() {
        ChainNode node = this.sentinel.before;
        return node == this.sentinel ? null : node;
    }

    public void appendLast(ChainNode node) {
        if (node.after != null) {
            node.removeNode();
        }

        node.after = this.sentinel.after;
        node.before = this.sentinel;
        node.after.before = node;
        node.before.after = node;
    }

    /**
     * То же, что {@link #pollFirst()}: извлечь и убрать голову очереди.
     */
    ChainNode takeFirst() {
        ChainNode node = this.sentinel.before;
        if (node == this.sentinel) {
            return null;
        }

        node.removeNode();
        return node;
    }

    void drain() {
        while (true) {
            ChainNode node = this.sentinel.before;
            if (node == this.sentinel) {
                return;
            }

            node.removeNode();
        }
    }

    public void insertTail(ChainNode node) {
        if (node.after != null) {
            node.removeNode();
        }

        node.after = this.sentinel.after;
        node.before = this.sentinel;
        node.after.before = node;
        node.before.after = node;
    }

    void clearAll() {
        while (true) {
            ChainNode node = this.sentinel.before;
            if (node == this.sentinel) {
                return;
            }

            node.removeNode();
        }
    }
}
