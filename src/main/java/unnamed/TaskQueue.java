package unnamed;

import java.util.LinkedList;

/**
 * The request batches on their way from the request generator to the Dispatcher, first in first
 * out. put waits while the queue is full; take waits for a batch and gives null once the queue is
 * closed and empty.
 */
public abstract class TaskQueue {
    private final LinkedList pending = new LinkedList();
    private boolean closed = false;

    /** Queues a batch; after close, or cancel, the batch is dropped. */
    public synchronized void put(RequestBatch batch) throws InterruptedException {
        while (!closed && isFull(pending.size())) wait();
        if (closed) return;
        pending.add(batch);
        notifyAll();
    }

    /** The next batch, or null when no more will come. */
    public synchronized RequestBatch take() throws InterruptedException {
        while (!closed && pending.isEmpty()) wait();
        if (pending.isEmpty()) return null;
        notifyAll();
        return (RequestBatch) pending.removeFirst();
    }

    /** No more batches will be put: take gives the pending ones, then null. */
    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    /** Drops the pending batches and closes. */
    public synchronized void cancel() {
        pending.clear();
        close();
    }

    /** Whether no more batches may wait with pendingCount waiting. */
    protected abstract boolean isFull(int pendingCount);
}
