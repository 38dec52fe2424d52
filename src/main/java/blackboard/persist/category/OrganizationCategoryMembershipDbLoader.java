/*
 * Declares the read operations for organization category memberships: single lookups by membership
 * id, by the id pair that loadByCourseAndCategory takes, or by batch uid, and a list lookup by
 * organization id. Callers get an implementation only through Default.getInstance, which asks the
 * database persistence manager for the loader registered under TYPE.
 */
package blackboard.persist.category;

import blackboard.data.category.OrganizationCategoryMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

public interface OrganizationCategoryMembershipDbLoader extends Loader
{
  /**
   * An unique type identifier for the DbLoader.
   */
  final static String TYPE = "OrganizationCategoryMembershipDbLoader";

    public OrganizationCategoryMembership loadById(Id m)
      throws KeyNotFoundException, PersistenceException;

    public List<OrganizationCategoryMembership> loadByOrganizationId(Id id) throws KeyNotFoundException, PersistenceException;
    
    public OrganizationCategoryMembership loadByCourseAndCategory(Id courseId, Id categoryId) throws KeyNotFoundException, PersistenceException;

  public OrganizationCategoryMembership loadByBatchUID(String batchUid)
    throws KeyNotFoundException, PersistenceException;

    public final static class Default
    {
      
      /**
       * Retrieves an instance of OrganizationCategoryMembershipDbLoader
       * @return the default OrganizationCategoryMembershipDbLoader
       * @throws PersistenceException
       */
      public static OrganizationCategoryMembershipDbLoader getInstance() throws PersistenceException
      {
        BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        // The cast depends on the manager having registered an
        // OrganizationCategoryMembershipDbLoader under TYPE; any other registered type fails here
        // with a ClassCastException.
        return (OrganizationCategoryMembershipDbLoader)pm.getLoader(OrganizationCategoryMembershipDbLoader.TYPE);
      }
    }
}
