/*
 * Describes the Learn object type for org associations. It builds its persist and remove
 * operations from the institutional hierarchy package and narrows removal to DELETE, while every
 * persist type is accepted. Because DISABLE is refused, the mapping view labels a None delete
 * setting with delete.only.none for this type.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.PersistType;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveType;
import blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy.OrgAssociationPersistOperation;
import blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy.OrgAssociationRemoveOperation;
import blackboard.util.BundleUtil;

@PublicAPI
public class OrgAssociationLearnObjectType extends BaseDataIntegrationLearnObjectType
{
  public static final String TYPE = "blackboard.platform.orgAssociationLearnObjectType";

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.orgAssociation");
  }

  @Override
  public PersistOperation getNewPersistOperation()
  {
    return new OrgAssociationPersistOperation();
  }

  @Override
  public RemoveOperation getNewRemoveOperation()
  {
    return new OrgAssociationRemoveOperation();
  }

  @Override
  public String getType()
  {
    return TYPE;
  }

  @Override
  public boolean supportsRemoveType(RemoveType removeType)
  {
    // Any remove type other than DELETE, including DISABLE, gives false; this is the answer the
    // view checks when it chooses a delete label.
    return removeType == RemoveType.DELETE;
  }

  @Override
  public boolean supportsPersistType(PersistType persistType)
  {
    // Returns true for every argument, null included, so the view reports both UPDATE and
    // SMART_UPDATE as supported.
    return true;
  }
}
