/*
 * Persister contract that saves and deletes report brands, each operation with a variant that runs
 * on a caller-supplied Connection. Default.getInstance asks the database persistence manager for
 * the persister under the TYPE key and casts it.
 */
package blackboard.platform.reporting.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportBrand;

import java.sql.Connection;

public interface ReportBrandDbPersister
  extends Persister {

  /**
   * Interface fields are implicitly public static final, so this is a constant lookup key like
   * ReportBrandDbLoader.TYPE and must match the persister's registered name.
   */
  public final String TYPE = "ReportBrandDbPersister";

  public void persist(ReportBrand reportBrand)
              throws ValidationException,
                     PersistenceException;
  public void persist(ReportBrand reportBrand, Connection connection)
              throws ValidationException,
                     PersistenceException;

  /**
   * Declares KeyNotFoundException for an id with no stored brand.
   */
  public void deleteById(Id reportBrand)
              throws KeyNotFoundException,
                     PersistenceException;
  public void deleteById(Id reportBrand, Connection connection)
              throws KeyNotFoundException,
                     PersistenceException;
  
  public final class Default {

    public static ReportBrandDbPersister getInstance()
           throws PersistenceException {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ReportBrandDbPersister)pm.getPersister(ReportBrandDbPersister.TYPE);
    }
  }
}
