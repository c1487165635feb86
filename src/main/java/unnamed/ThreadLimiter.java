package unnamed;

/**
 * A TaskQueue that holds at most a given number of batches, so that the request generator runs no
 * further ahead of the Dispatcher than that.
 */
public class ThreadLimiter extends TaskQueue {

    public ThreadLimiter(int limit) {
        super(limit);
    }
}
