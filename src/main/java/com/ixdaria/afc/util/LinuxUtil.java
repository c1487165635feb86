package com.ixdaria.afc.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/** Owner, group and mode of files on Linux, read and set through java.nio.file. */
public class LinuxUtil {
    private static final PosixFilePermission[] bits = {
        PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
        PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
        PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ };

    public int getUID(String path) {
        return attribute(path, "unix:uid");
    }

    public int getGID(String path) {
        return attribute(path, "unix:gid");
    }

    /** The permission bits, such as 0644. */
    public int getMode(String path) {
        return attribute(path, "unix:mode") & 07777;
    }

    /**
     * Sets the permission bits, then the owner and group where they differ; changing those needs
     * the rights to, and a failure is thrown.
     */
    public void setFileModePermission(String path, int uid, int gid, int mode) {
        Path p = Paths.get(path);
        try {
            Set perms = new HashSet();
            for (int i = 0; i < bits.length; i++) {
                if ((mode & (1 << i)) != 0) perms.add(bits[i]);
            }
            Files.setPosixFilePermissions(p, perms);
            if (getUID(path) != uid) Files.setAttribute(p, "unix:uid", Integer.valueOf(uid), LinkOption.NOFOLLOW_LINKS);
            if (getGID(path) != gid) Files.setAttribute(p, "unix:gid", Integer.valueOf(gid), LinkOption.NOFOLLOW_LINKS);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private int attribute(String path, String name) {
        try {
            return ((Integer) Files.getAttribute(Paths.get(path), name, LinkOption.NOFOLLOW_LINKS)).intValue();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
