package blackboard.platform.vxi.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * VirtualHost persistence class
 */
public class VirtualHost
  extends BbObject
{

  /**
   * Static reference to the DataType that represents this persistence class
   */
  public static final DataType DATA_TYPE = new DataType(VirtualHost.class);

  // definition of this persistence class
  public VirtualHost()
  {
    // Every attribute gets a default so getters have an entry before any setter runs.
    _bbAttributes.setString(VirtualHostDef.DESCRIPTION, null);
    _bbAttributes.setString(VirtualHostDef.HOSTNAME, null);
    // An unset Id means the host is not yet linked to a virtual installation.
    _bbAttributes.setId(VirtualHostDef.VIRTUAL_INSTALLATION_PK1, Id.UNSET_ID);
    // New hosts start offline and non-default until set otherwise.
    _bbAttributes.setBoolean(VirtualHostDef.ONLINE_IND, false);
    _bbAttributes.setBoolean(VirtualHostDef.IS_DEFAULT, false);
  }


  public boolean getOnlineIndicator()
  {
    // The safe getter yields a plain boolean even if the attribute was never loaded.
    return _bbAttributes.getSafeBoolean(VirtualHostDef.ONLINE_IND);
  }

  public void setOnlineIndicator(boolean val)
  {
    _bbAttributes.setBoolean(VirtualHostDef.ONLINE_IND, val);
  }

  public boolean getIsDefault()
  {
    return _bbAttributes.getSafeBoolean(VirtualHostDef.IS_DEFAULT);
  }

  public void setIsDefault(boolean val)
  {
    _bbAttributes.setBoolean(VirtualHostDef.IS_DEFAULT, val);
  }

  /**
   * @return The hostname associated with this virtual host.
   */
  public String getHostname()
  {
    // Unlike the raw getter, the safe getter is used for the hostname, so a missing value is not
    // returned as null.
    return _bbAttributes.getSafeString(VirtualHostDef.HOSTNAME);
  }

  /**
   * Set the hostname.
   *
   * @param vhost The short hostname
   */
  public void setHostname(String vhost)
  {
    _bbAttributes.setString(VirtualHostDef.HOSTNAME, vhost);
  }

  /**
   * @return The Id of the vi represented by this hostname
   */
  public Id getVirtualInstallationId()
  {
    // Plain getId, so the Id.UNSET_ID default comes back as is until a real id is set.
    return _bbAttributes.getId(VirtualHostDef.VIRTUAL_INSTALLATION_PK1);
  }

  /**
   * Set the Id for the vi represented by this hostname
   *
   * @param virtualInstallationId
   */
  public void setVirtualInstallationId(Id virtualInstallationId)
  {
    _bbAttributes.setId(VirtualHostDef.VIRTUAL_INSTALLATION_PK1, virtualInstallationId);
  }

  /**
   * @return The description for this hostname
   */
  public String getDescription()
  {
    return _bbAttributes.getSafeString(VirtualHostDef.DESCRIPTION);
  }

  /**
   * @param desc The new description for this hostname
   */
  public void setDescription(String desc)
  {
    _bbAttributes.setString(VirtualHostDef.DESCRIPTION, desc);
  }

  // standard implementation
  @Override
  public DataType getDataType()
  {
    return VirtualHost.DATA_TYPE;
  }
}
