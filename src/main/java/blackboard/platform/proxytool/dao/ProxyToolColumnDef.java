/*
 * String constants naming ProxyTool columns; WS_CLIENT_PK1 is the parameter key that
 * loadByWsClientId binds.
 */
package blackboard.platform.proxytool.dao;

import blackboard.data.BbObjectDef;

public abstract interface ProxyToolColumnDef extends BbObjectDef
{
  public static final String WS_CLIENT_PK1 = "ws_client_pk1";
  public static final String ACTIVE = "active_ind";
}
