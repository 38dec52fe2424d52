/*
 * Maps rows of lti_tool_proxy, the record that the service, capability, custom and tool config
 * tables point to through their lti_tool_proxy_pk1 columns. It carries the proxy's identifiers
 * (lti id, GUID, tool profile id, product instance GUID), its context, type and LTI version, the
 * tool consumer profile and product instance JSON as strings, and a shared secret. Every column is
 * flagged multiByte. Most getters carry @NotNull so validation rejects a proxy missing those
 * values; only lti id and tool profile id are left unchecked.
 */
package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.NotNull;

@Table("lti_tool_proxy")
public class LTIToolProxy extends AbstractIdentifiable {

  public static final DataType DATA_TYPE = new DataType(LTIToolProxy.class); 
  
  /**
   * The parentheses around "lti_id" leave the value the same as the bare string.
   */
  @Column(value=("lti_id"), def=LTIToolProxyDef.LTI_ID, multiByte=true)
  private String _lti_id;
  
  @Column(value="context", def=LTIToolProxyDef.CONTEXT, multiByte=true)
  private String _context;
  
  @Column(value="type", def=LTIToolProxyDef.TYPE, multiByte=true)
  private String _type;
  
  @Column(value="lti_version", def=LTIToolProxyDef.LTI_VERSION, multiByte=true)
  private String _ltiVersion;
  
  /**
   * LTITemporaryCredentials keeps a tool_proxy_guid string column of the same name instead of a
   * foreign key.
   */
  @Column(value="tool_proxy_guid", def=LTIToolProxyDef.TOOL_PROXY_GUID, multiByte=true)
  private String _toolProxyGuid;
  
  @Column(value="tool_profile_id", def=LTIToolProxyDef.TOOL_PROFILE_ID, multiByte=true)
  private String _toolProfileId;
  
  @Column(value="tool_consumer_profile", def=LTIToolProxyDef.TOOL_CONSUMER_PROFILE, multiByte=true)
  private String _toolConsumerProfile;
  
  /**
   * Field is named _tpToolProductInstanceGuid while the column is tp_product_instance_guid; its
   * getter and setter follow the field name.
   */
  @Column(value="tp_product_instance_guid", def=LTIToolProxyDef.TP_PRODUCT_INSTANCE_GUID, multiByte=true)
  private String _tpToolProductInstanceGuid;
  
  /**
   * Holds the product instance as a raw JSON string; nothing here parses or checks its contents.
   */
  @Column(value="tp_product_instance_json", def=LTIToolProxyDef.TP_PRODUCT_INSTANCE_JSON, multiByte=true)
  private String _tpProductInstanceJson;
  
  /**
   * Kept as a plain String field and returned unchanged by its getter.
   */
  @Column(value="security_cont_shared_secret", def=LTIToolProxyDef.SECURITY_CONT_SHARED_SECRET, multiByte=true)
  private String _securityContSharedSecret;

  /**
   * Accessor names keep the field's underscore, so the bean property reads lti_id, matching
   * LTIToolProxyDef.LTI_ID.
   */
  public String getLti_id() {
    return _lti_id;
  }

  public void setLti_id(String lti_id) {
    this._lti_id = lti_id;
  }

  @NotNull(message = "LTIToolProxy.context - is null")
  public String getContext() {
    return _context;
  }

  public void setContext(String context) {
    this._context = context;
  }

  @NotNull(message = "LTIToolProxy.type - is null")
  public String getType() {
    return _type;
  }

  public void setType(String type) {
    this._type = type;
  }

  @NotNull(message = "LTIToolProxy.ltiVersion - is null")
  public String getLtiVersion() {
    return _ltiVersion;
  }

  public void setLtiVersion(String ltiVersion) {
    this._ltiVersion = ltiVersion;
  }

  @NotNull(message = "LTIToolProxy.toolProxyGuid - is null")
  public String getToolProxyGuid() {
    return _toolProxyGuid;
  }

  public void setToolProxyGuid(String toolProxyGuid) {
    this._toolProxyGuid = toolProxyGuid;
  }

  public String getToolProfileId() {
    return _toolProfileId;
  }

  public void setToolProfileId(String toolProfileId) {
    this._toolProfileId = toolProfileId;
  }

  @NotNull(message = "LTIToolProxy.toolConsumerProfile - is null")
  public String getToolConsumerProfile() {
    return _toolConsumerProfile;
  }

  public void setToolConsumerProfile(String toolConsumerProfile) {
    this._toolConsumerProfile = toolConsumerProfile;
  }

  @NotNull(message = "LTIToolProxy.tpToolProductInstanceGuid - is null")
  public String getTpToolProductInstanceGuid() {
    return _tpToolProductInstanceGuid;
  }

  public void setTpToolProductInstanceGuid(String tpToolProductInstanceGuid) {
    this._tpToolProductInstanceGuid = tpToolProductInstanceGuid;
  }

  @NotNull(message = "LTIToolProxy.tpProductInstanceJson - is null")
  public String getTpProductInstanceJson() {
    return _tpProductInstanceJson;
  }

  public void setTpProductInstanceJson(String tpProductInstanceJson) {
    this._tpProductInstanceJson = tpProductInstanceJson;
  }

  @NotNull(message = "LTIToolProxy.securityContSharedSecret - is null")
  public String getSecurityContSharedSecret() {
    return _securityContSharedSecret;
  }

  public void setSecurityContSharedSecret(String securityContSharedSecret) {
    this._securityContSharedSecret = securityContSharedSecret;
  }
}
