/*
 * Property names for LTIToolProxy's @Column defs. The strings don't always echo field names:
 * LTI_ID keeps its underscore, and TP_PRODUCT_INSTANCE_GUID names the property tpProductInstance
 * while the field is _tpToolProductInstanceGuid, so look up each value rather than deriving it.
 */
package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

public interface LTIToolProxyDef extends IdentifiableDef {

	static final String LTI_ID                         = "lti_id";
	static final String CONTEXT                        = "context";
	static final String TYPE                           = "type";
	static final String LTI_VERSION                    = "ltiVersion";
	static final String TOOL_PROXY_GUID                = "toolProxyGuid";
	static final String TOOL_PROFILE_ID                = "toolProfileId";
	static final String TOOL_CONSUMER_PROFILE          = "toolConsumerProfile";
	static final String TP_PRODUCT_INSTANCE_GUID       = "tpProductInstance";
	static final String TP_PRODUCT_INSTANCE_JSON       = "tpProductInstanceJson";
	static final String SECURITY_CONT_SHARED_SECRET    = "securityContSharedSecret";
}
