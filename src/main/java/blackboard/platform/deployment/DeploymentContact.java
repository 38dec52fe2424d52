package blackboard.platform.deployment;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.Identifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.validation.constraints.NotNull;

/**
 * User-entered member of the deployment_contact table.  This class
 * maps directly to the table and is not a Deployment Report
 * DeploymentContact, only an Instructor/TA member of a Deployment.
 */
@Table("deployment_contact")
public class DeploymentContact extends AbstractIdentifiable implements Identifiable
{
  /**
   * This Datatype of the DeploymentContact entity
   */
  public static final DataType DATA_TYPE = new DataType(DeploymentContact.class);

  /**
   * Maps to deployment_pk1 and refers to Deployment. Together with user_pk1 it forms the pair that
   * equals and hashCode compare.
   */
  @Column(value = "deployment_pk1", def = "deploymentId")
  @RefersTo(Deployment.class)
  private Id _deploymentId;

  @Column(value = "user_pk1", def = "userId")
  @RefersTo(User.class)
  private Id _userId;

  /**
   * Returns the id of the deployment for this Contact
   */
  @NotNull(bundle = "data_validation", message = "required")
  public Id getDeploymentId()
  {
    return _deploymentId;
  }

  /**
   * Sets the id of the deployment for this user
   *
   * @param id
   */
  public void setDeploymentId(Id id)
  {
    _deploymentId = id;
  }

  /**
   * Returns the user id for this deployment contact
   *
   * @return
   */
  @NotNull(bundle = "data_validation", message = "required")
  public Id getUserId()
  {
    return _userId;
  }

  /**
   * Sets the user id for this deployment contact
   *
   * @param id
   */
  public void setUserId(Id id)
  {
    this._userId = id;
  }

  /**
   * Retrurns the user object based on the user id
   *
   * @return user
   * @throws PersistenceException
   */
  public User getUser() throws PersistenceException
  {
    // Loads the user from the database on every call; nothing is cached on this object. A
    // persistence failure propagates as PersistenceException.
    return UserDbLoader.Default.getInstance().loadById(_userId);
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = super.hashCode();
    // A null id contributes 0, so a contact with both ids null hashes to 31 * 31 *
    // super.hashCode().
    result = prime * result + ((_deploymentId == null) ? 0 : _deploymentId.hashCode());
    result = prime * result + ((_userId == null) ? 0 : _userId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // The instanceof test also admits subclasses, so a subclass instance with the same ids
    // compares as equal.
    if (!(obj instanceof DeploymentContact))
    {
      return false;
    }
    DeploymentContact other = (DeploymentContact) obj;
    // Equality uses only the deployment and user ids, with null matching null. The record's own id
    // is never compared.
    if (_deploymentId == null)
    {
      if (other._deploymentId != null)
      {
        return false;
      }
    }
    else if (!_deploymentId.equals(other._deploymentId))
    {
      return false;
    }
    if (_userId == null)
    {
      if (other._userId != null)
      {
        return false;
      }
    }
    else if (!_userId.equals(other._userId))
    {
      return false;
    }
    return true;
  }
}
