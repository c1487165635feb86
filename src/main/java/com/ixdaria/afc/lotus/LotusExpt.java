package com.ixdaria.afc.lotus;

/**
 * The failures of the Lotus Domino and Notes helpers.
 */
public class LotusExpt {

    /**
     * The notes.ini of a Lotus Domino server or Notes client is missing, unreadable or names no
     * data folder.
     */
    public static class InvalidNotesIni extends Exception {

        public InvalidNotesIni(String message) {
            super(message);
        }
    }
}
