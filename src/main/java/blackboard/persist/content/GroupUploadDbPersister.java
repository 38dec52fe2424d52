/*
 * Declares the single database write for a GroupUpload, done on a Connection the caller supplies.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.GroupUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Stores and deletes GroupUpload objects in the database.
 */
public abstract interface GroupUploadDbPersister extends Persister
{
  public static final String TYPE = "GroupUploadDbPersister";

  /**
   * Declares ValidationException as well as PersistenceException, so callers handle both.
   */
  public abstract void persist(GroupUpload groupUpload, Connection con)
    throws PersistenceException, ValidationException;
}

