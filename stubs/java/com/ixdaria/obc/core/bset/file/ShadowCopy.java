package com.ixdaria.obc.core.bset.file;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.util.ArrayList;

/**
 * Stand-in for the Windows Volume Shadow Copy (VSS) service and its native library, which take
 * point-in-time snapshots of volumes so that open files can be backed up. These machines have no
 * VSS: shadow copies are never supported, no snapshot is created, and every path is read where it
 * is.
 */
public class ShadowCopy {
    /** Whether snapshots can be taken here: never without VSS. */
    public static boolean supported = false;

    public ShadowCopy(BackupSetEvent event) {
    }

    /** Would snapshot each volume ("C:") of volumes; without VSS none is made. */
    public void getVolumeShadowName(ArrayList volumes, boolean debug) {
    }

    public boolean IsSnapShotCreated() {
        return false;
    }

    /** Tells the service the backup no longer needs its snapshots. */
    public void SetBackupfinish(boolean finished) {
    }

    /** The path of the file in its volume's snapshot: with no snapshot, the path itself. */
    public String VolumeToShadowPath(String path) {
        return path;
    }
}
