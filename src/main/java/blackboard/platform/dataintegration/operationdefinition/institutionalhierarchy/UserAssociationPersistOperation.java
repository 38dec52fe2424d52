/*
 * Carries the user, node and data source batch uids for creating or updating a user's link to a
 * hierarchy node. Each is held in a SettableValue whose isSet tells the handler whether it was
 * supplied. Execution and validation are forwarded to a handler the operation creates for itself.
 */
package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.data.SettableValue;
import blackboard.data.ValidationWarning;
import blackboard.platform.dataintegration.mapping.Attribute;
import blackboard.platform.dataintegration.operationdefinition.BatchUIDOperation;
import blackboard.platform.log.Log;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.platform.validation.constraints.Length;

import java.util.List;

public class UserAssociationPersistOperation
    extends BatchUIDOperation
{

  private UserAssociationPersistOperationHandler _handler = new UserAssociationPersistOperationHandler();

  /**
   * Create a new persist operation
   */
  public UserAssociationPersistOperation()
  {
    super(UserAssociationPersistOperation.class.getSimpleName());
  }

  /**
   * Fixed after creation and required on insert; the handler enforces the getter's constraints on
   * creates only.
   */
  @Attribute(value = "dataSourceBatchUid", canUpdate = false, requiredForInsert = true, bundle = "data_integration", bundleKey = "sis.field.data.source")
  private SettableValue<String> _dataSourceBatchUid = new SettableValue<String>();

  /**
   * Overrides the base getter to add constraints: the value must be set and at most 256 characters
   * long.
   */
  @Override
  @IsValueSet(message = "di.error.dataSourceId.isSet", bundle = "data_integration")
  @Length(max = 256, message = "di.error.batchUID.length", bundle = "data_integration")
  public SettableValue<String> getDataSourceBatchUid()
  {
    return _dataSourceBatchUid;
  }

  /**
   * Marked as a dependency and non-nullable; the handler enforces its IsValueSet constraint on
   * creates and updates alike.
   */
  @Attribute(value = "userBatchUid", dependency = true, canUpdate = false, nullable = false, requiredForInsert = true, bundle = "institutional_hierarchy", bundleKey = "di.userAssoc.prop.userBatchUid")
  private SettableValue<String> _userBatchUid = new SettableValue<String>();

  @IsValueSet(message = "di.error.userAssoc.userBatchUid.isSet", bundle = "data_integration")
  public SettableValue<String> getUserBatchUid()
  {
    return _userBatchUid;
  }

  /**
   * Same rules as the user batch uid: fixed after creation and required on insert.
   */
  @Attribute(value = "nodeBatchUid", dependency = true, canUpdate = false, nullable = false, requiredForInsert = true, bundle = "institutional_hierarchy", bundleKey = "di.association.prop.nodeBatchUid")
  private SettableValue<String> _nodeBatchUid = new SettableValue<String>();

  @IsValueSet(message = "di.error.association.nodeBatchUid.isSet", bundle = "data_integration")
  public SettableValue<String> getNodeBatchUid()
  {
    return _nodeBatchUid;
  }

  @Override
  public void execute(Log log)
  {
    _handler.handleOperation(this, log);
  }

  @Override
  public List<ValidationWarning> validate()
  {
    return _handler.validateOperation(this);
  }

}
