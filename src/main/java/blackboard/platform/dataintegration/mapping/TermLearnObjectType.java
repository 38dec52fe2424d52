/*
 * Describes the term Learn object type. It reports its type key and a display name read from the
 * data_integration bundle. It returns a new term persist or remove operation on each call, and
 * leaves the support checks to the base class.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.dataintegration.operationdefinition.PersistOperation;
import blackboard.platform.dataintegration.operationdefinition.RemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.TermPersistOperation;
import blackboard.platform.dataintegration.operationdefinition.TermRemoveOperation;
import blackboard.util.BundleUtil;

@PublicAPI
public class TermLearnObjectType extends BaseDataIntegrationLearnObjectType
{
  public static final String TYPE = "blackboard.platform.termLearnObjectType";

  public String getType()
  {
    return TYPE;
  }

  public String getDisplayName()
  {
    return BundleUtil.getMessage("data_integration", "sis.operations.learn.type.term");
  }

  public PersistOperation getNewPersistOperation()
  {
    return new TermPersistOperation();
  }

  public RemoveOperation getNewRemoveOperation()
  {
    return new TermRemoveOperation();
  }
}
