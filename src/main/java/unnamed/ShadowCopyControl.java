package unnamed;

/**
 * The shadow copy state a backup's file lists are kept under. prepare is called once the
 * shadow copy marker is taken, just before the snapshots of a run are made.
 */
public class ShadowCopyControl {

    /** Gets ready for the snapshots of a run: with the ShadowCopy stand-in there is nothing to do. */
    public static void prepare() {
    }
}
