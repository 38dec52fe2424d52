/*
 * Lists, adds and deletes the files of a group's file exchange and decides whether the current
 * user may use it; addFile and deleteFile are marked to run in a transaction.
 */
package blackboard.platform.group.fileexchange;

import blackboard.db.Transaction;
import blackboard.persist.Id;

import java.io.File;
import java.util.Collection;

public abstract interface GroupFileManager
{
  public abstract Collection<GroupFile> getGroupFiles(Id groupId);

  @Transaction
  public abstract void addFile(Id groupId, String givenFileName, File file, String fileName);

  @Transaction
  public abstract boolean deleteFile(Id fileId, Id groupId);

  public abstract boolean canAccessFileExchange(Id groupId);
}
