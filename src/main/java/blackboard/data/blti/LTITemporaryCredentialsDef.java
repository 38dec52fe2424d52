/*
 * Property names used as the def of LTITemporaryCredentials' @Column annotations.
 */
package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

public interface LTITemporaryCredentialsDef extends IdentifiableDef
{
  static final String KEY = "regKey";
  static final String PASSWORD = "regPassword";
  static final String EXPIRATION = "expiration";
  static final String TOOL_PROXY_GUID = "tool_proxy_guid";
}
