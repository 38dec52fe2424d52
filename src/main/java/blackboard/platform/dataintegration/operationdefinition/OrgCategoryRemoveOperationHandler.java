/*
 * Removes an organization category identified by its batch uid, and checks such removals.
 * handleOperation loads the category, then picks by the operation's remove type: it either deletes
 * the category by its id or disables it by setting RowStatus to 2 and persisting it.
 * validateOperation adds a warning to the base warnings when that batch uid does not load.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.category.OrganizationCategory;
import blackboard.persist.category.OrganizationCategoryDbLoader;
import blackboard.persist.category.OrganizationCategoryDbPersister;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * The Class OrgCategoryRemoveOperationHandler.
 */
public class OrgCategoryRemoveOperationHandler extends BaseOperationHandler<OrgCategoryRemoveOperation> 
{
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void handleOperation(OrgCategoryRemoveOperation op, Log log) 
  {
    try 
    {
      OrganizationCategory cat = OrganizationCategoryDbLoader.Default.getInstance().loadByBatchUid(op.getBatchUid().get());
      
        // Any remove type other than DELETE, which here can only be DISABLE, takes the else
        // branch.
        if(op.getRemoveType() == RemoveType.DELETE)
        {
            OrganizationCategoryDbPersister.Default.getInstance().deleteById(cat.getId());
            log.logInfo("OrgCategoryRemoveOperation(DELETE) '" + op.getBatchUid().get() + "' processed successfully.");
        }
        else
        {          
            // 2 is the same value OperationHandlerUtil.setRowStatus writes for a false status, so
            // the category row stays in place.
            cat.getBbAttributes().setInteger("RowStatus", 2);
            
            OrganizationCategoryDbPersister.Default.getInstance().persist(cat);
            log.logInfo("OrgCategoryRemoveOperation(DISABLE) '" + op.getBatchUid().get() + "' processed successfully."); 
        }
    }
    catch (Exception e) 
    {
      // A missing category, a failed delete and a failed persist all end here: each is logged and
      // then rethrown unchecked with the batch uid in the message.
      log.logError("An error occurred while processing OrgCategoryRemoveOperation", e);
      throw new OperationHandlerException("An error occurred while processing OrgCategoryRemoveOperation on category '" + op.getBatchUid().get() + "'", e);
    }
  }
  
  /**
   * 
   * {@inheritDoc}
   */
    public List<ValidationWarning> validateOperation(OrgCategoryRemoveOperation op)
    {
      final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");
      List<ValidationWarning> warnings = super.validateOperation(op);

      try
      {
        // Only whether the load succeeds matters; the loaded category is discarded.
        OrganizationCategoryDbLoader.Default.getInstance().loadByBatchUid(op.getBatchUid().get());
      }
      catch (Exception e)
      {
        warnings.add(new DataIntegrationValidationWarning("batchUid", bundle.getString("di.error.org.category.remove.batchuid.invalid"), e));
      }

      return warnings;
    }
}
