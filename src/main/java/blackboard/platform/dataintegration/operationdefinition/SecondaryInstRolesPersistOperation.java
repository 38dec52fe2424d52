/*
 * Carries the input for granting a user a secondary institution role, keyed by user batch uid and
 * role id, plus an optional row status and data source batch uid. Each field is a SettableValue so
 * handlers can tell a set value from an unset one. The Attribute value of each field is the name
 * that ignore-on-update lists and constraint handling refer to. execute and validate pass this
 * object to a SecondaryInstRolesPersistOperationHandler owned by the instance.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;
import blackboard.data.ValidationWarning;
import blackboard.platform.dataintegration.mapping.Attribute;
import blackboard.platform.log.Log;
import blackboard.platform.validation.constraints.IsValueSet;

import java.util.List;

/**
 * Secondary Inst Role operation that this DI can use. 
 * 
 */
public class SecondaryInstRolesPersistOperation extends BatchUIDOperation
{

  /**
   * Attribute key under which the handler stores the row's batch uid on the UserRole before
   * persisting it.
   */
  public static final String BATCH_UID_KEY = "DataIntegrationSIROpBatchUID";
  private SecondaryInstRolesPersistOperationHandler _handler = new SecondaryInstRolesPersistOperationHandler();

  @Attribute(value="userBatchUid", locked = true, dependency=true, requiredForInsert = true, bundle = "user", bundleKey = "enroll.user.batchuid")
  private SettableValue<String> _userBatchUid = new SettableValue<String>();
  
  @Attribute(value="roleId", locked = true, dependency=true, requiredForInsert = true, bundle = "data_integration", bundleKey = "sis.field.secondaryInstRoleId")
  private SettableValue<String> _roleId = new SettableValue<String>();
  
  /**
   * Has no IsValueSet constraint, so it may stay unset, and the handler then leaves RowStatus
   * unchanged; when set, true maps to 0 and false to 2.
   */
  @Attribute(value="rowStatus", nullable = false, bundle = "data_integration", bundleKey = "sis.field.row.status")
  private SettableValue<Boolean> _rowStatus = new SettableValue<Boolean>();

  @Attribute(value="dataSourceBatchUid", requiredForInsert = true, bundle = "data_integration", bundleKey = "sis.field.data.source")
  private SettableValue<String> _dataSourceBatchUid = new SettableValue<String>();
  
  /**
   * Instantiates a new secondary inst roles persist operation.
   */
  public SecondaryInstRolesPersistOperation()
  {
    super(SecondaryInstRolesPersistOperation.class.getSimpleName());
  }

  /**
   * Gets the user batch uid.
   * 
   * @return the user batch uid
   */
  @IsValueSet(message = "di.error.user.batchUid.isSet", bundle = "data_integration")
  public SettableValue<String> getUserBatchUid()
  {
    return _userBatchUid;
  }

  /**
   * Gets the role id.
   * 
   * @return the role id
   */
  @IsValueSet(message = "di.error.user.roleId.isSet", bundle = "data_integration")
  public SettableValue<String> getRoleId()
  {
    return _roleId;
  }

  /**
   * Gets the row status.
   * 
   * @return the row status
   */
  public SettableValue<Boolean> getRowStatus()
  {
    return _rowStatus;
  }

  /**
   * {@inheritDoc}
   */
  @IsValueSet(message = "di.error.datasource.isSet", bundle = "data_integration")
  public SettableValue<String> getDataSourceBatchUid()
  {
    // This IsValueSet check is enforced only for CREATE operations, because the handler's
    // enforceConstraintViolation drops it for the other persist types.
    return _dataSourceBatchUid;
  } 
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(Log log)
  {
    _handler.handleOperation(this, log);
  }

  /**
   * {@inheritDoc}
   */
  public List<ValidationWarning> validate()
  {
    return _handler.validateOperation(this);
  }
}
