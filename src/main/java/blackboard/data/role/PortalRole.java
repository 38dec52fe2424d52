/*
 * Keeps an institution role as attribute-map values: role id, stored name, description, data
 * source id, a row status and three flags (guest, removable, self-selectable). The accessors read
 * and write these fixed keys, and the constructor sets every one of them first. validate checks
 * the role id and the stored name, and reports every failure in one exception.
 */
package blackboard.data.role;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.StringUtil;

/**
 * An institution (portal) role. The stored role name may be a resource bundle key; getRoleName
 * localizes it and getPersistentLabel returns it as stored.
 */
public class PortalRole extends BbObject
{
  /**
   * One type tag shared by all instances and returned by getDataType.
   */
  public static final DataType DATA_TYPE = new DataType(PortalRole.class);

  // resource bundle name
  public static final String RESOURCE_BUNDLE = "institution_roles";

  /**
   * Creates a new PortalRole, setting defaults for all its attributes
   */
  public PortalRole()
  {
    // A new role has no name, id or description and an unset data source. It is removable, not a
    // guest role and not self-selectable, and its RowStatus is 0.
    _bbAttributes.setString("RoleName", null);
    _bbAttributes.setString("RoleID", null);
    _bbAttributes.setString("Description", null);
    _bbAttributes.setId("DataSourceId", Id.UNSET_ID);
    _bbAttributes.setBoolean("IsGuest", false);
    _bbAttributes.setBoolean("IsRemovable", true);
    _bbAttributes.setBoolean("IsSelfSelectable", false);
    _bbAttributes.setInteger("RowStatus", 0);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getRoleName()
  {
    // The stored name is the lookup key in the institution_roles bundle. The returned text
    // therefore depends on the bundle and can differ from what setRoleName stored.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentLabel());
  }

  public String getPersistentLabel()
  {
    return _bbAttributes.getSafeString("RoleName");
  }

  public void setRoleName(String strRoleName)
  {
    _bbAttributes.setString("RoleName", strRoleName);
  }

  public String getRoleID()
  {
    return _bbAttributes.getSafeString("RoleID");
  }

  public void setRoleID(String strRoleID)
  {
    _bbAttributes.setString("RoleID", strRoleID);
  }

  public String getDescription()
  {
    return _bbAttributes.getSafeString("Description");
  }

  public void setDescription(String strDescription)
  {
    _bbAttributes.setString("Description", strDescription);
  }

  public Id getDataSourceId()
  {
    return _bbAttributes.getSafeId("DataSourceId");
  }

  public void setDataSourceId(Id iDataSourceId)
  {
    _bbAttributes.setId("DataSourceId", iDataSourceId);
  }

  public boolean isGuest()
  {
    return _bbAttributes.getSafeBoolean("IsGuest");
  }

  public void setIsGuest(boolean bIsGuest)
  {
    _bbAttributes.setBoolean("IsGuest", bIsGuest);
  }

  public boolean isRemovable()
  {
    return _bbAttributes.getSafeBoolean("IsRemovable");
  }

  public void setIsRemovable(boolean bIsRemovable)
  {
    _bbAttributes.setBoolean("IsRemovable", bIsRemovable);
  }

  public boolean isSelfSelectable()
  {
    return _bbAttributes.getSafeBoolean("IsSelfSelectable");
  }

  public void setIsSelfSelectable(boolean bIsSelfSelectable)
  {
    _bbAttributes.setBoolean("IsSelfSelectable", bIsSelfSelectable);
  }

  /**
   * A portal role needs its role id and name.
   */
  public void validate() throws ValidationException
  {
    // Warnings are gathered in one exception, so a caller learns about both missing fields
    // together rather than only the first.
    ValidationException ve = new ValidationException();
    if (StringUtil.isEmpty(getRoleID()))
    {
      ve.addWarning(new ValidationWarning("Required field not set.", "RoleID value must be set."));
    }
    // The check uses the stored name, not getRoleName, so the result does not depend on the bundle
    // lookup.
    if (StringUtil.isEmpty(getPersistentLabel()))
    {
      ve.addWarning(new ValidationWarning("Required field not set.", "RoleName value must be set."));
    }
    // The exception is thrown only if at least one warning was added; otherwise validate returns
    // normally.
    if (ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }
}
