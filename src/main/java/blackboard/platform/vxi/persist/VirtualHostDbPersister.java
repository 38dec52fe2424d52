package blackboard.platform.vxi.persist;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.vxi.data.VirtualHost;

import java.sql.Connection;

/**
 * Write access to virtual host rows. Each operation has one form that opens its own connection and
 * one that runs on the caller's connection, so several calls can share it.
 */
public interface VirtualHostDbPersister extends Persister
{
  /**
   * Name passed to the factory together with the interface class.
   */
  public static final String TYPE = "VirtualHostDbPersister";

  /**
   * Shared instance, created once from the factory during interface initialization.
   */
  public static final DbPersisterFactory<VirtualHostDbPersister> Default =
   DbPersisterFactory.newInstance( VirtualHostDbPersister.class, TYPE);
  

  /**
   * Persists a VirtualHost object.
   * <br>If the virtual host object has a valid id an update will be done
   * <br>Otherwise an insert will be done.
   */
  public void persist(VirtualHost instanceHost) throws ValidationException, PersistenceException;

  /**
   * Persists a VirtualHost object.
   * <br>If the virtual host object has a valid id an update will be done
   * <br>Otherwise an insert will be done.
   */
  public void persist(VirtualHost instanceHost, Connection c) throws ValidationException, PersistenceException;
  	
  /**
   * Delete a virtual host's configuration.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete a virtual host's configuration.
   */
  public void deleteById(Id id, Connection c) throws KeyNotFoundException, PersistenceException;
	
}
