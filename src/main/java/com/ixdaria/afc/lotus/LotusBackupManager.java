package com.ixdaria.afc.lotus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * A Lotus Domino server or Notes client as its notes.ini describes it: the "Directory=" line of
 * the notes.ini names the data folder that a Lotus backup set backs up.
 */
public class LotusBackupManager {

    private final String dataDir;

    private LotusBackupManager(String dataDir) {
        this.dataDir = dataDir;
    }

    /** The Domino server of the notes.ini at notesIni. */
    public static LotusBackupManager getDominoManager(String notesIni) throws LotusExpt.InvalidNotesIni {
        return new LotusBackupManager(readDataDir(notesIni));
    }

    /** The Notes client of the notes.ini at notesIni. */
    public static LotusBackupManager getNotesManager(String notesIni) throws LotusExpt.InvalidNotesIni {
        return new LotusBackupManager(readDataDir(notesIni));
    }

    /** The data folder, as the notes.ini writes it. */
    public String getDataDir() {
        return dataDir;
    }

    /** The value of the first "Directory=" line (the key in any case). */
    private static String readDataDir(String notesIni) throws LotusExpt.InvalidNotesIni {
        if (notesIni == null || !new File(notesIni).isFile()) {
            throw new LotusExpt.InvalidNotesIni("notes.ini not found: " + notesIni);
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader(notesIni));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.replace("\uFEFF", "").trim();
                    int eq = line.indexOf('=');
                    if (eq > 0 && "Directory".equalsIgnoreCase(line.substring(0, eq).trim())) {
                        String dir = line.substring(eq + 1).trim();
                        if (dir.length() > 0) {
                            return dir;
                        }
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new LotusExpt.InvalidNotesIni("notes.ini cannot be read: " + notesIni + " (" + e.getMessage() + ")");
        }
        throw new LotusExpt.InvalidNotesIni("notes.ini names no data folder (Directory=): " + notesIni);
    }
}
