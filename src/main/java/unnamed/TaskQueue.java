package unnamed;

/**
 * The request batches on their way from the request generator to the Dispatcher, first in first
 * out.
 */
public abstract class TaskQueue extends CapacityQueue {

    protected TaskQueue(int capacity) {
        super(capacity);
    }
}
