package blackboard.platform.vxi.data;

import blackboard.data.BbObjectDef;

/**
 * Definition of VirtualHost persistence class
 */
public interface VirtualHostDef
  extends BbObjectDef
{

  /**
   * Mapping of the Virtual Hostname class parameter to the column
   * attribute in the database table.
   */
  public static final String VIRTUAL_INSTALLATION_PK1 = "VirtualInstallationId";
  /**
   * These strings are the attribute keys for the getters and setters in VirtualHost.
   */
  public static final String HOSTNAME = "HostName";
  public static final String DESCRIPTION = "Description";
  public static final String ONLINE_IND = "OnlineInd";
  /**
   * The key text differs from the constant name, so use the constant, not the literal.
   */
  public static final String IS_DEFAULT = "DefaultInd";
}
