/*
 * Holds the values of one request to link a category to a course or organization, and passes both
 * execution and validation to its own AssociateCategoryPersistOperationHandler. Each field is a
 * SettableValue, so the handler can use isSet to tell whether a value was supplied before acting
 * on it. The service type is COURSE unless changed, and it picks which kind of membership the
 * handler loads, builds and saves. Calling execute does not run validate, so the caller decides
 * whether and when validation happens.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;
import blackboard.data.ValidationWarning;
import blackboard.platform.dataintegration.mapping.Attribute;
import blackboard.platform.log.Log;
import blackboard.platform.validation.constraints.IsValueSet;

import java.util.List;

public class AssociateCategoryPersistOperation extends BatchUIDOperation
{
  public AssociateCategoryPersistOperation()
  {
    super(AssociateCategoryPersistOperation.class.getSimpleName());
  }

  private AssociateCategoryPersistOperationHandler _handler = new AssociateCategoryPersistOperationHandler();

  /**
   * Defaults to COURSE; the handler treats every other value, null included, as an organization
   * category.
   */
  private ServiceType _serviceType = ServiceType.COURSE;

  public ServiceType getServiceType()
  {
    return _serviceType;
  }

  public void setServiceType(ServiceType serviceType)
  {
    _serviceType = serviceType;
  }

  @Attribute(value = "courseBatchUid",
      locked = true,
      requiredForInsert = true,
      nullable = false,
      bundle = "data_integration",
      bundleKey = "sis.field.course.batchuid")
  private SettableValue<String> _courseBatchUid = new SettableValue<String>();

  /**
   * Its IsValueSet check is one of two that the handler's enforceConstraintViolation still
   * enforces when the persist type is not CREATE.
   */
  @IsValueSet(message="di.error.associateCat.courseBatchUid.isSet", bundle = "data_integration")
  public SettableValue<String> getCourseBatchUid()
  {
    return _courseBatchUid;
  }

  @Attribute(value = "categoryBatchUid",
      locked = true,
      requiredForInsert = true,
      nullable = false,
      bundle = "data_integration",
      bundleKey = "sis.field.category.batchuid")
  private SettableValue<String> _categoryBatchUid = new SettableValue<String>();

  /**
   * Like the course uid, this IsValueSet check stays enforced for UPDATE and SMART_UPDATE as well
   * as CREATE.
   */
  @IsValueSet(message="di.error.associateCat.catBatchUid.isSet", bundle = "data_integration")
  public SettableValue<String> getCategoryBatchUid()
  {
    return _categoryBatchUid;
  }

  @Attribute(value = "dataSourceBatchUid",
      requiredForInsert = true,
      bundle = "data_integration",
      bundleKey = "sis.field.data.source")
  private SettableValue<String> _dataSourceBatchUid = new SettableValue<String>();

  /**
   * Overrides the base getter so the data source uid is backed by this field and checked by
   * IsValueSet; the handler checks that the data source exists only when this value is set.
   */
  @Override
  @IsValueSet(message = "di.error.associateCat.datasourceBatchUid.isSet", bundle = "data_integration")
  public SettableValue<String> getDataSourceBatchUid()
  {
    return _dataSourceBatchUid;
  }

  @Attribute(value = "rowStatus", nullable = false, bundle = "data_integration", bundleKey = "sis.field.row.status")
  private SettableValue<Boolean> _rowStatus = new SettableValue<Boolean>();

  public SettableValue<Boolean> getRowStatus()
  {
    return _rowStatus;
  }

  @Attribute(value = "isAvailable", nullable = false, bundle = "data_integration", bundleKey = "sis.field.isAvailable")
  private SettableValue<Boolean> _isAvailable = new SettableValue<Boolean>();

  public SettableValue<Boolean> getIsAvailable()
  {
    return _isAvailable;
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
