package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportDefContextAssociation;
import blackboard.platform.workctx.WorkContextInfo;

import java.sql.Connection;
import java.util.List;

/**
 * Provides an interface for loading ReportDefContextAssociation objects.
 */

public interface ReportDefContextAssociationDbLoader 
  extends IdentifiableDbLoader<ReportDefContextAssociation>
{
 /**
  * Loads all associations between a specified reportdef id and validContext.
  * @param reportDefId The id of a ReportDef.
  * @param includeChildren Whether or not the children of each context should be included.
  * @return List of association(s).
  * @throws PersistenceException
  */
  public List<WorkContextInfo> loadAssociationsByReportDef(final Id reportDefId,
                                                           boolean includeChildren)
    throws PersistenceException;
  
  /**
   * Loads all associations between a specified reportdef id and validContext.
   * @param reportDefId The id of a ReportDef.
   * @param includeChildren Whether or not the children of each context should be included.
   * @param db A database connection object.
   * @return List of association(s).
   * @throws PersistenceException
   */
   public List<WorkContextInfo> loadAssociationsByReportDef(final Id reportDefId,
                                                            boolean includeChildren, 
                                                            Connection db) 
     throws PersistenceException;
 
   /**
   * Handle to get the default implementation of 
   * ReportDefContextAssociationDbLoader
   */
     public static final class Default
   {    
     /**
      * Unlike the other loaders in this package, this one is looked up by interface class rather
      * than by a TYPE string, so the mapping must be registered under the class.
      */
     public static ReportDefContextAssociationDbLoader getInstance()
     throws PersistenceException
     {
       // The class-based getLoader overload returns the typed loader directly, so no cast is
       // needed here.
       return PersistenceServiceFactory.getInstance().getDbPersistenceManager()
         .getLoader(ReportDefContextAssociationDbLoader.class);
     }
   }
 }
