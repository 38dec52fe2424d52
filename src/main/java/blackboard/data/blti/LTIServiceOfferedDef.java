/*
 * Property names that LTIServiceOffered's @Column annotations use as their def, so each string
 * must match its use there.
 */
package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

public interface LTIServiceOfferedDef extends IdentifiableDef
{
  static final String LTI_TOOL_PROXY_ID = "toolProxyId";
  static final String ENDPOINT = "endpoint";
  static final String REST_ACTIONS = "restActions";
  static final String LD_ID = "ldId";
  static final String FORMATS = "formats";
}
