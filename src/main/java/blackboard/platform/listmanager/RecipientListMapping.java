package blackboard.platform.listmanager;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * <p>
 * This entity is the persistent object for holding the row mapping for
 * the recipient lists to a deployment.
 * </p>
 *
 */
public class
    RecipientListMapping
{

  //
  // Class fields
  //
  public static final DataType DATA_TYPE = new DataType(RecipientListMapping.class);

  //
  // Constructors
  //
  public RecipientListMapping ()
  {
  }

  /**
   * The argument order is recipient list id first, deployment id second.
   */
  public RecipientListMapping(Id recipientListId, Id deploymentId)
  {
    _deploymentId = deploymentId;
    _recipientListId = recipientListId;
  }

  public Id getDeploymentId()
  {
    return _deploymentId;
  }

  public Id getRecipientListId()
  {
    return _recipientListId;
  }

  /**
   * Null until the mapping is saved; unlike ListDefinitionMapping, this class does not implement
   * Identifiable or offer getDataType.
   */
  public Id getId()
  {
    return _id;
  }

  public void setDeploymentId(Id id)
  {
    _deploymentId = id;
  }

  public void setRecipientListId(Id listId)
  {
    _recipientListId = listId;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  //
  // Data
  //
  private Id _deploymentId;
  private Id _recipientListId;
  private Id _id;
}
