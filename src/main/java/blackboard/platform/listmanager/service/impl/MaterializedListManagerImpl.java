/*
 * Service layer for materialized lists. Each method fetches the default MaterializedListDbLoader
 * or MaterializedListDbPersister instance, passes the caller's connection through, and returns its
 * result. Every method except getNumberOfRecipients rethrows PersistenceException as
 * ListManagementException. The implementation holds no fields, so calls share no state beyond the
 * default instances.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.MaterializedListMemberCount;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.listmanager.service.MaterializedListDbLoader;
import blackboard.platform.listmanager.service.MaterializedListDbPersister;
import blackboard.platform.listmanager.service.MaterializedListManager;
import blackboard.platform.listmanager.service.MaterializedListSearch;

import java.sql.Connection;
import java.util.List;

/**
 * Materialized List manager implementation
 */
public class MaterializedListManagerImpl implements MaterializedListManager
{
  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.listmanager.service.MaterializedListManager#loadById
   * (blackboard.persist.Id, java.sql.Connection)
   */
  public MaterializedList loadById(Id id, Connection conn)
  {
    try
    {
      // The loader is looked up on every call rather than cached in a field.
      MaterializedListDbLoader loader = MaterializedListDbLoader.Default.getInstance();
      MaterializedList list = loader.loadById(id, conn);
      return list;
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error loading Materialized List", e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.listmanager.service.MaterializedListManager#deleteById(
   * blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteById(Id id, Connection conn)
  {
    try
    {
      MaterializedListDbPersister persister = MaterializedListDbPersister.Default.getInstance();
      // Deletes without checking dependencies. Callers who must not remove a deployed or answered
      // list need to call checkDependencies first.
      persister.deleteById(id, conn);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error deleting List Definition ID:" + id, e);
    }
  }
  
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.listmanager.service.MaterializedListManager#persist(blackboard
   * .platform.listmanager.MaterializedList, java.sql.Connection)
   */
  public void persist(MaterializedList materializedList, Connection conn)
  {
    try
    {
      MaterializedListDbPersister persister = MaterializedListDbPersister.Default.getInstance();
      // Both persistence and validation failures become ListManagementException with the same
      // message.
      persister.persist(materializedList, conn);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error persisting Materialized List", e);
    }
    catch (ValidationException e)
    {
      throw new ListManagementException("Error persisting Materialized List", e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.listmanager.service.MaterializedListManager#loadByListDefinitionId
   * (blackboard.persist.Id,
   * blackboard.platform.listmanager.service.MaterializedListSearch,
   * java.sql.Connection)
   */
  public List<MaterializedList> loadByListDefinitionId(Id id, MaterializedListSearch search, Connection conn)
  {
    // The shorter overload never loads recipient counts.
    return loadByListDefinitionId(id, search, false, conn);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.listmanager.service.MaterializedListManager#loadByListDefinitionId(blackboard.persist.Id, blackboard.platform.listmanager.service.MaterializedListSearch, boolean, java.sql.Connection)
   */
  public List<MaterializedList> loadByListDefinitionId(Id id, MaterializedListSearch search,
                                                       boolean withRecipientCount, Connection conn)
  {
    try
    {
      MaterializedListDbLoader loader = MaterializedListDbLoader.Default.getInstance();
      // When withRecipientCount is true, the loader's inner join leaves out lists that have no
      // count row.
      return loader.loadByListDefinitionId(id, search, withRecipientCount, conn);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error loading Materialized List", e);
    }
  }
  
  /**
   * 
   * @param listDefinitionId
   * @param name
   * @param withRecipientCount
   * @param conn
   * @return the materialized list with the given name, or null if none exists
   */
  public MaterializedList loadByName(Id listDefinitionId, String name,
                                     boolean withRecipientCount, Connection conn)
  {
    try
    {
      MaterializedListDbLoader loader = MaterializedListDbLoader.Default.getInstance();
      // Returns null when no list has the name, and throws ListManagementException when more than
      // one does.
      return loader.loadByName(listDefinitionId, name, withRecipientCount, conn);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error loading Materialized List", e);
    }
  }

  /* (non-Javadoc)
  * @see blackboard.platform.listmanager.service.MaterializedListManager#checkDependencies(blackboard.persist.Id, java.sql.Connection)
  */
  public MLDependencyType checkDependencies(Id mLId, Connection con)
  { 
    try
    {
      MaterializedListDbLoader loader = MaterializedListDbLoader.Default.getInstance();
      // Returns DEPLOYMENT, RESPONSE or NONE, in that order of precedence.
      return loader.checkDependencies(mLId, con);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error loading Materialized List", e);
    }
  }
  
  /**
   * Unlike the other methods, this one lets PersistenceException reach the caller unwrapped.
   */
  public List<MaterializedListMemberCount> getNumberOfRecipients(List<PkId> mLIdList, boolean withScrubbing,
                                                                 Connection con) throws PersistenceException
  {
    MaterializedListDbLoader loader = MaterializedListDbLoader.Default.getInstance();
    // withScrubbing true gives live counts limited to members with a user; false gives the
    // precomputed counts from the view.
    return loader.getNumberOfRecipients(mLIdList, withScrubbing, con);   
  }
}
