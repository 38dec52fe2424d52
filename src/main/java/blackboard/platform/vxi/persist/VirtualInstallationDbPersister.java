package blackboard.platform.vxi.persist;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;

/**
 * Write access to virtual installation rows. The forms without a Connection open and release their
 * own. The others run on the caller's connection, so several calls can share it.
 */
public interface VirtualInstallationDbPersister extends Persister
{
  /**
   * Name handed to the factory along with the interface class.
   */
  public static final String TYPE = "VirtualInstallationDbPersister";

  /**
   * Shared instance, created once during interface initialization.
   */
  public static final DbPersisterFactory<VirtualInstallationDbPersister> Default =
   DbPersisterFactory.newInstance( VirtualInstallationDbPersister.class, TYPE);
  

  /**
   * Persists a VirtualInstallation object.
   * <br>If the virtual installation object has a valid id an update will be done
   * <br>Otherwise an insert will be done.
   */
  public void persist(VirtualInstallation vInst) throws ValidationException, PersistenceException;

  /**
   * Persists a VirtualInstallation object.
   * <br>If the virtual installation object has a valid id an update will be done
   * <br>Otherwise an insert will be done.
   */
  public void persist(VirtualInstallation vInst, Connection c) throws ValidationException, PersistenceException;
  	
  /**
   * Delete a virtual installation's configuration.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete a virtual installation's configuration.
   */
  public void deleteById(Id id, Connection c) throws KeyNotFoundException, PersistenceException;
	
}
