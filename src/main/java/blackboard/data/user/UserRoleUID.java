package blackboard.data.user;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * 
 * UserRoleUID
 * 
 * This data object is used to store user role data uid values. Referring Id is keyed off the PK of {@link UserRole} 
 * object.
 *
 */

@Table(value="user_roles_uid")
public class UserRoleUID extends AbstractIdentifiable
{

  public static final DataType DATA_TYPE = new DataType(UserRoleUID.class);

  /**
   * Maps the user_roles_pk1 column and refers to UserRole, so this holds the primary key of the
   * role row that this batch_uid belongs to.
   */
  @Column(value = "user_roles_pk1")
  @RefersTo(value = UserRole.class)
  private Id _userRolesId;

  /**
   * No length or null check is made here; the value is stored as given.
   */
  @Column(value = "batch_uid")
  private String _batchUID;

  public Id getUserRolesId()
  {
    return _userRolesId;
  }

  public void setUserRolesId(Id userRolesId)
  {
    this._userRolesId = userRolesId;
  }

  public String getBatchUID()
  {
    return _batchUID;
  }

  public void setBatchUID(String batchUID)
  {
    this._batchUID = batchUID;
  }
}
