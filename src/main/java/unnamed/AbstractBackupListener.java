package unnamed;

/**
 * Empty handlers, so subclasses override only the events they care about.
 */
public abstract class AbstractBackupListener
  implements TaskEventListener
{
  public void doError(BackupEvent paramBackupEvent)
  {
  }

  public void doStart(BackupEvent paramBackupEvent)
  {
  }

  public void doFinish(BackupEvent paramBackupEvent)
  {
  }

  public void doPause(BackupEvent paramBackupEvent)
  {
  }

  public void doResume(BackupEvent paramBackupEvent)
  {
  }
}
