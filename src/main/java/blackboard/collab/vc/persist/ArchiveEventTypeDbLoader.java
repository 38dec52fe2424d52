/*
 * Declares reads of archive event types, either one by Id or every type, each with an overload
 * that also takes a JDBC Connection.
 */
package blackboard.collab.vc.persist;

import blackboard.collab.vc.data.ArchiveEventType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface ArchiveEventTypeDbLoader
    extends Loader
{

  public static final String TYPE = "ArchiveEventTypeDbLoader";

  public ArchiveEventType loadById(Id eventTypeId)
      throws KeyNotFoundException, PersistenceException;

  public ArchiveEventType loadById(Id eventTypeId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * ArchiveEventDbMap calls the no-connection form to build its table from numeric id to event
   * type.
   */
  public List<ArchiveEventType> loadAll()
      throws KeyNotFoundException, PersistenceException;

  public List<ArchiveEventType> loadAll(Connection connection)
      throws KeyNotFoundException, PersistenceException;
}
