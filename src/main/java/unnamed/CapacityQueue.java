package unnamed;

import java.util.LinkedList;

/**
 * A first-in first-out queue of a given capacity, shared between threads: put waits while the
 * queue is full, take waits while it is empty. Once closed, take gives what is left and then null.
 */
public class CapacityQueue {
    private final LinkedList items = new LinkedList();
    private final int capacity;
    private boolean closed = false;

    public CapacityQueue(int capacity) {
        this.capacity = capacity;
    }

    /** Whether the queue holds capacity items. */
    public synchronized boolean isFull() {
        return items.size() >= capacity;
    }

    /** Adds item at the end, first waiting until the queue is not full; once closed it is dropped. */
    public synchronized void put(Object item) throws InterruptedException {
        while (!closed && isFull()) wait();
        if (closed) return;
        items.addLast(item);
        notifyAll();
    }

    /** Removes and returns the first item, first waiting until there is one; null once closed and empty. */
    public synchronized Object take() throws InterruptedException {
        while (!closed && items.isEmpty()) wait();
        if (items.isEmpty()) return null;
        notifyAll();
        return items.removeFirst();
    }

    /** No more items will be put: take gives the ones left, then null. */
    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    /** Drops the items left and closes. */
    public synchronized void cancel() {
        items.clear();
        close();
    }
}
