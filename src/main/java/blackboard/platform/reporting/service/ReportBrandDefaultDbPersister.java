/*
 * Persister contract that saves the default brand record of a work context, optionally on a
 * Connection the caller supplies.
 */
package blackboard.platform.reporting.service;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportBrandDefault;

import java.sql.Connection;

public interface ReportBrandDefaultDbPersister
   extends Persister {

  public void persist(ReportBrandDefault reportBrandDefault)
              throws ValidationException,
                     PersistenceException;
  public void persist(ReportBrandDefault reportBrandDefault, Connection connection)
              throws ValidationException,
                     PersistenceException;

  public final class Default {

    public static ReportBrandDefaultDbPersister getInstance()
           throws PersistenceException {


      // The lookup key is this interface's fully qualified class name as a string, so the
      // persister must be registered under exactly that name for the cast to succeed.
      return (ReportBrandDefaultDbPersister)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister(ReportBrandDefaultDbPersister.class.getName());
    }
  }
}
