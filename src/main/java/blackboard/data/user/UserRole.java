package blackboard.data.user;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Base Bb Object type for UserRole
 */
public class UserRole extends BbObject
{

  private static final long serialVersionUID = -4645732460601695907L;

  /**
   * One DataType instance is shared by the class, and getDataType returns this same instance for
   * every UserRole.
   */
  public static final DataType DATA_TYPE = new DataType(UserRole.class);

  /**
   * Default constructor
   */
  public UserRole()
  {
    // Both ids start unset so that validate() rejects a role until both are supplied. The User
    // object and row status start as null and 0 and are not validated.
    _bbAttributes.setId(UserRoleDef.USER_ID, Id.UNSET_ID);
    _bbAttributes.setId(UserRoleDef.PORTAL_ROLE_ID, Id.UNSET_ID);
    _bbAttributes.setObject(UserRoleDef.USER, null);
    _bbAttributes.setInteger(UserRoleDef.ROW_STATUS, 0); 
  }

  /**
   * Retrieves the user id.
   *
   * @return The user id.
   */
  public Id getUserId()
  {
    return _bbAttributes.getSafeId(UserRoleDef.USER_ID);
  }

  /**
   * Sets the user id.
   *
   * @param iUserId
   *          The user id.
   */
  public void setUserId(Id iUserId)
  {
    _bbAttributes.setId(UserRoleDef.USER_ID, iUserId);
  }


  /**
   * Retrieves the portal role id.
   *
   * @return The portal role id.
   */
  public Id getPortalRoleId()
  {
    return _bbAttributes.getSafeId(UserRoleDef.PORTAL_ROLE_ID);
  }

  /**
   * Sets the portal role id.
   *
   * @param id
   *          The portal role id.
   */
  public void setPortalRoleId(Id id)
  {
    _bbAttributes.setId(UserRoleDef.PORTAL_ROLE_ID, id);
  }

  /**
   * Retrieves the user Object.
   *
   * @return The user object.
   */
  public User getUser()
  {
    return (User)_bbAttributes.getObject(UserRoleDef.USER);
  }

  /**
   * Sets the user.
   *
   * @param user
   *          The user.
   */
  public void setUser(User user)
  {
    // user must not be null, because its id is read first. The id is copied before the object is
    // stored, so getUserId and getUser agree after this call. setUserId alone leaves the stored
    // User unchanged.
    setUserId(user.getId());
    _bbAttributes.setObject(UserRoleDef.USER, user);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  @Override
  public void validate() throws ValidationException
  {
    ValidationException ve = new ValidationException();
    // Both checks run before anything is thrown, so one exception carries a warning for each
    // missing id.
    if (!getUserId().isSet())
    {
      ve.addWarning(new ValidationWarning("Required field not set.", "UserId value must be set."));
    }
    if (!getPortalRoleId().isSet())
    {
      ve.addWarning(new ValidationWarning("Required field not set.", "PortalRoleId value must be set."));
    }

    if (ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }

}
