package unnamed;

import javax.swing.ImageIcon;

/** The icon that stands for the source of a backup set of each type in the menus. */
class SourceIcons {

    static ImageIcon getIcon(BackupSet backupSet) {
        String type = backupSet.getType();
        if ("System State".equals(type)) return MainFrame.exSysStateIcon;
        if (type.startsWith("Lotus")) return MainFrame.lotusSourceIcon;
        if ("Microsoft Exchange Server".equals(type)) return MainFrame.msExchangeSourceIcon;
        if (type.startsWith("Microsoft Exchange Mail")) return MainFrame.msExchangeSourceAltIcon;
        if ("Microsoft SQL Server".equals(type) || "MySQL".equals(type)) return MainFrame.dbSourceIcon;
        if ("Oracle Database Server".equals(type)) return MainFrame.tablespaceIcon;
        return MainFrame.sourceNodeIcon;
    }
}
