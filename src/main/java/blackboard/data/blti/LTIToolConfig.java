/*
 * Maps rows of lti_tool_config, one tool configuration under an LTIToolProxy, with an approval
 * status, tool name, LTI version and a link to a BasicLTIDomainConfig. Status is stored as a
 * one-letter code through @EnumValueMapping. Three counters sit beside the mapped fields without
 * @Column, so these annotations don't persist them; they are filled only through their setters.
 */
package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.NotNull;

@Table("lti_tool_config")
public class LTIToolConfig extends AbstractIdentifiable {

  public static final DataType DATA_TYPE = new DataType(LTIToolConfig.class);
  
  /**
   * The codes are listed in the same order as the constants below: A for Approved, U for
   * Unapproved, N for NeedsApproval; adding or reordering a constant means updating this list in
   * step.
   */
  @EnumValueMapping(values={"A","U","N"})
  public enum Status {
    Approved,
    Unapproved,
    NeedsApproval
  }
  
  @Column(value="lti_tool_proxy_pk1", def=LTIToolConfigDef.LTI_TOOL_PROXY_ID)
  @RefersTo(LTIToolProxy.class)
  private Id _toolProxyId;
  
  @Column(value="config_status", def=LTIToolConfigDef.CONFIG_STATUS)
  private Status _configStatus;

  @Column(value="tool_name", def=LTIToolConfigDef.TOOL_NAME)
  private String _toolName;
  
  @Column(value="lti_version", def=LTIToolConfigDef.LTI_VERSION)
  private String _ltiVersion;
  
  @Column(value="blti_domain_config_pk1", def=LTIToolConfigDef.BLTI_DOMAIN_CONFIG_ID)
  @RefersTo(BasicLTIDomainConfig.class)
  private Id _bltiDomainConfigid;
  
  private int _usageCount;
  private int _resourceCount;
  private int _placementCount;
  
  
  /**
   * Only the tool proxy id is validated as non-null; status, name and version may be left null.
   */
  @NotNull(message = "LTIToolConfig.toolProxyId - is null")
  public Id getToolProxyId() {
    return _toolProxyId;
  }
  public void setToolProxyId(Id toolProxyId) {
    this._toolProxyId = toolProxyId;
  }
  public Status getConfigStatus() {
    return _configStatus;
  }
  public void setConfigStatus(Status configStatus) {
    this._configStatus = configStatus;
  }
  public String getToolName() {
    return _toolName;
  }
  public void setToolName(String toolName) {
    this._toolName = toolName;
  }
  public String getLtiVersion() {
    return _ltiVersion;
  }
  public void setLtiVersion(String ltiVersion) {
    this._ltiVersion = ltiVersion;
  }
  public Id getBltiDomainConfigid() {
    return _bltiDomainConfigid;
  }
  public void setBltiDomainConfigid(Id bltiDomainConfigid) {
    this._bltiDomainConfigid = bltiDomainConfigid;
  }
  public int getUsageCount() {
    return _usageCount;
  }
  public void setUsageCount(int usageCount) {
    this._usageCount = usageCount;
  }
  public int getResourceCount() {
    return _resourceCount;
  }
  public void setResourceCount(int resourceCount) {
    this._resourceCount = resourceCount;
  }
  public int getPlacementCount() {
    return _placementCount;
  }
  public void setPlacementCount(int placementCount) {
    this._placementCount = placementCount;
  }
}
