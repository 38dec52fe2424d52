/*
 * Describes one external LMS integration: its names, connector type and version, single sign-on
 * and authentication settings, linked role, tab and data source, activity and deletion flags, and
 * how a resolution string alters a base string. Fields carrying @Column map to lms_integrations,
 * the two enums are stored as the short codes on their @EnumValueMapping, and three fields sit
 * outside the mapping. Accessors read and write fields directly. The logic lies in
 * ResolutionStringType.apply, which attaches the resolution string to a base string, and in
 * isHiddenIntegration, which treats a delegation priority of -1 as hidden.
 */
package blackboard.platform.integration;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.datasource.DataSource;
import blackboard.data.navigation.Tab;
import blackboard.data.role.PortalRole;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.InsertUse;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.util.StringUtil;

import java.util.Calendar;

@Table("lms_integrations")
public class LmsIntegration extends AbstractIdentifiable
{
  /**
   * Two codes for two constants, listed in the same order; keep them aligned when either list
   * changes.
   */
  @EnumValueMapping(values = {"P", "S"})
  public enum ResolutionStringType
  {
    Prefix, Suffix;

    // Attaches resolutionStr to baseStr on the side this constant names, and returns baseStr
    // unchanged when StringUtil.notEmpty rejects resolutionStr. For example, with baseStr "jdoe"
    // and resolutionStr "_2", Prefix gives "_2jdoe" and Suffix gives "jdoe_2".
    public String apply(String baseStr, String resolutionStr)
    {
      if(StringUtil.notEmpty(resolutionStr))
      {
        switch(this)
        {
          case Prefix:
            return resolutionStr + baseStr;
          case Suffix:
            return baseStr + resolutionStr;
          // Reached only if a constant is added without its own case; it then throws rather than
          // falling through to return baseStr unchanged.
          default:
            throw new IntegrationException("Invalid resolution string type encountered.");
        }
      }

      return baseStr;
    }
  }

  /**
   * Codes A, C and N pair with Always, OnCollision and Never in that order.
   */
  @EnumValueMapping(values = {"A", "C", "N"})
  public enum ResolutionUseCase
  {
    Always, OnCollision, Never;
  }

  public Id getDataSourceId()
  {
    return _dataSourceId;
  }

  public void setDataSourceId(Id dataSourceId)
  {
    _dataSourceId = dataSourceId;
  }

  public String getDataSourceBatchUid()
  {
    return _dataSourceBatchUid;
  }

  public void setDataSourceBatchUid(String sourceBatchUid)
  {
    _dataSourceBatchUid = sourceBatchUid;
  }

  public String getDataSourceDescription()
  {
    return _dataSourceDescription;
  }

  public void setDataSourceDescription(String sourceDescription)
  {
    _dataSourceDescription = sourceDescription;
  }

  public String getAuthSettings()
  {
    return _authSettings;
  }

  public void setAuthSettings(String authSettings)
  {
    _authSettings = authSettings;
  }

  public int getDelegationPriority()
  {
    return _delegationPriority;
  }

  /**
   * Setting -1 makes isHiddenIntegration return true; any other value leaves it false.
   */
  public void setDelegationPriority(int delegationPriority)
  {
    _delegationPriority = delegationPriority;
  }

  public void setConnectorVersion(int connectorVersion)
  {
    _connectorVersion = connectorVersion;
  }

  public int getConnectorVersion()
  {
    return _connectorVersion;
  }

  public String getInstitutionGlcid()
  {
    return _institutionGlcid;
  }

  public void setInstitutionGlcid(String glcid)
  {
    _institutionGlcid = glcid;
  }

  /**
   * Reads and writes _targetSystem, stored in the target_system column; the name connectorType
   * exists only on these accessors.
   */
  public String getConnectorType()
  {
    return _targetSystem;
  }

  public void setConnectorType(String connectorType)
  {
    _targetSystem = connectorType;
  }

  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  public String getLongName()
  {
    return _longName;
  }

  public void setLongName(String longName)
  {
    _longName = longName;
  }

  public Id getRoleId()
  {
    return _roleId;
  }

  public void setRoleId(Id roleId)
  {
    _roleId = roleId;
  }

  public String getRoleName()
  {
    return _roleName;
  }

  public void setRoleName(String name)
  {
    _roleName = name;
  }

  public Id getTabId()
  {
    return _tabId;
  }

  public void setTabId(Id tabId)
  {
    _tabId = tabId;
  }

  public String getShortName()
  {
    return _shortName;
  }

  public void setShortName(String shortName)
  {
    _shortName = shortName;
  }

