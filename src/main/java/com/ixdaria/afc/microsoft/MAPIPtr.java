package com.ixdaria.afc.microsoft;

/**
 * A handle the native MAPI library gave out (session, store). The library makes these itself
 * through the (long) constructor.
 */
public class MAPIPtr {
    private long ref;

    public MAPIPtr(long ref) {
        this.ref = ref;
    }

    /** The native handle, 0 once released. */
    public long getRef() {
        return ref;
    }

    /** Frees the native handle; a second call does nothing. */
    public void release() {
        if (ref != 0L) {
            MAPIExMessageBackupManager.release(ref);
            ref = 0L;
        }
    }
}
