package unnamed;

import java.util.LinkedList;

/**
 * A first-in first-out queue of a fixed capacity, shared between threads: put waits while the
 * queue is full, take waits while it is empty.
 */
public class CapacityQueue {
    private final LinkedList items = new LinkedList();
    private final int capacity;

    public CapacityQueue(int capacity) {
        this.capacity = capacity;
    }

    /** Whether the queue holds capacity items. */
    public synchronized boolean isFull() {
        return items.size() >= capacity;
    }

    public synchronized int size() {
        return items.size();
    }

    /** Adds item at the end, first waiting until the queue is not full. */
    public synchronized void put(Object item) throws InterruptedException {
        while (isFull()) wait();
        items.addLast(item);
        notifyAll();
    }

    /** Removes and returns the first item, first waiting until there is one. */
    public synchronized Object take() throws InterruptedException {
        while (items.isEmpty()) wait();
        Object item = items.removeFirst();
        notifyAll();
        return item;
    }
}