  public String getSsoSettings()
  {
    return _ssoSettings;
  }

  public void setSsoSettings(String ssoSettings)
  {
    _ssoSettings = ssoSettings;
  }

  public boolean isIntegrationActive()
  {
    return _integrationActive;
  }

  public void setIntegrationActive(boolean integrationActive)
  {
    _integrationActive = integrationActive;
  }

  public String getResolutionString()
  {
    return _resolutionStr;
  }

  public void setResolutionString(String resolutionStr)
  {
    _resolutionStr = resolutionStr;
  }

  public ResolutionStringType getResolutionStringType()
  {
    return _resolutionStrType;
  }

  public void setResolutionStringType(ResolutionStringType resolutionStrType)
  {
    _resolutionStrType = resolutionStrType;
  }

  public ResolutionUseCase getResolutionUseCase()
  {
    return _resolutionUseCase;
  }

  public void setResolutionUseCase(ResolutionUseCase resolutionUseCase)
  {
    _resolutionUseCase = resolutionUseCase;
  }

  public boolean isAutoConvertUsers()
  {
    return _autoConvertUsers;
  }

  public void setAutoConvertUsers(boolean autoConvertUsers)
  {
    _autoConvertUsers = autoConvertUsers;
  }

  public boolean getCanEditConverted()
  {
    return _canEditConverted;
  }

  public void setCanEditConverted(boolean canEditConverted)
  {
    _canEditConverted = canEditConverted;
  }

  public boolean isDeletePending()
  {
    return _deletePending;
  }

  public void setDeletePending(boolean deletePending)
  {
    _deletePending = deletePending;
  }

  /**
   * Derived, not stored: a delegation priority of exactly -1 marks the integration hidden, so the
   * default of 0 leaves new integrations visible.
   */
  public boolean isHiddenIntegration()
  {
    return getDelegationPriority() == -1;
  }

  public static final DataType DATA_TYPE = new DataType(LmsIntegration.class);

  @Column(value="target_system", def="targetSystem", multiByte=true)
  private String _targetSystem = null;
  /**
   * Excluded from inserts and updates by its use annotations and given no setter, so its value
   * comes only from a load.
   */
  @Column(value="dtcreated", def="createdDate")
  @InsertUse(Use.None)
  @UpdateUse(Use.None)
  private Calendar _createdDate = null;
  @Column(value="long_name", def="longName", multiByte=true)
  private String _longName = null;
  @Column(value="short_name", def="shortName", multiByte=true)
  private String _shortName = null;
  @Column(value="institution_roles_pk1", def="roleId")
  @RefersTo(PortalRole.class)
  private Id _roleId = Id.UNSET_ID;
  @Column(value="tab_pk1", def="tabId")
  @RefersTo(Tab.class)
  private Id _tabId = Id.UNSET_ID;
  @Column(value="data_src_pk1", def="dataSourceId")
  @RefersTo(DataSource.class)
  private Id _dataSourceId= Id.UNSET_ID;
  @Column(value="institution_glcid", def="institutionGlcid", multiByte=true)
  private String _institutionGlcid = null;
  @Column(value="sso_properties", def="ssoSettings", multiByte=true)
  private String _ssoSettings = null;
  @Column(value="auth_properties", def="authSettings", multiByte=true)
  private String _authSettings = null;
  @Column(value="delegation_priority", def="delegationPriority")
  private int _delegationPriority = 0;
  @Column(value="connector_version", def="connectorVersion")
  private int _connectorVersion = 0;
  /**
   * Every flag starts false and both numbers start at 0 until set or loaded.
   */
  @Column(value="integration_active_ind", def="integrationActive")
  private boolean _integrationActive = false;
  @Column(value="resolution_str", def="resolutionString", multiByte=true)
  private String _resolutionStr = null;
  @Column(value="resolution_str_type", def="resolutionStringType")
  private ResolutionStringType _resolutionStrType = ResolutionStringType.Prefix;
  @Column(value="resolution_use_case", def="resolutionUseCase")
  private ResolutionUseCase _resolutionUseCase = ResolutionUseCase.Never;
  @Column(value="auto_convert_users_ind", def="autoConvertUsers")
  private boolean _autoConvertUsers = false;
  @Column(value="can_edit_converted_ind", def="canEditConverted")
  private boolean _canEditConverted = false;
  @Column(value="delete_pending_ind", def="deletePending")
  private boolean _deletePending = false;

  private String _roleName = null;
  private String _dataSourceBatchUid = null;
  private String _dataSourceDescription = null;
}
