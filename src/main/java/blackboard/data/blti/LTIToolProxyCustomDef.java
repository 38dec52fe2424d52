/*
 * Property names for LTIToolProxyCustom's @Column defs: the proxy id, key and value.
 */
package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

public interface LTIToolProxyCustomDef extends IdentifiableDef {

	static final String LTI_TOOL_PROXY_ID = "toolProxyId";
	static final String LTI_KEY = "ltiKey";
	static final String LTI_VALUE = "ltiValue";
	
}
