/*
 * Declares reads of VcServer records: one by Id, the online ones, or all of them. Each read has an
 * overload that also takes a JDBC Connection.
 */
package blackboard.collab.vc.persist;

import blackboard.collab.vc.data.VcServer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface VcServerDbLoader
    extends Loader
{

  /**
   * Lookup key string for this loader, in the same role that ArchiveEventTypeDbLoader.TYPE plays
   * when ArchiveEventDbMap calls getLoader.
   */
  public static final String TYPE = "VcServerDbLoader";

  public VcServer loadById(Id serverId)
      throws KeyNotFoundException, PersistenceException;

  public VcServer loadById(Id serverId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  public List<VcServer> loadOnlineServers()
    throws KeyNotFoundException, PersistenceException;

  public List<VcServer> loadOnlineServers(Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public List<VcServer> loadAllServers()
    throws KeyNotFoundException, PersistenceException;

  public List<VcServer> loadAllServers(Connection connection)
    throws KeyNotFoundException, PersistenceException;

}
