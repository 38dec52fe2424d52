/*
 * Each bundle persistence operation first checks an entitlement and then hands the work to the
 * ReportBundleDAO singleton, wrapping any exception from the DAO in a ReportingException. The load
 * methods require the view entitlement, and delete requires the delete entitlement. The
 * entitlement checks sit outside the try blocks, so anything they throw reaches the caller
 * unwrapped.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistUtil;
import blackboard.platform.reporting.ReportBundle;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.ReportingEntitlement;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportBundleManager;

import java.util.List;

public class ReportBundleManagerImpl implements ReportBundleManager
{
  @Override
  public ReportBundle loadById(Id aBundleId)
                                throws ReportingException
  {
    ReportingEntitlement.ViewReportBundles.checkEntitlement();
    
    try
    {
      return ReportBundleDAO.getInstance().loadById(aBundleId);
    }
    catch (Exception exp)
    {
      // Catching Exception means runtime failures from the DAO are wrapped the same way as checked
      // ones.
      throw new ReportingException(exp);
    }
  }

  @Override
  public List<ReportBundle> loadByTypeAndWorkCtxId(ReportType aBundleType,
                                                   Id aWorkCtxId)
                                throws ReportingException
  {
    ReportingEntitlement.ViewReportBundles.checkEntitlement();
    try
    {
      return ReportBundleDAO.getInstance().loadByTypeAndWorkCtxId(aBundleType, aWorkCtxId);
    }
    catch (Exception exp)
    {
      throw new ReportingException(exp);
    }
  }

  @Override
  public List<ReportBundle> loadAvailableForAssociation(AssociationSearch aSearch) throws ReportingException
  {
    ReportingEntitlement.ViewReportBundles.checkEntitlement();
    try
    {
      // Unlike loadByTypeAndWorkCtxId, this matches any of the search's relevant types in one
      // query, scoped to its work context.
      return ReportBundleDAO.getInstance().loadByTypesAndWorkCtxId( aSearch.getRelevantTypes(),
                                                                    aSearch.getWorkCtxId() );
    }
    catch (Exception exp)
    {
      throw new ReportingException(exp);
    }
  }
  
  @Override
  public void save(ReportBundle aBundle)
                   throws ReportingException
  {
    // Which entitlement is needed depends on the bundle's Id: a bundle that will be inserted needs
    // the create entitlement, and an existing one needs the modify entitlement.
    if ( PersistUtil.willRequireInsert(aBundle.getId()) )
    {
      ReportingEntitlement.CreateReportBundles.checkEntitlement();
    }
    else
    {
      ReportingEntitlement.ModifyReportBundles.checkEntitlement();
    }
    
    try
    {
      ReportBundleDAO.getInstance().persist(aBundle);
    }
    catch (Exception exp)
    {
      throw new ReportingException(exp);
    }
  }
  
  @Override
  public void deleteById(Id aBundleId)
                          throws ReportingException
  {
    ReportingEntitlement.DeleteReportBundles.checkEntitlement();
    try
    {
      ReportBundleDAO.getInstance().deleteById(aBundleId);
    }
    catch (Exception exp)
    {
      throw new ReportingException(exp);
    }
  }
}
