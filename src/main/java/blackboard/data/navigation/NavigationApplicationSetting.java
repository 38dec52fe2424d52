package blackboard.data.navigation;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.EnumValueMappingHelper;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.institutionalhierarchy.NodeAffiliate;
import blackboard.platform.institutionalhierarchy.NodeAffiliateContext;
import blackboard.platform.institutionalhierarchy.service.impl.AssociatedObjectType;

/**
 * The model for the NavigationApplicationSetting entity.
 * Essentially extends NavigationApplication such as to make available additional course/org settings
 * for a particular system tool. Hence there is a one-to-many relationship between the two.
 * A given tool, identified by the 'application' attribute, can have one setting per setting type.
 */
@Table("application_setting")
public class NavigationApplicationSetting extends AbstractIdentifiable implements NodeAffiliate
{
  public static final DataType DATA_TYPE = new DataType(NavigationApplicationSetting.class); //$NON-NLS-1$
  /**
   * Joins the application handle and the setting type code in the affiliate identifier. A handle
   * that itself contains "::" makes the identifier ambiguous to split.
   */
  private static final String AFFILIATE_ID_SEPARATOR = "::"; //$NON-NLS-1$

  @Column(value=NavigationApplicationSettingDef.AFFILIATE_CONTEXT_ID_COLUMN_NAME, def=NavigationApplicationSettingDef.AFFILIATE_CONTEXT_ID)
  @RefersTo(value=NodeAffiliateContext.class)
  private Id _nodeAffiliateContextId;

  @Column(value=NavigationApplicationSettingDef.APPLICATION_COLUMN_NAME, def=NavigationApplicationSettingDef.APPLICATION)
  @RefersTo(value=NavigationApplication.class)
  private String _application;

  @Column(value=NavigationApplicationSettingDef.SETTING_ENABLED_COLUMN_NAME, def=NavigationApplicationSettingDef.SETTING_ENABLED)
  private boolean _enabled;

  @Column(value=NavigationApplicationSettingDef.SETTING_TYPE_COLUMN_NAME, def=NavigationApplicationSettingDef.SETTING_TYPE)
  private SettingType _settingType;

  @Column(value=NavigationApplicationSettingDef.IS_COURSE_COLUMN_NAME, def=NavigationApplicationSettingDef.IS_COURSE)
  private boolean _isCourse;

  /** Enum representing the setting type (TOOL vs GUEST vs OBSERVER). */
  @EnumValueMapping(values={"T", "G", "O"}) //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
  public static enum SettingType {TOOL, GUEST, OBSERVER};

  /** No-arg Constructor */
  public NavigationApplicationSetting() {}

  /**
   * Constructor.
   * @param application
   * @param settingType
   * @param enabled
   * @param isCourse
   */
  public NavigationApplicationSetting(String application, SettingType settingType,
      boolean enabled, boolean isCourse) {
    _application = application;
    _enabled = enabled;
    _settingType = settingType;
    _isCourse = isCourse;
  }

  /**
   * Constructor.
   * @param application
   * @param settingType
   * @param availability
   * @param isCourse
   */
  public NavigationApplicationSetting(String application, SettingType settingType,
      ToolSettings.Availability availability, boolean isCourse) {
    _application = application;
    // Only a boolean is kept, so the difference between default and locked availability is lost on
    // construction.
    setEnabled(availability);
    _settingType = settingType;
    _isCourse = isCourse;
  }

  /**
   * Returns the internal handle of the system tool/application to which this setting is related.
   * @return String identifying the tool.
   */
  public String getApplication()
  {
    return _application;
  }

  /**
   * Set the system tool/application to which this setting is related.
   * @param internal handle of the tool.
   */
  public void setApplication(String application)
  {
    _application = application;
  }

  /**
   * Returns a flag indicating whether the setting is enabled/available for this particular system tool.
   * @return True if setting is available, otherwise false.
   */
  public boolean isEnabled()
  {
    return _enabled;
  }

  /**
   * Set the enabled/available indicator for a system tool.
   * @param flag indiciating whether the setting is available for the particular tool/application.
   */
  public void setEnabled(boolean enabled)
  {
    _enabled = enabled;
  }

  /**
   * Set the enabled/available indicator for a system tool.
   * Note Availability is stored as a boolean 'enabled' flag - is set to true if availability is 'DefaultOn' or 'LockedOn'.
   * @param Availability availability indiciating whether the setting is available for the particular tool/application.
   */
  public void setEnabled(ToolSettings.Availability enabled)
  {
    // Any other value, including null, stores false. For example, LockedOn gives true and
    // DefaultOff gives false.
    _enabled = (ToolSettings.Availability.DefaultOn == enabled ||
                ToolSettings.Availability.LockedOn == enabled);
  }

