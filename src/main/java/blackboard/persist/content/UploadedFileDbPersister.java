/*
 * Declares the single database write for an UploadedFile on a caller-supplied Connection.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Stores UploadedFile objects in the database.
 */
public abstract interface UploadedFileDbPersister extends Persister
{
  public static final String TYPE = "UploadedFileDbPersister";

  /**
   * Declares ValidationException as well as PersistenceException, so callers handle both.
   */
  public abstract void persist(UploadedFile file, Connection con)
    throws ValidationException, PersistenceException;
}
