/*
 * Declares the read operations for virtual host records: by id, by host name, all of them, or all
 * belonging to one virtual installation. Each lookup comes in two forms, one taking a caller's
 * Connection and one without. Implementations are obtained through the Default factory keyed by
 * TYPE.
 */
package blackboard.platform.vxi.persist;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.vxi.data.VirtualHost;

import java.sql.Connection;
import java.util.List;

public interface VirtualHostDbLoader extends Loader
{
  /**
   * Key under which the Default factory registers and looks up the implementation.
   */
  public static final String TYPE = "VirtualHostDbLoader";

  public static final DbLoaderFactory<VirtualHostDbLoader> Default =
    DbLoaderFactory.newInstance(VirtualHostDbLoader.class, TYPE);
  
  public VirtualHost loadById(Id instHostId) throws KeyNotFoundException, PersistenceException;
  
  public VirtualHost loadById(Id instHostId, Connection c) throws KeyNotFoundException, PersistenceException;
 
  public VirtualHost loadByHostname(String hostname) throws KeyNotFoundException, PersistenceException;
  
  public VirtualHost loadByHostname(String hostname, Connection c) throws KeyNotFoundException, PersistenceException;
  
  public List<VirtualHost> loadAll() throws PersistenceException;
  
  public List<VirtualHost> loadAll(Connection c) throws PersistenceException;

  public List<VirtualHost> loadAllByVirtualInstallationId(Id vInstId, Connection c) throws PersistenceException;

  public List<VirtualHost> loadAllByVirtualInstallationId(Id vInstId) throws PersistenceException;
}
