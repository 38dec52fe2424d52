package blackboard.platform.listmanager;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * <p>
 * This entity is the persistent object for holding the row mapping for
 * list definitions to a deployment.
 * </p>
 *
 */
public class
    ListDefinitionMapping
    implements Identifiable
{

  //
  // Class fields
  //
  public static final DataType DATA_TYPE = new DataType(ListDefinitionMapping.class);

  //
  // Constructors
  //
  public ListDefinitionMapping ()
  {
  }

  /**
   * The argument order is list definition id first, deployment id second, the reverse of the field
   * assignments below.
   */
  public ListDefinitionMapping(Id listDefinitionId, Id deploymentId)
  {
    _deploymentId = deploymentId;
    _listDefinitionId = listDefinitionId;
  }

  //
  // Interface methods
  //

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getDeploymentId()
  {
    return _deploymentId;
  }

  public Id getListDefinitionId()
  {
    return _listDefinitionId;
  }

  /**
   * Null until the mapping is saved and the id is set with setId.
   */
  public Id getId()
  {
    return _id;
  }

  public void setDeploymentId(Id id)
  {
    _deploymentId = id;
  }

  public void setListDefinitionId(Id defId)
  {
    _listDefinitionId = defId;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  //
  // Data
  //
  private Id _deploymentId;
  private Id _listDefinitionId;
  private Id _id;
}
