/*
 * Declares one database lookup that returns a course's GroupUpload records on a caller-supplied
 * Connection.
 */
package blackboard.persist.content;

import blackboard.base.BbList;
import blackboard.data.content.GroupUpload;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * Loads GroupUpload objects from the database.
 */
public abstract interface GroupUploadDbLoader extends Loader
{
  public static final String TYPE = "GroupUploadDbLoader";

  /**
   * Result is a BbList; only PersistenceException is declared.
   */
  public abstract BbList<GroupUpload> loadByCourseId(Id courseId, Connection con)
    throws PersistenceException;
}

