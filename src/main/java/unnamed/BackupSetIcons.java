/*
 * Picks the menu icon for a backup set by testing its type text against known type names in turn,
 * falling back to the file icon.
 */
package unnamed;

import javax.swing.ImageIcon;

/** The icon that stands for a backup set of each type in the menus. */
class BackupSetIcons {

    static ImageIcon getIcon(BackupSet backupSet) {
        String type = backupSet.getType();
        if ("System State".equals(type)) return MainFrame.sysStateNodeIcon;
        if (DominoConstants.NAME.equals(type)) return MainFrame.lotusDominoNodeIcon;
        if (NotesConstants.NAME.equals(type)) return MainFrame.lotusNotesNodeIcon;
        if ("Microsoft Exchange Server".equals(type)) return MainFrame.msExchangeNodeIcon;
        // A prefix test, so every type that begins with this text, such as "Microsoft Exchange
        // Mail (MAPI)", gets the mail icon.
        if (type.startsWith("Microsoft Exchange Mail")) return MainFrame.msExchangeMailNodeIcon;
        if ("Microsoft SQL Server".equals(type)) return MainFrame.msSqlNodeIcon;
        if ("MySQL".equals(type)) return MainFrame.mySqlNodeIcon;
        if ("Oracle Database Server".equals(type)) return MainFrame.oracleNodeIcon;
        // Any type not matched above gets the file icon.
        return MainFrame.fileNodeIcon;
    }
}
