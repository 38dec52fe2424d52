package blackboard.collab.vc.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * Implementation of VcServer data object.
 */


public class VcServer extends BbObject
{
  @SuppressWarnings("unchecked")
  public static final DataType DATA_TYPE = new DataType(VcServer.class);

  /**
   * Creates a new VcServer object
   */
  public VcServer()
  {
    // Defaults are set up front so every attribute exists before any getter reads it.
    _bbAttributes.setString(VcServerDef.HOST, null);
    // A port of 0 marks a port that has not been configured yet.
    _bbAttributes.setInteger(VcServerDef.TCP_PORT, 0);
    _bbAttributes.setInteger(VcServerDef.HTTP_PORT, 0);
    // New servers start offline and are not offered until marked online.
    _bbAttributes.setBoolean(VcServerDef.IS_ONLINE, false);
    _bbAttributes.setBoolean(VcServerDef.IS_SECURE, false);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Get host name for this this VcServer object
   * @return host name of VcServer object as String
   */
  public String getHost()
  {
    // Reads through the safe accessor because the host is null until set.
    return _bbAttributes.getSafeString(VcServerDef.HOST);
  }

  /**
   * Set the host name for this VcServer object
   *
   * @param host a String, representing the host name for this VcServer object
   */
  public void setHost(String host)
  {
    _bbAttributes.setString(VcServerDef.HOST, host);
  }

  /**
   * Get the TCP port for this VcServer object
   * @return integer, represening the TCP port for this VcServer object
   */
  public int getTcpPort()
  {
    // Reads through the safe accessor, giving 0 for an unset port.
    return _bbAttributes.getSafeInteger(VcServerDef.TCP_PORT);
  }

  /**
   * Set the TCP port for this VcServer object
   * @param tcpPort the TCP port to set as integer
   */
  public void setTcpPort(int tcpPort)
  {
    _bbAttributes.setInteger(VcServerDef.TCP_PORT, tcpPort);
  }

  /**
   * Get the HTTP port for this VcServer object
   * @return integer, represening the HTTP port for this VcServer object
   */
  public int getHttpPort()
  {
    return _bbAttributes.getSafeInteger(VcServerDef.HTTP_PORT);
  }

  /**
   * Set the HTTP port for this VcServer object
   * @param httpPort the HTTP port to set as integer
   */
  public void setHttpPort(int httpPort)
  {
    _bbAttributes.setInteger(VcServerDef.HTTP_PORT, httpPort);
  }

  /**
   * Does this VcServer use a secure connection
   * @return a boolean value indicating whether this VcServer
   *       uses a secure connection
   */
  public boolean getIsSecure()
  {
    return _bbAttributes.getSafeBoolean(VcServerDef.IS_SECURE);
  }

  /**
   * Set if this VcServer uses a secure connection
   * @param isSecure value indicating if this VcServer uses a secure connection
   */
  public void setIsSecure(boolean isSecure)
  {
    _bbAttributes.setBoolean(VcServerDef.IS_SECURE, isSecure);
  }

  /**
   * Is this VcServer available for use
   * @return a boolean value indicating whether this VcServer
   *         is available for use
   */
  public boolean getIsOnline()
  {
    // This flag decides whether the server is treated as available for use.
    return _bbAttributes.getSafeBoolean(VcServerDef.IS_ONLINE);
  }

  /**
   * Set if this VcServer is available for use
   * @param isOnline a boolean value indicating whether this VcServer
   *                 is available for use
   */
  public void setIsOnline(boolean isOnline)
  {
    _bbAttributes.setBoolean(VcServerDef.IS_ONLINE, isOnline);
  }
}
