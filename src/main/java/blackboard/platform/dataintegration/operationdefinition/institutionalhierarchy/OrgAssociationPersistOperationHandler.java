/*
 * Creates or updates the link between an organization and a hierarchy node from a data-integration
 * persist operation, and checks such operations before they run. handleOperation resolves the
 * organization and node ids from their batch uids and reads any stored association batch uid. It
 * then resolves the data source through the inherited setDataSourceId and hands off to
 * processOrgAssociation, which picks insert or update by scanning the organization's current nodes
 * in isUpdate. validateOperation reuses the same id lookups but turns missing objects into
 * warnings, and enforceConstraintViolation decides which constraint failures count outside a
 * create.
 */
package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.data.ValidationWarning;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.dataintegration.operationdefinition.OperationHandlerException;
import blackboard.platform.dataintegration.operationdefinition.OperationHandlerUtil;
import blackboard.platform.dataintegration.operationdefinition.PersistType;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationBean;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx;
import blackboard.platform.institutionalhierarchy.service.NodeManager;
import blackboard.platform.institutionalhierarchy.service.NodeManagerExFactory;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.institutionalhierarchy.service.ObjectType;
import blackboard.platform.log.Log;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.util.BundleUtil;
import blackboard.util.StringUtil;

import java.util.List;