  /**
   * Returns the type of the setting.
   * @return
   */
  public SettingType getSettingType()
  {
    return _settingType;
  }

  /**
   * Set the setting type.
   * @param settingType
   */
  public void setSettingType(SettingType settingType)
  {
    _settingType = settingType;
  }

  /**
   * Returns a flag indicating whether the settings are for a Course or Org.
   * @return True if settings are for a course, otherwise false.
   */
  public boolean isCourse()
  {
    return _isCourse;
  }

  /**
   * Set a flag indicating whether the settings are for a Course or Org.
   * @param flag indicating whether the settings are for a course.
   */
  public void setCourse(boolean isCourse)
  {
    _isCourse = isCourse;
  }

  /**
   *  Return the full identifier for the application tool - a combination of the internal tool
   *  handle (application name) and the {@link SettingType}.
   * @param application
   * @param settingType
   * @return The affiliate identifier string.
   */
  public static String generateAffiliateIdentifier(String application, SettingType settingType)
  {
    // Uses the code declared on SettingType, not the enum name. For example, application "x" with
    // GUEST gives "x::G". A null application gives "null::...", from Java string concatenation.
    return application + AFFILIATE_ID_SEPARATOR + EnumValueMappingHelper.getMapping(settingType);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.NodeAffiliate#getAffiliateIdentifier()
   */
  public String getAffiliateIdentifier() {
    // Recomputed on every call, so changing the application or setting type changes the
    // identifier.
    return generateAffiliateIdentifier(getApplication(), getSettingType());
  }

  /* (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.NodeAffiliate#getNodeContextId()
   */
  public Id getNodeContextId() {
    return this._nodeAffiliateContextId;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.NodeAffiliate#setApplicableNodeObjectType(blackboard.platform.institutionalhierarchy.service.impl.AssociatedObjectType)
   */
  public void setApplicableNodeObjectType(AssociatedObjectType objectType) {
      // A null objectType throws NullPointerException from the enum switch before any case runs.
      switch (objectType) {
        case Course:
        case Organization:
          // Organization stores false, which is also the value a new instance starts with.
          setCourse(objectType == AssociatedObjectType.Course);
          break;
        default:
          // Any type other than Course or Organization is rejected, and the stored flag is left
          // unchanged.
          throw new RuntimeException("Tools only support Course and Org types");
      }
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.NodeAffiliate#getApplicableNodeObjectType()
   */
  public AssociatedObjectType getApplicableNodeObjectType()
  {
    // Reads back what the setter stored. An instance whose flag was never set reports
    // Organization.
    return isCourse() ? AssociatedObjectType.Course : AssociatedObjectType.Organization;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.NodeAffiliate#setNodeContextId(blackboard.persist.Id)
   */
  public void setNodeContextId(Id contextId)
  {
    this._nodeAffiliateContextId = contextId;
  }

  /**
   * Every mutable field takes part in the hash. Changing one while the object is held in a
   * hash-based collection leaves it under the old bucket.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    // Starts from the superclass hash, matching equals, which also requires super.equals to pass.
    int result = super.hashCode();
    result = prime * result + ((_application == null) ? 0 : _application.hashCode());
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    result = prime * result + (_enabled ? 1231 : 1237);
    result = prime * result + (_isCourse ? 1231 : 1237);
    result = prime * result + ((_nodeAffiliateContextId == null) ? 0 : _nodeAffiliateContextId.hashCode());
    // Enum hashCode is identity-based, so this value differs between JVM runs but is stable within
    // one.
    result = prime * result + ((_settingType == null) ? 0 : _settingType.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    // An exact class match means a subclass instance is never equal to this class.
    if (getClass() != obj.getClass())
      return false;
    NavigationApplicationSetting other = (NavigationApplicationSetting) obj;
    if (_application == null)
    {
      if (other._application != null)
        return false;
    } else if (!_application.equals(other._application))
      return false;
    if (_enabled != other._enabled)
      return false;
    if (_isCourse != other._isCourse)
      return false;
    if (_nodeAffiliateContextId == null)
    {
      if (other._nodeAffiliateContextId != null)
        return false;
    } else if (!_nodeAffiliateContextId.equals(other._nodeAffiliateContextId))
      return false;
    // Enum constants are singletons, so identity comparison is enough.
    if (_settingType != other._settingType)
      return false;
    return true;
  }

}
