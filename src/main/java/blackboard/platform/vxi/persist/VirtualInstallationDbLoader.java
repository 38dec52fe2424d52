/*
 * Declares the read operations for virtual installation records, loading one by id or all of them,
 * each with and without a caller-supplied Connection; callers reach the implementation through the
 * Default factory built from the interface and TYPE.
 */
package blackboard.platform.vxi.persist;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.util.List;

public interface VirtualInstallationDbLoader extends Loader
{
  /**
   * Name the Default factory is keyed by.
   */
  public static final String TYPE = "VirtualInstallationDbLoader";

  public static final DbLoaderFactory<VirtualInstallationDbLoader> Default =
    DbLoaderFactory.newInstance(VirtualInstallationDbLoader.class, TYPE);

  public VirtualInstallation loadById(Id vInstId) throws KeyNotFoundException, PersistenceException;

  public VirtualInstallation loadById(Id vInstId, Connection c) throws KeyNotFoundException, PersistenceException;
  
  public List<VirtualInstallation> loadAll() throws PersistenceException;

  public List<VirtualInstallation> loadAll(Connection c) throws PersistenceException;
}
