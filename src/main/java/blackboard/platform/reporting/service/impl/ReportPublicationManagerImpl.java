/*
 * Service layer for report publications that delegates reads to the default publication loader and
 * writes to the default publication persister. Writes convert any exception into a
 * ReportingException, while reads pass the persistence exceptions through unchanged. Removal runs
 * inside a DatabaseTransaction handed to the connection manager of the database persistence
 * container.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportPublication;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportPublicationDbLoader;
import blackboard.platform.reporting.service.ReportPublicationDbPersister;
import blackboard.platform.reporting.service.ReportPublicationManager;

import java.sql.Connection;
import java.util.List;

/**
* Manager implementation for loading/persisting report publications.
*
*/
public class ReportPublicationManagerImpl implements ReportPublicationManager
{


  /**
   * {@inheritDoc}
   */
  public ReportPublication loadById(Id reportPublicationId)
    throws KeyNotFoundException, PersistenceException
  {
    return ReportPublicationDbLoader.Default.getInstance().
        loadById(reportPublicationId);
  }

  /**
   * {@inheritDoc}
   */
  public List<ReportPublication> loadByReportId(Id reportId)
    throws KeyNotFoundException, PersistenceException
  {
    return ReportPublicationDbLoader.Default.getInstance().loadByReportId(reportId);
  }

  /**
   * {@inheritDoc}
   */
  public void removeReportPublications(final List<Id> publicationIds)
    throws ReportingException
  {
    try
    {
      DatabaseTransaction transaction = new DatabaseTransaction(
        "ReportPublicationManagerImpl.removeReportPublications")
      {
        public void run(Connection connection) throws PersistenceException
        {
          // Ids are deleted in list order inside the transaction's run method; an empty list
          // deletes nothing.
          for (Id id : publicationIds)
          {
            ReportPublicationDbPersister.Default.getInstance().deleteById(id);
          }
        }
      };
      // The deletes run only when the transaction is passed to performTransaction here.
      getConnectionManager().performTransaction(transaction);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void save(ReportPublication reportPublication)
    throws ReportingException
  {
    try
    {
      ReportPublicationDbPersister.Default.getInstance().persist(reportPublication);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  private BbPersistenceManager getBbPm()
  {
    return PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  private ConnectionManager getConnectionManager()
  {
    // Walks from the persistence service's database manager to its container, which is cast to
    // DatabaseContainer, to reach the database's connection manager.
    return ((DatabaseContainer) getBbPm().getContainer()).getBbDatabase().getConnectionManager();
  }
}
