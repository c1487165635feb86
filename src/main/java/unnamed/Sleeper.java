package unnamed;

/**
 * Waits a while.
 */
public class Sleeper {

    /** Waits ms milliseconds. */
    public void sleep(int ms) throws InterruptedException {
        Thread.sleep(ms);
    }
}
