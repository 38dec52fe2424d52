/*
 * Declares the write operations for BrandAssociation records: saving one, or deleting one by its
 * Id. Default.getInstance looks up the implementation registered under TYPE in the database
 * persistence manager and casts it. Each operation also has a form that takes a caller-supplied
 * Connection.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.BrandAssociation;

import java.sql.Connection;

public interface BrandAssociationDbPersister extends Persister
{
  public static final String TYPE = "BrandAssociationDbPersister";

  public static final class Default
  {
    public static BrandAssociationDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if whatever is registered under TYPE is not a
      // BrandAssociationDbPersister.
      return (BrandAssociationDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(BrandAssociation target) throws ValidationException, PersistenceException;
  public void persist(BrandAssociation target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
