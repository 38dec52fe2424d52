/*
 * Saves an UploadedFile through UploadedFileDbMap on the caller's connection; only the connection
 * form of persist is given, and it delegates entirely to the base doPersist.
 */
package blackboard.persist.content.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

/**
 * Stores uploaded files in the files table.
 */
public class UploadedFileDbPersisterImpl extends NewBaseDbPersister<UploadedFile> implements UploadedFileDbPersister
{
  public void persist(UploadedFile file, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(UploadedFileDbMap.MAP, file, con);
  }
}
