/*
 * Writes PortalBranding objects and deletes them by id, using PortalBrandingDbMap for the column
 * layout. After each write or delete it asks the persistence manager to refresh the branding
 * loader, so the cached results of PortalBrandingDbLoaderImpl no longer return the old data.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.PortalBrandingDbPersister;

import java.sql.Connection;

/**
 * PortalBranding database Persister implementation.
 * 
 */
public class PortalBrandingDbPersisterImpl extends NewBaseDbPersister<PortalBranding> implements PortalBrandingDbPersister
{
  public void persist(PortalBranding target)
         throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(PortalBranding target, Connection con)
         throws ValidationException, PersistenceException
  {
    // The map decides which columns the base persister writes for the target.
    super.doPersist(PortalBrandingDbMap.MAP, target, con);
    
    // Runs only after doPersist returns; if the write throws, the cache is left untouched.
    notifyCache();
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbPersister#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The delete is built from the same map, with the primary key passed under the "id" property
    // name.
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortalBrandingDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
    
    // Deleted rows would otherwise still be returned from the loader's cache by id, host, default
    // or loadAll.
    notifyCache();
  }

  /**
   * Shared by persist and deleteById, so both change paths refresh the same loader.
   */
  private void notifyCache() throws PersistenceException
  {
    // Have the persistence manager refresh the branding loader's cached results.
    _pm.refreshLoader("PortalBrandingDbLoader");
  }
}
