package blackboard.platform.security;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.persist.SystemRoleDbLoader;
import blackboard.util.StringUtil;

public class SystemRole extends BbObject implements Entitled
{

  public static final DataType DATA_TYPE = new DataType(SystemRole.class);

  // resource bundle name
  public static final String RESOURCE_BUNDLE = "system_roles";

  /**
   * Creates a new SystemRole, setting defaults for all its attributes
   */
  public SystemRole()
  {
    _bbAttributes.setString("Identifier", null);
    _bbAttributes.setString("Name", null);
    _bbAttributes.setString("Description", null);
    _bbAttributes.setBoolean("IsRemovable", true);
  }

  /**
   * Get the Role type for this role.  Role ID's for some role types are 
   * defined so that no two types can have the same ID.
   * 
   * @return   A string identifying the role type.
   */
  public String getIdentifier()
  {
    return _bbAttributes.getSafeString("Identifier");
  }

  /**
   * @param strIdentifier Role Identifier
   */
  public void setIdentifier(String strIdentifier)
  {
    _bbAttributes.setString("Identifier", strIdentifier);
  }


  /**
   * Get the persistent system role name. It may not be completely unique, but
   * together with {@link SystemRole#getIdentifier}, it will be unique.
   *
   * @return the persistent system role name
   */
  public String getPersistentName()
  {
    return _bbAttributes.getSafeString("Name");
  }

  /**
   * Get the localized name of this role.
   * 
   * @return System role name
   */
  public String getName()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentName());
  }

  /**
   * Sets the system role name
   *
   * @param name new system role name.
   */
  public void setName(String name)
  {
    _bbAttributes.setString("Name", name);
  }

  /**
   * Get the persistent system role description. This is the same as the getter
   * but exists to be consistent with the BbObject naming convention of
   * "Persistent*" where * is the (bb)object attribute.
   *
   * @return the persistent system role description
   */
  public String getPersistentDescription()
  {
    return _bbAttributes.getSafeString("Description");
  }

  /**
   * @return a localized system role description
   */
  public String getDescription()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentDescription());
  }

  /**
   * Set the persistent role description.
   *
   * @param strDescription - role description
   */
  public void setDescription(String strDescription)
  {
    _bbAttributes.setString("Description", strDescription);
  }

  /**
   * @return whether or not this role can be removed
   */
  public boolean getIsRemovable()
  {
    return _bbAttributes.getSafeBoolean("IsRemovable");
  }

  /**
   * Compare <code>obj</code> with <code>this</code> to determine if
   * they are the same role. Returns true if <code>obj</code> is a
   * SystemRole with the same identifier.
   *
   * @param obj object to compare this object with
   * @return true if both roles have the same identifier
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof SystemRole)
    {
      SystemRole role = (SystemRole) obj;
      return getIdentifier().equals(role.getIdentifier());
    }

    return false;
  }

  /**
   * Computes this object's hashcode
   *
   * @return a suitable hash code for this object
   */
  public int hashCode()
  {
    return getIdentifier().hashCode();
  }

  /**
   * Returns DataType information for this object. The DataType is a required
   * member of all BbObjects
   *
   * @return the dataType associated with this object
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }


  /**
   * Gets all entitlements of a system role.
   * 
   * @return All entitlements
   */
  public Entitlements getEntitlements()
  {
    if (null == _entitlements)
    {
      _entitlements =
          SecurityDbUtil.getEntitlementDbLoader().loadBySystemRole(this);
    }
    return _entitlements;
  }


  /*
   * Validate value of object's required attributes.  Required attribute refers
   * to the attributes listed for the object in the instance description as being
   * required.
   * 
   * @throws ValidationException An exception is thrown if errors are found.
   */
  public void validate() throws ValidationException
  {
    ValidationException ve = new ValidationException();

    //
    // Check for name and identifier.
    //
    if (StringUtil.isEmpty(getIdentifier()))
    {
      ve.addWarning(new ValidationWarning("Required field not set.",
          "Identifier value must be set."));
    }
    if (StringUtil.isEmpty(getName()))
    {
      ve.addWarning(new ValidationWarning("Required field not set.", "Name value must be set."));
    }

    // Throws any warnings.
    if (ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }

  /**
   * Identifiers of the built-in system roles.
   */
  public enum Ident
  {
    // IMPORTANT: These identifiers are public. Please do not change definitions
    // without consulting any parties using roles in your SIS integration.
    AccountAdmin("A"), CardOfficeAdmin("M"), CourseCreator("C"), CourseSupport("R"), ECommerceAdmin(
        "E"), Guest("U"), Integration("X"), LmsIntegrationAdmin("BB_LE_ADMIN"), Observer("O"), Portal(
        "Y"), StoreAdmin("V"), SystemAdmin("Z"), SystemSupport("H"), User("N");

    private String _identifier = null;

    /**
     * Creates an Ident with the given identifier.
     * @param identifier
     */
    private Ident(String identifier)
    {
      _identifier = identifier;
    }

    /**
     * Gets the identifier of this role.
     * @return the identifier
     */
    public String getIdentifier()
    {
      return _identifier;
    }

    /**
     * Gets the Ident from the identifier.  Returns null if the identifier
     * is invalid.
     * @param identifier
     * @return the matching Ident, or null
     */
    public static Ident fromIdentifier(String identifier)
    {
      for (Ident ident : values())
      {
        if (ident.getIdentifier().equals(identifier))
        {
          return ident;
        }
      }
      return null;
    }

    /**
     * Gets whether the identifier is for system admin.
     * @param identifier
     * @return true if it is the system admin identifier
     */
    public static boolean isSystemAdmin(String identifier)
    {
      return SystemAdmin.getIdentifier().equals(identifier);
    }
    
    /**
     * Gets whether the identifier is for user.
     * @param identifier
     * @return true if it is the user identifier
     */
    public static boolean isUser(String identifier)
    {
      return User.getIdentifier().equals(identifier);
    }
    
    /**
     * Gets whether the identifier is for guest.
     * @param identifier
     * @return true if it is the guest identifier
     */
    public static boolean isGuest(String identifier)
    {
      return Guest.getIdentifier().equals(identifier);
    }
    
    /**
     * Gets whether the identifier is for integration.
     * @param identifier
     * @return true if it is the integration identifier
     */
    public static boolean isIntegration(String identifier)
    {
      return Integration.getIdentifier().equals(identifier);
    }
    
    /**
     * Gets whether the identifier is for observer.
     * @param identifier
     * @return true if it is the observer identifier
     */
    public static boolean isObserver(String identifier)
    {
      return Observer.getIdentifier().equals(identifier);
    }

    public SystemRole getSystemRole()
    {
      SystemRole systemRole = null;

      try
      {
        systemRole = SystemRoleDbLoader.Default.getInstance().loadByIdentifier(getIdentifier());
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logError("", e);
      }

      return systemRole;
    }
  }

  // ****** Member Variables ******
  private Entitlements _entitlements;
}
