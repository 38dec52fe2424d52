/*
 * Declares the single database write for a CourseUpload, done on a Connection the caller supplies.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.CourseUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Stores and deletes CourseUpload objects in the database.
 */
public abstract interface CourseUploadDbPersister extends Persister
{
  public static final String TYPE = "CourseUploadDbPersister";

  /**
   * May fail with ValidationException as well as PersistenceException, so callers handle both.
   */
  public abstract void persist(CourseUpload courseUpload, Connection con)
    throws PersistenceException, ValidationException;
}

