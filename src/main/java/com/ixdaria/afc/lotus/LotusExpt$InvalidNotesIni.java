package com.ixdaria.afc.lotus;

/**
 * The notes.ini of a Lotus Domino server or Notes client is missing, unreadable or names no data
 * folder.
 */
public class LotusExpt$InvalidNotesIni extends Exception {

    public LotusExpt$InvalidNotesIni(String message) {
        super(message);
    }
}
