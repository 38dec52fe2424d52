package blackboard.data.role;

import blackboard.data.BbObject;
import blackboard.data.user.User;
import blackboard.persist.DataType;

/**
 * This class provides the data structure that holds the system role membership
 * information.
 *
 */
public class SystemRoleData
    extends BbObject
{

//--- vars ---------------------------------------------------------------------------------------

  public static final DataType DATA_TYPE =
  new DataType(SystemRoleData.systemRoleDataClass == null ?
               (SystemRoleData.systemRoleDataClass = loadClass("blackboard.data.role.SystemRoleData")) : SystemRoleData.systemRoleDataClass);

  /**
   * No initializer here, so the value set while DATA_TYPE is initialized above is kept.
   */
  static Class systemRoleDataClass;
//--- ctor ---------------------------------------------------------------------------------------

  /**
   * Create an empty SystemRoleData.
   */
  public SystemRoleData()
  {
    // Registers every attribute key this class uses with a null value. Keys must match the
    // accessors.
    _bbAttributes.setString("Name",        null);
    _bbAttributes.setString("DefaultName", null);

    _bbAttributes.setBbEnum("SystemRole", null);
  }

//--- property accessors -------------------------------------------------------------------------

  /**
   * Get the localized name of this Role membership.
   *
   * @return String of the name value.
   */
  public String getName ()
  {
    return _bbAttributes.getSafeString("Name");
  }

  /**
   * Set the localized name of this Role membership.
   *
   * @param name String of the new name value.
   */
  public void setName(final String name)
  {
    _bbAttributes.setString("Name", name);
  }

  /**
   * Get the default name of this Role membership.
   *
   * @return String of the default name value.
   */
  public String getDefaultName ()
  {
    return _bbAttributes.getSafeString("DefaultName");
  }

  /**
   * Set the default name of this Role membership.
   *
   * @param defname New default name value.
   */
  public void setDefaultName(final String defname)
  {
    _bbAttributes.setString("DefaultName", defname);
  }


  /**
   * Get the system role of this Role membership.
   *
   * @return Role of the system role value.
   * @see User.SystemRole
   */
  public User.SystemRole getSystemRole ()
  {
    // The cast holds because only setSystemRole writes this key in this class, and it accepts only
    // User.SystemRole or null.
    return (User.SystemRole)_bbAttributes.getBbEnum("SystemRole");
  }

  /**
   * Set the system role of this Role membership.
   *
   * @param sysrole New role value.
   */
  public void setSystemRole(final User.SystemRole sysrole)
  {
    _bbAttributes.setBbEnum("SystemRole", sysrole);
  }

  /**
   * Get the source data type of this role membership.
   * @return DataType
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Wraps the checked ClassNotFoundException so it can be used in a static field initializer.
   */
  static Class loadClass (String className)
  {
    try
    {
      return Class.forName (className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError (e.getMessage());
    }
  }

}
