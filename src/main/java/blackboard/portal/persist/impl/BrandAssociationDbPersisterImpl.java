/*
 * Writes and deletes brand associations through BrandAssociationDbMap. After each write or delete
 * that returns normally, it asks the persistence manager to refresh the loader named
 * BrandAssociationDbLoader. That is the same name the loader puts on its cache keys and its cache
 * filter.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.persist.BrandAssociationDbPersister;

import java.sql.Connection;

public class BrandAssociationDbPersisterImpl extends NewBaseDbPersister<BrandAssociation> implements BrandAssociationDbPersister
{
  public void persist(BrandAssociation target)
    throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(BrandAssociation target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(BrandAssociationDbMap.MAP, target, con);
    // Runs only after doPersist returns normally; if the write throws, no refresh is requested.
    notifyCache();
  }

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(BrandAssociationDbMap.MAP);
    // The parameter name id selects the id mapping, column pk1.
    query.addParameter("id", id);

    super.runQuery(query, con);
    // Requests the same loader refresh as persist, so a deleted row is handled in the same way as
    // a changed one.
    notifyCache();
  }

  private void notifyCache() throws PersistenceException
  {
    this._pm.refreshLoader("BrandAssociationDbLoader");
  }
}
