/*
 * Implements TaskEventListener with empty error, start, finish, pause and resume handlers, so a
 * subclass overrides only the backup events it needs.
 */
package unnamed;

public abstract class AbstractBackupListener
  implements TaskEventListener
{
  public void doError(BackupEvent event)
  {
  }

  public void doStart(BackupEvent event)
  {
  }

  public void doFinish(BackupEvent event)
  {
  }

  public void doPause(BackupEvent event)
  {
  }

  public void doResume(BackupEvent event)
  {
  }
}
