package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;
import blackboard.data.ValidationWarning;
import blackboard.platform.dataintegration.mapping.Attribute;
import blackboard.platform.log.Log;
import blackboard.platform.validation.constraints.IsValueSet;

import java.util.List;

/**
 * Operation that links an observer user to an observed user. Both batch uids are locked, marked as
 * dependencies and required for insert. Execution and validation go to the handler.
 */
public class AssociateObserverOperation extends BatchUIDOperation
{

  private AssociateObserverOperationHandler _handler = new AssociateObserverOperationHandler();

  public AssociateObserverOperation()
  {
    super(AssociateObserverOperation.class.getSimpleName());
  }

  /**
   * This is required for observer link and contains the batch uid of the observer
   */
  @Attribute(value = "observerBatchUid",
      locked = true,
      dependency = true,
      requiredForInsert = true,
      bundle = "observer",
      bundleKey = "search.user.label.observer")
  private SettableValue<String> _observerBatchUid = new SettableValue<String>();

  /**
   * An unset observer uid is reported with this message key.
   */
  @IsValueSet(message = "di.error.observer.observerBatchUid.isSet", bundle = "data_integration")
  public SettableValue<String> getObserverBatchUid()
  {
    return _observerBatchUid;
  }

  /**
   * This is required for observer link and contains the batch uid of the user being observed
   */
  @Attribute(value = "userBatchUid",
      locked = true,
      dependency = true,
      requiredForInsert = true,
      bundle = "observer",
      bundleKey = "search.user.observer.label")
  private SettableValue<String> _userBatchUid = new SettableValue<String>();

  /**
   * An unset observed-user uid is reported with this message key.
   */
  @IsValueSet(message = "di.error.observer.userBatchUid.isSet", bundle = "data_integration")
  public SettableValue<String> getUserBatchUid()
  {
    return _userBatchUid;
  }

  /**
   * Row Status is used to determine if row has been disabled
   */
  @Attribute(value = "rowStatus", nullable = false, bundle = "data_integration", bundleKey = "sis.field.row.status")
  private SettableValue<Boolean> _rowStatus = new SettableValue<Boolean>();

  /**
   * Declared non-nullable in its mapping attribute, so a mapped value may not be null.
   */
  public SettableValue<Boolean> getRowStatus()
  {
    return _rowStatus;
  }

  /**
   * Batch uid of the data source the link belongs to
   */
  @Attribute(value = "dataSourceBatchUid",
      requiredForInsert = true,
      bundle = "data_integration",
      bundleKey = "sis.field.data.source")
  private SettableValue<String> _dataSourceBatchUid = new SettableValue<String>();

  /**
   * Overrides the inherited getter so that this annotated field and its IsValueSet constraint
   * apply to the operation.
   */
  @Override
  @IsValueSet(message = "di.error.observer.dsBatchUid.isSet", bundle = "data_integration")
  public SettableValue<String> getDataSourceBatchUid()
  {
    return _dataSourceBatchUid;
  }

  @Override
  public void execute(Log l)
  {
    _handler.handleOperation(this, l);
  }

  @Override
  public List<ValidationWarning> validate()
  {
    return _handler.validateOperation(this);
  }
}
