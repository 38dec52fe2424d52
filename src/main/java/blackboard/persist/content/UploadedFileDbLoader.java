/*
 * Declares one database lookup of an UploadedFile by id on a caller-supplied Connection.
 */
package blackboard.persist.content;

import blackboard.data.content.UploadedFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * Loads UploadedFile objects from the database.
 */
public abstract interface UploadedFileDbLoader extends Loader
{
  /**
   * Key string naming this loader type.
   */
  public static final String TYPE = "UploadedFileDbLoader";

  /**
   * Declares KeyNotFoundException alongside PersistenceException.
   */
  public abstract UploadedFile loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;
}
