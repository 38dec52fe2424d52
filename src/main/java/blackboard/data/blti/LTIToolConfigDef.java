/*
 * Property names for LTIToolConfig's @Column defs; declared as a class implementing
 * IdentifiableDef, the constants are still reached as LTIToolConfigDef.NAME, just like the
 * interface-based Def types.
 */
package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

public class LTIToolConfigDef implements IdentifiableDef {
  
  public static final String LTI_TOOL_PROXY_ID   = "toolProxyId";
  public static final String CONFIG_STATUS       = "configStatus";
  public static final String TOOL_NAME           = "toolName";
  public static final String LTI_VERSION         = "ltiVersion";
  public static final String BLTI_DOMAIN_CONFIG_ID = "bltiDomainConfigId";
  
  
}
