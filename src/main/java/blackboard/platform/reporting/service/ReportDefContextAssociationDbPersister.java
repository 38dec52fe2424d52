package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportDefContextAssociation;

import java.sql.Connection;

/**
 * Provides an interface for "persisting" (i.e., saving or deleting) 
 * ReportDefContextAssociation objects.
 */

public interface ReportDefContextAssociationDbPersister 
  extends IdentifiableDbPersister<ReportDefContextAssociation>
{
  /**
   * Deletes a ReportDefContextAssociation based on the provided reportDefId
   * and workContextId.  The call is wrapped within a transaction.
   *  
   * @param reportDefId The id of a ReportDef.
   * @param workContextId the id of a WorkContextId.
   * @throws PersistenceException An internal error has occurred.
   */
   public void deleteByDefAndContext(final Id reportDefId, final Id workContextId)
     throws PersistenceException; 
  
   /**
    * Deletes a ReportDefContextAssociation based on the provided reportDefId
    * and workContextId.
    *  
    * @param reportDefId The id of a ReportDef.
    * @param workContextId the id of a WorkContextId.
    * @param db A database connection object.
    * @throws PersistenceException An internal error has occurred.
    */
    public void deleteByDefAndContext(final Id reportDefId, final Id workContextId, Connection db)
      throws PersistenceException;
    
   /**
    * Handle to get the default implementation of 
    * ReportDefContextAssociationDbPersister
    */
    public static final class Default 
    {
      /**
       * Looks the persister up by the interface's fully qualified class name; the mapping must be
       * registered under that exact name.
       */
      public static ReportDefContextAssociationDbPersister getInstance()
        throws PersistenceException 
      {
        // The name-based getPersister returns an untyped persister, so the cast fails with a
        // ClassCastException if the registered class is the wrong type.
        return (ReportDefContextAssociationDbPersister)PersistenceServiceFactory
          .getInstance().getDbPersistenceManager()
          .getPersister(ReportDefContextAssociationDbPersister.class.getName());
      }
    }
}