public class OrgAssociationPersistOperationHandler
    extends AssociationPersistOperationHandler<OrgAssociationPersistOperation>
{

  /**
   * These managers are fetched once per handler instance; the static methods below fetch their own
   * association manager because they cannot reach instance fields.
   */
  private NodeAssociationManagerEx _assocManager = NodeManagerExFactory.getAssociationManagerEx();
  private NodeManager _nodeManager = NodeManagerFactory.getHierarchyManager();

  /**
   * Every association call in this class is limited to organizations through this type.
   */
  private static final ObjectType O_TYPE = ObjectType.Organization;

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleOperation(OrgAssociationPersistOperation op, Log log)
  {
    String batchUid = null;

    try
    {
      // Both lookups return null instead of throwing when a batch uid matches nothing.
      Id orgId = getOrgId(op);
      Id nodeId = getNodeId(op);
      // Reading the stored batch uid first lets an existing association keep its identifier, which
      // the finally block copies back onto the operation.
      batchUid = _assocManager.loadAssociationBatchUID(orgId, O_TYPE, nodeId);
      
      Id dsId = setDataSourceId(batchUid, op);
      // An unset primary indicator is passed as null, so an update leaves the primary flag alone.
      processOrgAssociation(orgId, nodeId, dsId, op.getBatchUid().get(), op.getPrimaryInd().isSet() ? op.getPrimaryInd().get() : null);

      log.logInfo("OrgAssociation '" + op.getOrgBatchUid().get() + "' with node '" + op.getNodeBatchUid().get() + "' was processed successfully.");
    }
    catch (IllegalStateException e)
    {
      log.logWarning(e.getMessage());
      throw new OperationHandlerException("CoursePersistOperation failed.", e);
    }
    catch (OperationHandlerException e)
    {
      // Rethrown as is, so it is not logged again or wrapped under the generic message that the
      // Exception catch below would give it.
      throw e;
    }
    catch (Exception e)
    {
      String msg = "An error occurred while processing OrgAssociationPersistOperation";
      log.logError(msg, e);
      throw new OperationHandlerException(msg, e);
    }
    finally
    {
      // Update the operation's BatchUid with the stored association batch uid
      if (StringUtil.notEmpty(batchUid))
      {
        // Runs even when processing failed, and only for a non-empty stored uid, so the operation
        // then carries the uid already held for this pairing rather than the one supplied.
        op.getBatchUid().set(batchUid);
      }
    }
  }

  /**
   * Takes in the object and node ids, batch uid, and primary node indicator. This method determines
   * if it is a insert/update and does the respective action.
   * 
   * @param orgId
   * @param nodeId
   * @param dataSrcId
   * @param associationBatchUid
   * @param isPrimary
   * @throws OperationHandlerException
   */
  public static void processOrgAssociation(Id orgId, Id nodeId, Id dataSrcId, String associationBatchUid,
      Boolean isPrimary) throws OperationHandlerException
  {
    try
    {
      NodeAssociationManagerEx assocManager = NodeManagerExFactory.getAssociationManagerEx();
      // Insert when the node is not yet among the organization's associated nodes; otherwise
      // update.
      if (!isUpdate(orgId, nodeId))
      {
        // Validate the batch uid
        if (StringUtil.isEmpty(associationBatchUid))
        {
          // Only inserts need a batch uid, because updates find the association by organization
          // and node ids.
          throw new OperationHandlerException("Valid Batch Uid must be specified for new association");
        }

        assocManager.associateToNodeForSIS(orgId, O_TYPE, nodeId, dataSrcId, associationBatchUid, isPrimary);
      }
      else
      {
        if (null != isPrimary)
        {
          Id primaryNodeId = assocManager.loadPrimaryNodeId(orgId, O_TYPE);
          // The XOR is true only when the requested flag differs from the current state, so
          // redundant updates are skipped: isPrimary true on a node that is already primary gives
          // true ^ true = false and nothing changes, while isPrimary false on that node gives
          // false ^ true = true and the flag is cleared.
          if (isPrimary ^ nodeId.equals(primaryNodeId))
          {
            assocManager.updateAssociationForSIS(orgId, O_TYPE, nodeId, dataSrcId, isPrimary);
          }
        }
        // The data source key is rewritten on every update, whether or not the primary flag
        // changed.
        assocManager.updateAssociationDataSourceKey(O_TYPE, orgId, nodeId, dataSrcId);
      }
    }
    catch (OperationHandlerException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Any other failure, checked or runtime, is wrapped with its message and cause kept.
      throw new OperationHandlerException(e.getMessage(), e);
    }
  }

  /**
   * Determines if the association exists 
   * 
   * @param orgId
   * @param nodeId
   * @return
   * @throws PersistenceException
   */
  private static boolean isUpdate(Id orgId, Id nodeId) throws PersistenceException
  {
    NodeAssociationManagerEx assocManager = NodeManagerExFactory.getAssociationManagerEx();
    // Linear scan over every node the organization belongs to, compared with Id.equals; an empty
    // list means insert.
    List<Node> associatedNodes = assocManager.loadAssociatedNodes(orgId, O_TYPE);
    for (Node node : associatedNodes)
    {
      if (node.getNodeId().equals(nodeId))
        return true;
    }

    return false;
  }

  @Override
  public List<ValidationWarning> validateOperation(OrgAssociationPersistOperation op)
  {
    // Warnings from the base class come first; each check below only appends, so one operation can
    // collect several warnings.
    List<ValidationWarning> warnings = super.validateOperation(op);
    if (op.getDataSourceBatchUid().isSet() && !OperationHandlerUtil.isValidDataSourceBatchUid(op.getDataSourceBatchUid().get()))
    {
      warnings.add(new ValidationWarning("dataSourceBatchUid", BundleUtil.getMessage("data_integration", "di.error.dataSourceId.invalid")));
    }

    try
    {
      Id orgId = null;
      // The organization and node lookups run only when their batch uids are set; unset values are
      // left to the IsValueSet constraints.
      if (op.getOrgBatchUid().isSet())
      {
        orgId = getOrgId(op);
        if (null == orgId)
        {
          warnings.add(new ValidationWarning("orgBatchUid", BundleUtil.getMessage("data_integration", "di.error.orgAssoc.orgBatchUid.invalid")));
        }
      }

      Id nodeId = null;
      if (op.getNodeBatchUid().isSet())
      {
        nodeId = getNodeId(op);
        if (null == nodeId)
        {
          warnings
              .add(new ValidationWarning("nodeBatchUid", BundleUtil.getMessage("data_integration",
                  "di.error.association.nodeBatchUid.invalid")));
        }
      }

      if (_nodeManager.isRootNode(nodeId))
      {
        warnings.add(new ValidationWarning("nodeBatchUid", BundleUtil.getMessage("data_integration",
            "di.error.orgAssoc.associate.rootNode")));
      }
      
      // For an update addressed by its own batch uid, the stored association must link exactly
      // this node and organization. A missing record or a mismatch in either id gives one warning.
      // The check is skipped when either id failed to resolve, since that already produced a
      // warning.
      if(op.getPersistType() == PersistType.UPDATE && op.getBatchUid().isSet() && null != orgId && null != nodeId)
      {
        NodeAssociationBean bean = _assocManager.loadAssociationByBatchUID(op.getBatchUid().get(), O_TYPE);
        if(null == bean || !bean.getNodeId().equals(nodeId) || !bean.getObjectId().equals(orgId))
        {
          warnings.add(new ValidationWarning(BundleUtil.getMessage("data_integration", "di.error.orgAssoc.update.association.notFound")));
        }
      }
    }
    catch (PersistenceException e)
    {
      // A persistence failure during validation stops it instead of producing a warning.
      throw new OperationHandlerException("Error loading organization or node to validate OrgAssociationOperation.");
    }

    return warnings;
  }

  /**
   * Loads the organization by its batch uid.
   * 
   * @param op
   * @return the organization id, or null if not found
   * @throws PersistenceException
   */
  @SuppressWarnings("deprecation")
  private Id getOrgId(OrgAssociationPersistOperation op) throws PersistenceException
  {
    try
    {
      // Organizations are stored as courses, so the course loader resolves the batch uid; only
      // KeyNotFoundException maps to null, and other persistence errors go to the caller.
      Course org = CourseDbLoader.Default.getInstance().loadByBatchUid(op.getOrgBatchUid().get());
      return org.getId();
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Loads the node by its batch uid.
   * 
   * @param op
   * @return the node id, or null if not found
   * @throws PersistenceException
   */
  private Id getNodeId(OrgAssociationPersistOperation op) throws PersistenceException
  {
    try
    {
      // Only KeyNotFoundException becomes null; other persistence errors go to the caller.
      Node node = _nodeManager.loadNodeByBatchUid(op.getNodeBatchUid().get());
      return node.getNodeId();
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Enforce the validation rules
   */
  @Override
  protected boolean enforceConstraintViolation(ConstraintViolation cv)
  {
    OrgAssociationPersistOperation cpo = (OrgAssociationPersistOperation) cv.getTarget();
    // On a create every constraint violation is enforced. Otherwise only IsValueSet violations
    // count, and never the one on dataSourceBatchUid. For example, an update missing nodeBatchUid
    // is rejected, while an update with no data source, or one that breaks a length limit, passes.
    if (cpo.getPersistType() != PersistType.CREATE)
    {
      if (!(cv.getConstraint() instanceof IsValueSet) || "dataSourceBatchUid".equals(cv.getPropertyName()))
        return false;
    }

    return true;
  }

}
