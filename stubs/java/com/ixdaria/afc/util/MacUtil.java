package com.ixdaria.afc.util;

/**
 * Stand-in for the Mac file services of the native helper: Finder info and resource forks. The
 * program reaches these only on a Mac (BuildFlags guards every call); here files have no info or
 * fork, and restoring them does nothing.
 */
public class MacUtil {

    public String getFileInfo(String path) {
        return "";
    }

    public String getFileFork(String path) {
        return "";
    }

    public void restoreFileInfo(String path, String info) {
    }

    public void restoreFileFork(String path, String fork) {
    }
}
