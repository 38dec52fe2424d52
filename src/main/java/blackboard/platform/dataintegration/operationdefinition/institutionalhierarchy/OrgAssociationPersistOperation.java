/*
 * Carries one association between an Org and a hierarchy node, and hands execute and validate to
 * its own OrgAssociationPersistOperationHandler. The Attribute annotations mark both batch uids
 * and the data source as fixed after insert and required for insert. primaryInd is the only field
 * marked updatable, and it is optional on insert.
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

/**
 * OrgAssociationPersistOperation persists a single association between an Org and a Node.
 */
public class OrgAssociationPersistOperation extends BatchUIDOperation
{
  private OrgAssociationPersistOperationHandler _handler;
  public OrgAssociationPersistOperation()
  {
    super(OrgAssociationPersistOperation.class.getSimpleName());
    _handler = new OrgAssociationPersistOperationHandler();
  }

  @Attribute(value="dataSourceBatchUid", canUpdate=false, requiredForInsert=true, bundle="data_integration", bundleKey="sis.field.data.source")
  private SettableValue<String> _dataSourceBatchUid = new SettableValue<String>();

  /**
   * Declared as a dependency and non-nullable, so a feed must name an existing Org by its batch
   * uid.
   */
  @Attribute(value="orgBatchUid", dependency=true, canUpdate=false, nullable=false, requiredForInsert=true, bundle="institutional_hierarchy", bundleKey="di.orgAssoc.prop.orgBatchUid")
  private SettableValue<String> _orgBatchUid = new SettableValue<String>();

  /**
   * Marked the same way as orgBatchUid, pointing to the target node by its batch uid.
   */
  @Attribute(value="nodeBatchUid", dependency=true, canUpdate=false, nullable=false, requiredForInsert=true, bundle="institutional_hierarchy", bundleKey="di.association.prop.nodeBatchUid")
  private SettableValue<String> _nodeBatchUid = new SettableValue<String>();

  /**
   * A Boolean with no constraint annotations on its getter, so validation never reports it as
   * missing.
   */
  @Attribute(value="primaryInd", canUpdate=true, nullable=false, requiredForInsert=false, bundle="institutional_hierarchy", bundleKey="di.association.prop.primaryInd")
  private SettableValue<Boolean> _primaryInd = new SettableValue<Boolean>();

  /**
   * Adds a 256-character limit on top of requiring the value to be set.
   */
  @Override
  @IsValueSet(message="di.error.dataSourceId.isSet", bundle="data_integration")
  @Length(max=256, message="di.error.batchUID.length" , bundle="data_integration")
  public SettableValue<String> getDataSourceBatchUid()
  {
    return _dataSourceBatchUid;
  }

  /**
   * Has no Length limit, unlike the data source batch uid.
   */
  @IsValueSet(message="di.error.orgAssoc.orgBatchUid.isSet", bundle="data_integration")
  public SettableValue<String> getOrgBatchUid()
  {
    return _orgBatchUid;
  }

  @IsValueSet(message="di.error.association.nodeBatchUid.isSet", bundle="data_integration")
  public SettableValue<String> getNodeBatchUid()
  {
    return _nodeBatchUid;
  }

  public SettableValue<Boolean> getPrimaryInd()
  {
    return _primaryInd;
  }

  @Override
  public void execute(Log log)
  {
    // Each operation runs through its own handler instance, created in the constructor.
    _handler.handleOperation(this, log);
  }

  @Override
  public List<ValidationWarning> validate()
  {
    return _handler.validateOperation(this);
  }
}
