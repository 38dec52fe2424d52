/*
 * Carries one hierarchy node record from a data integration feed and hands the work to a
 * NodePersistOperationHandler that each instance creates for itself; execute and validate only
 * delegate to it. The handler copies name and description onto the node only when they are set. It
 * uses parentBatchUid to pick the parent on insert and to decide whether to move the node on
 * update. It resolves dataSourceBatchUid to the node's data source, and checks the getter
 * constraints below against the persist type.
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
 * NodePersistOperation updates an existing hierarchy node or creates a new hierarchy node.
 * Hierarchy nodes represent units of a multi-institution organization. A hierarchy is a tree of node objects.
 */
public class NodePersistOperation extends BatchUIDOperation
{
  private NodePersistOperationHandler _handler;

  public NodePersistOperation()
  {
    super(NodePersistOperation.class.getSimpleName());
    _handler = new NodePersistOperationHandler();
  }

  @Attribute(value="dataSourceBatchUid", requiredForInsert = true, bundle="data_integration", bundleKey="sis.field.data.source")
  private SettableValue<String> _dataSourceBatchUid = new SettableValue<String>();

  /**
   * On insert, a set, non-null value becomes the parent, and an unset or null one puts the node
   * under the root. On update, a value that differs from the current parent's identifier moves the
   * node after it is saved.
   */
  @Attribute(value="parentBatchUid", requiredForInsert = true, dependency=true, bundle="institutional_hierarchy", bundleKey="di.node.prop.parentBatchUid")
  private SettableValue<String> _parentBatchUid = new SettableValue<String>();

  @Attribute(value="name", requiredForInsert = true, bundle="institutional_hierarchy", bundleKey="di.node.prop.name")
  private SettableValue<String> _name = new SettableValue<String>();

  @Attribute(value="description", bundle="institutional_hierarchy", bundleKey="di.node.prop.description")
  private SettableValue<String> _description = new SettableValue<String>();

  /**
   * For any persist type other than CREATE, the handler enforces only IsValueSet violations and
   * skips this one. Length limits are then not enforced at all.
   */
  @Override
  @IsValueSet(message="di.error.dataSourceId.isSet", bundle="data_integration")
  @Length(max=256, message="di.error.batchUID.length" , bundle="data_integration")
  public SettableValue<String> getDataSourceBatchUid()
  {
    return _dataSourceBatchUid;
  }

  @IsValueSet(message="di.error.node.parentBatchUid.isSet", bundle="data_integration")
  @Length(max=256, message="di.error.node.parentBatchUid.length", bundle="data_integration")
  public SettableValue<String> getParentBatchUid()
  {
    return _parentBatchUid;
  }

  @IsValueSet(message="di.error.node.name.isSet", bundle="data_integration")
  @Length(max=255, message="di.error.node.name.length", bundle="data_integration")
  public SettableValue<String> getName()
  {
    return _name;
  }

  /**
   * The only field without IsValueSet, so an unset description leaves the stored one unchanged.
   */
  @Length(max=1000, message="di.error.node.description.length", bundle="data_integration")
  public SettableValue<String> getDescription()
  {
    return _description;
  }

  @Override
  public void execute(Log log)
  {
    // The handler resets this operation's batchUid in a finally block, to null if the node could
    // not be loaded.
    _handler.handleOperation(this, log);
  }

  @Override
  public List<ValidationWarning> validate()
  {
    // Base warnings plus warnings for an unknown data source, an unknown parent or a disallowed
    // move.
    return _handler.validateOperation(this);
  }
}
