/*
 * Specializes BackupSetDialog for a database backup set: the constructor sets the dialog title and
 * the static message texts shared through BackupSetDialog, createDefaultBackupSet fills in a new
 * set's defaults, and the two panel getters build their panels on first use.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;

public class BaseBackupSetDialog extends BackupSetDialog
{
	public BaseBackupSetDialog(Frame frame)
	{
		super(frame);
		setTitle(UIRes.messages.getMessage("T_ADD", UIRes.messages.getMessage("SPACE_F", UIRes.messages.getMessage("C_NEW_EXCHANGEBSET"))));
		// These are static fields of BackupSetDialog, so the texts set here apply to every dialog
		// that reads them afterwards.
		BackupSetDialog.newBackupSetMessage = UIRes.messages.getMessage("M_INF_NEW_BSET2", UIRes.messages.getMessage("V_DATABASE"));
		BackupSetDialog.sourceErrorMessage = UIRes.messages.getMessage("M_ERR_SOURCE", UIRes.messages.getMessage("V_DATABASE"));
	}
	
	protected final void createDefaultBackupSet()
	{
		try
		{
			AppContext ctx = BrandResources.getContext();
			backupSet = new BackupSet(ctx);
		}
		catch (Exception ex)
		{
			// If the context or the BackupSet constructor throws, the method returns and backupSet
			// keeps whatever value it had.
			return;
		}

		backupSet.setProductName("Microsoft Exchange Server");
		backupSet.setBackupDirectory("C:\\Backup\\MSExchange");		
		backupSet.setEncryptionMode("N"); 
		backupSet.setId(Long.toString(System.currentTimeMillis()));
		String defaultExchangeBSetName = "MSExchange" + UIRes.messages.getMessage("V_BSet") + "-";
		int i;
		// Find the first unused numbered name.
		for (i = 1; backupSetNames.contains(defaultExchangeBSetName + Integer.toString(i)); i++);

		// The loop above stops at the first free number; with suffixes -1 and -2 taken, the name
		// ends in -3.
		backupSet.setName(defaultExchangeBSetName + Integer.toString(i));

		backupSet.setDataFilter(new DataFilter());
		// 131072 bytes is 128 × 1024.
		backupSet.setChunkSize(131072L);

		ArrayList schedules = backupSet.getSchedules();
		String name = UIRes.messages.getMessage("N_Schedule", UIRes.messages.getMessage("V_DATABASE"));
		schedules.add(new LotusScheduleItem(Long.toString(System.currentTimeMillis()), name, false, false, false, false, false, true, false, "21", "0", "-1", "DATABASE"));

		name = UIRes.messages.getMessage("N_Schedule", UIRes.messages.getMessage("TYPE_BACKUP_MSEXCHANGE_INCREMENTAL"));
		// Its id is one more than the clock value, so the two schedules get different ids even
		// within the same millisecond.
		schedules.add(new LotusScheduleItem(Long.toString(System.currentTimeMillis() + 1), name, false, true, true, true, true, false, false, "21", "0", "-1", "LOG"));

		backupSet.setScheduled(true);
		backupSet.setOverwrite(false);
		backupSet.setThreadCount(1);
		backupSet.setPriority(0);
		backupSet.setVerify(false);
		backupSet.setPreserveAttributes(true);
		backupSet.setActive(true);
		backupSet.setBackupType("I");
	}
	
	protected final Component getSettingsPanel()
	{
		if (settingsPanel == null) 
		{
			// Built from backupSet as it is at the first call and reused afterwards.
			settingsPanel = new SettingsPanel(backupSet);
		}
		
		return settingsPanel;
	}

	protected final Component getFilterPanel()
	{
		if (filterPanel == null)
		{
			filterPanel = new DestinationPanel(backupSet);
		}
		
		return filterPanel;
	}
}
