package com.ixdaria.afc.util;

import java.io.File;

/**
 * Stand-in for the Windows services of the native helper: registry, ACLs, file attributes and
 * privileges. The program reaches these only on Windows (BuildFlags guards every call); here they
 * keep no state: descriptors read back empty, attributes as 0, and setting them does nothing.
 * Only the file time is set for real.
 */
public class WindowsUtil {

    public void enableRestorePrivilege() {
    }

    public String getSecurityDescriptor(String path) {
        return "";
    }

    public int getFileAttr(String path) {
        return 0;
    }

    public void setSecurityDescriptor(String path, String descriptor) {
    }

    public void setDriveSecurityDescriptor(String path, String descriptor) {
    }

    public void setFileAttrWithSecurityDescriptor(String path, String descriptor, int attributes) {
    }

    public void setLastModified(String path, long time) {
        new File(path).setLastModified(time);
    }

    public void setRegistryString(String key, String value) {
    }
}
