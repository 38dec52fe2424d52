/*
 * Property names for LTIMessage columns, referenced by the def attribute of each @Column there;
 * the parameter list has no entry because it is not a mapped column.
 */
package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

/**
 * Definition for an LTIMessage definition.
 *
 */
public interface LTIMessageDef
  extends IdentifiableDef
{
  public static final String LTI_TOOL_PROXY_ID = "toolProxyId";
  public static final String LTI_RESOURCE_HANDLER_ID = "resourceHandlerId";
  public static final String MESSAGE_TYPE = "messageType";
  public static final String ENABLED_CAPABILITY = "enabledCapability";
  public static final String PATH = "path";    
}
