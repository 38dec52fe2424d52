package blackboard.platform.reporting.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.service.impl.ReportDefinitionType;

import java.sql.Connection;

/**
 * Definition type DbPersister interface
 *
 */
public interface ReportDefinitionTypeDbPersister extends IdentifiableDbPersister<ReportDefinitionType>
{
  /**
   * Platform persister TYPE.
   */
  public static final String TYPE="ReportDefinitionTypeDbPersister";

  /**
   * Deletes all types assigned to a given definition.
   * @param defId The id of a report definition.
   * @param db A database connection.
   * @throws KeyNotFoundException If the key is not found.
   * @throws PersistenceException If an error occurs.
   */
  public void deleteAllTypesByResourceDefinition(final Id defId, final Connection db)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Handle to obtain the default implementation of the IdentifiableDbPersister.
   */
  public static final class Default
  {
    /**
     * Resolves the persister under the short TYPE key through the database persistence manager.
     */
    public static ReportDefinitionTypeDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws a ClassCastException if TYPE is mapped to an incompatible class.
      return ((ReportDefinitionTypeDbPersister)pm.getPersister(ReportDefinitionTypeDbPersister.TYPE));
    }
  }
}
