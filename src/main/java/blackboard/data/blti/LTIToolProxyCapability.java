/*
 * Maps rows of lti_tool_proxy_capability, each recording one capability string for the
 * LTIToolProxy referenced through _toolProxyId. A proxy with several capabilities therefore has
 * one row per capability. Nothing here prevents the same string from being stored twice for one
 * proxy.
 */
package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.NotNull;

@Table("lti_tool_proxy_capability")
public class LTIToolProxyCapability extends AbstractIdentifiable {

  public static final DataType DATA_TYPE = new DataType(LTIToolProxyCapability.class);

  @Column(value="lti_tool_proxy_pk1", def=LTIToolProxyCapabilityDef.LTI_TOOL_PROXY_ID)
  @RefersTo(LTIToolProxy.class)
  private Id _toolProxyId;

  @Column(value="capability", def=LTIToolProxyCapabilityDef.CAPABILITY)
  private String _capability;

  /**
   * The proxy id is required by validation; the capability string is not.
   */
  @NotNull(message = "LTIToolProxyCapability.toolProxyId - is null")
  public Id getToolProxyId() {
    return _toolProxyId;
  }

  public void setToolProxyId(Id toolProxyId) {
    this._toolProxyId = toolProxyId;
  }

  public String getCapability() {
    return _capability;
  }

  public void setCapability(String capability) {
    this._capability = capability;
  }
}
