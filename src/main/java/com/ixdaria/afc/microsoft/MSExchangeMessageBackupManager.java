package com.ixdaria.afc.microsoft;

import java.util.Vector;

import unnamed.StringUtil;

/**
 * Mail of "Microsoft Exchange Mail" sets, reached through the same MAPI session as MAPI sets:
 * each call turns the set's "<escaped user DN>/<folder>/.../<message>" path into the MAPI path
 * "<server>\Mailbox Store\<escaped user DN>\<folder>\...\<message>" and hands it to
 * MAPIExMessageBackupManager.
 */
public class MSExchangeMessageBackupManager {

    private static MSExchangeMessageBackupManager instance = null;

    private final MAPIExMessageBackupManager mapi;

    private MSExchangeMessageBackupManager(MAPIExMessageBackupManager mapi) {
        this.mapi = mapi;
    }

    /**
     * The one manager, made on the first call (nothing here reports to event). Throws
     * UnableToLoadLibrary when the native library is missing and ExchangeNotInstalled when it
     * finds no Exchange.
     */
    public static synchronized MSExchangeMessageBackupManager getInstance(MSExchangeMessageBackupEvent event)
        throws MSExMessageExpt.ExchangeNotInstalled, MSExMessageExpt.UnableToLoadLibrary {
        if (instance == null) {
            try {
                instance = new MSExchangeMessageBackupManager(MAPIExMessageBackupManager.getInstance());
            } catch (UnsatisfiedLinkError e) {
                throw new MSExMessageExpt.UnableToLoadLibrary(MAPIExMessageBackupManager.JNI_LIBRARY + ": " + e.getMessage());
            }
        }
        return instance;
    }

    /** The message at path as the store holds it now, or null when it is not there. */
    public ExMessageNodes.Node getSingleNode(String path) {
        String mapiPath = toMapiPath(path);
        Vector nodes = mapi.list(MAPINodes.getParentPath(mapiPath));
        for (int i = 0; i < nodes.size(); i++) {
            MAPINodes.MAPINode node = (MAPINodes.MAPINode) nodes.elementAt(i);
            if (node instanceof MAPINodes.MAPIMailNode && mapiPath.equals(node.getPath())) {
                MAPINodes.MAPIMailNode mail = (MAPINodes.MAPIMailNode) node;
                return new ExMessageNodes.ExMessageMailNode(path, mail.getEntryID(), mail.getFrom(), mail.getTo(),
                        mail.getSubject(), mail.getReceivedDate(), mail.getSentDate());
            }
        }
        return null;
    }

    /** Puts the message file localFile back into the folder of path, making missing folders. */
    public void restoreMSExchangeMessage(String path, String localFile) {
        mapi.restoreMessage(MAPINodes.getParentPath(toMapiPath(path)), localFile);
    }

    private String toMapiPath(String path) {
        String server = ((MAPINodes.MAPINode) mapi.list("").elementAt(0)).getPath();
        return server + "\\" + MAPIConstants.MAILBOX_STORE + "\\" + StringUtil.replace(StringUtil.trimLeading(path, "/"), "/", "\\");
    }
}
