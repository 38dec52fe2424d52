/*
 * Property names for LTIToolProxyCapability's @Column defs.
 */
package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

public interface LTIToolProxyCapabilityDef extends IdentifiableDef
{
  static final String LTI_TOOL_PROXY_ID = "toolProxyId";
  static final String CAPABILITY = "capability";
}
