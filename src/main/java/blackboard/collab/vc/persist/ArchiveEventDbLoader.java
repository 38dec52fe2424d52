/*
 * Declares lookups of archive events by primary id, by an archive together with an event number,
 * or as the full list for one archive. Each lookup comes as a pair, one form also taking a JDBC
 * Connection.
 */
package blackboard.collab.vc.persist;

import blackboard.collab.vc.data.ArchiveEvent;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface ArchiveEventDbLoader
    extends Loader
{

  /**
   * Lookup key string for this loader, in the same role that ArchiveEventTypeDbLoader.TYPE plays
   * when ArchiveEventDbMap calls getLoader.
   */
  public static final String TYPE = "ArchiveEventDbLoader";

  public ArchiveEvent loadById(Id archiveEventId)
      throws KeyNotFoundException, PersistenceException;

  public ArchiveEvent loadById(Id archiveEventId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * The event number is an int matched against the event_id column, not the Id of the event row
   * itself.
   */
  public ArchiveEvent loadByArchiveAndEventId(Id archiveId, int eventId)
      throws KeyNotFoundException, PersistenceException;

  public ArchiveEvent loadByArchiveAndEventId(Id archiveId, int eventId,
      Connection connection)
      throws KeyNotFoundException, PersistenceException;

  public List<ArchiveEvent> loadByArchiveId(Id archiveId)
      throws KeyNotFoundException, PersistenceException;

  public List<ArchiveEvent> loadByArchiveId(Id archiveId, Connection connection)
      throws KeyNotFoundException, PersistenceException;


}
