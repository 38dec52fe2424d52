/*
 * Property names for LTISecurityService's tool proxy foreign key, type, REST service and REST
 * action columns, used by their @Column def attributes.
 */
package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

/**
 * Definition for an LTISecurityService definition.
 *
 */
public interface LTISecurityServiceDef
  extends IdentifiableDef

  {
    public static final String LTI_TOOL_PROXY_ID = "toolProxyId";
    public static final String TYPE = "type";
    public static final String REST_SERVICE = "restService";
    public static final String REST_ACTION = "restAction";

  }
