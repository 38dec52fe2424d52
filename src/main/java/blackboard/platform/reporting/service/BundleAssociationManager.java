/*
 * Service contract for loading, saving and deleting bundle associations, by association id or by
 * associated element id. Each load method and save has a short form and a form taking readOnlyCtx
 * and noDelete flags. Of these, only the flagged save carries the @Transaction marker.
 */
package blackboard.platform.reporting.service;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.reporting.BundleAssociation;
import blackboard.platform.reporting.ReportingException;

import java.util.List;

public interface BundleAssociationManager {

  public BundleAssociation loadById(Id bundleAssocId)
        throws ReportingException;

  public BundleAssociation loadById(Id bundleAssocId, boolean readOnlyCtx, boolean noDelete)
      throws ReportingException;

  /**
   * Loads all bundle association records that are associated with a give id.
   * 
   * @param elementId
   * @return
   * @throws ReportingException
   */
  public List<BundleAssociation> loadAllByAssociatedElementId(Id elementId)
        throws ReportingException;

  /**
   * Returns a list, so several associations may share one element id.
   */
  public List<BundleAssociation> loadAllByAssociatedElementId(Id elementId, boolean readOnlyCtx, boolean noDelete)
      throws ReportingException;
  
  public void save(BundleAssociation bundleAssoc)
        throws ReportingException;

  @Transaction
  public void save(BundleAssociation bundleAssoc, boolean readOnlyCtx, boolean noDelete)
      throws ReportingException;

  public void deleteById(Id bundleAssocId)
        throws ReportingException;
}
