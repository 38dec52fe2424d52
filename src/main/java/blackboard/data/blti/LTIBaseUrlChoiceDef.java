/*
 * Property names used by the def attribute of each @Column in LTIBaseUrlChoice, one for each
 * mapped field including the tool proxy foreign key.
 */
package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

/**
 * Definition for an LTIBaseUrlChoice definition.
 *
 */
public interface LTIBaseUrlChoiceDef
  extends IdentifiableDef

  {
    public static final String LTI_TOOL_PROXY_ID = "toolProxyId";
    public static final String SELECTOR = "selector";
    public static final String SECURE_BASE_URL = "secureBaseUrl";
    public static final String DEFAULT_BASE_URL = "defaultBaseUrl";

  }
