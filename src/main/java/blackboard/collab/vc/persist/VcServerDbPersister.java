/*
 * Declares saving VcServer records and deleting them by Id, each with an overload that also takes
 * a JDBC Connection.
 */
package blackboard.collab.vc.persist;

import blackboard.collab.vc.data.VcServer;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface VcServerDbPersister
    extends Persister
{

  public void persist(VcServer persistObj) throws ValidationException,
      PersistenceException;

  public void persist(VcServer persistObj, Connection connection) throws ValidationException,
      PersistenceException;

  /**
   * KeyNotFoundException is declared here as well as PersistenceException, so callers must handle
   * both.
   */
  public void deleteById(Id serverId)
      throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id serverId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

}
