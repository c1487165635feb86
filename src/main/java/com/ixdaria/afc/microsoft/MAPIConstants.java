package com.ixdaria.afc.microsoft;

/**
 * Names shared by the MAPI manager, its node lists and the native library: the store parts of a
 * mail path and the node types of the levels above the mail folders.
 */
public interface MAPIConstants {
    /** Second part of a path below a user's mailbox. */
    String MAILBOX_STORE = "Mailbox Store";
    /** Second part of a path below the public folders. */
    String PUBLIC_FOLDER_STORE = "Public Folder Store";

    String SERVER_TYPE = "SERVER_TYPE";
    String PRIVATE_STORE_TYPE = "PRIVATE_STORE_TYPE";
    String PUBLIC_STORE_TYPE = "PUBLIC_STORE_TYPE";
    String USER_TYPE = "USER_TYPE";
}
