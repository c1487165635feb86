/*
 * Caches one Domino and one Notes LotusBackupManager, and each one's data directory, in static
 * fields. Each getter builds its value on the first call and returns it afterwards, so the
 * argument of later calls is ignored.
 */
package unnamed;

import com.ixdaria.afc.lotus.LotusBackupManager;
import com.ixdaria.afc.lotus.LotusExpt;

import java.io.File;

public abstract class LotusManagers
{
	static LotusBackupManager dominoManager = null;
	static LotusBackupManager notesManager = null;
	static String dominoDataDir = null;
	static String notesDataDir = null;

	public static final String DOMINO_NAME = DominoConstants.NAME;
	public static final String NOTES_NAME = NotesConstants.NAME;

	public static final LotusBackupManager getDominoManager(String idPath) throws LotusExpt.InvalidNotesIni
	{
		if (null == dominoManager)
		{
			dominoManager = LotusBackupManager.getDominoManager(idPath);
		}

		return dominoManager;
	}

	public static final LotusBackupManager getNotesManager(String notesIniName) throws LotusExpt.InvalidNotesIni
	{
		if (null == notesManager)
		{
			notesManager = LotusBackupManager.getNotesManager(notesIniName);
		}
		return notesManager;
	}

	public static final String getDominoDataDir(String path) throws LotusExpt.InvalidNotesIni
	{
		if (null == dominoDataDir)
		{
			// Read from the cached manager, so the path given here is used only if that manager
			// does not exist yet.
			dominoDataDir = getDominoManager(path).getDataDir();
			// Only one trailing separator is removed: with separator "/", "/data/" becomes
			// "/data".
			if (dominoDataDir.endsWith(File.separator))
			{
				dominoDataDir = dominoDataDir.substring(0, dominoDataDir.length() - 1);
			}
		}
		return dominoDataDir;
	}

	public static final String getNotesDataDir(String path) throws LotusExpt.InvalidNotesIni
	{
		if (null == notesDataDir)
		{
			notesDataDir = getNotesManager(path).getDataDir();

			if (notesDataDir.endsWith(File.separator))
			{
				notesDataDir = notesDataDir.substring(0, notesDataDir.length() - 1);
			}
		}

		return notesDataDir;
	}
}
