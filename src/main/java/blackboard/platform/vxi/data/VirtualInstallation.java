package blackboard.platform.vxi.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class VirtualInstallation extends BbObject
{
  /**
   * Static reference to the DataType that represents this persistence class
   */
  public static final DataType DATA_TYPE = new DataType(VirtualInstallation.class);

  /**
   * Creates a virtual installation with default attribute values.
   */
  public VirtualInstallation()
  {
    // Every attribute gets a default so getters have an entry before any setter runs.
    _bbAttributes.setString(VirtualInstallationDef.BBUID, null);
    _bbAttributes.setString(VirtualInstallationDef.DB_HOST, null);
    _bbAttributes.setString(VirtualInstallationDef.DB_PASS, null);
    // A port of 0 stands for "not configured" until setDbPort is called.
    _bbAttributes.setInteger(VirtualInstallationDef.DB_PORT, 0);
    _bbAttributes.setString(VirtualInstallationDef.DB_TYPE, null);
    _bbAttributes.setString(VirtualInstallationDef.DB_USER, null);
    _bbAttributes.setString(VirtualInstallationDef.DESCRIPTION, null);
    _bbAttributes.setString(VirtualInstallationDef.NAME, null);
    _bbAttributes.setString(VirtualInstallationDef.DB_INSTANCE, null);
    _bbAttributes.setBoolean(VirtualInstallationDef.REMOTE, false);
    _bbAttributes.setBoolean(VirtualInstallationDef.ONLINE_IND, false);
    _bbAttributes.setInteger(VirtualInstallationDef.STAT_DB_PORT, 0);
    _bbAttributes.setString(VirtualInstallationDef.STAT_DB_PASS, null);
    _bbAttributes.setString(VirtualInstallationDef.STAT_DB_HOST, null);
    _bbAttributes.setBoolean(VirtualInstallationDef.STAT_ENABLED_IND, false);
    // Default pool size runs from 1 to 10 connections; nothing here checks that min stays at or
    // below max.
    _bbAttributes.setInteger(VirtualInstallationDef.MIN_CONN_POOL_SIZE, 1);
    _bbAttributes.setInteger(VirtualInstallationDef.MAX_CONN_POOL_SIZE, 10);
    // Counts start as null, so the int getters below are not safe to call until the counts are
    // set.
    _bbAttributes.setInteger(VirtualInstallationDef.COUNT_COURSES, null);
    _bbAttributes.setInteger(VirtualInstallationDef.COUNT_HOSTNAMES, null);
    _bbAttributes.setInteger(VirtualInstallationDef.COUNT_USERS, null);
  }

  public boolean getOnlineIndicator() {return _bbAttributes.getSafeBoolean(VirtualInstallationDef.ONLINE_IND);}
  public void setOnlineIndicator(boolean val){_bbAttributes.setBoolean(VirtualInstallationDef.ONLINE_IND, val);}


  /**
   * Get the bbUID.
   */
  public String getBbUid()
  {
     return _bbAttributes.getSafeString(VirtualInstallationDef.BBUID);
  }

  /**
   * Set the bbUID.
   * @param bbuid - system of record bbUID.
   */
  public void setBbUid(String bbuid)
  {
    _bbAttributes.setString(VirtualInstallationDef.BBUID, bbuid);
  }

  /**
   * Is this virtual installation a remote instance?
   * @return <code>true</code> if remote, <code>false</code> otherwise
   */
  public Boolean getIsRemote()
  {
    // A primitive boolean is autoboxed, so this never returns null.
    return _bbAttributes.getSafeBoolean(VirtualInstallationDef.REMOTE);
  }

  /**
   * Set the remote indicator for this virtual installation
   * @param bIsRemote true if remote instance, false otherwise
   */
  public void setIsRemote(boolean bIsRemote)
  {
    _bbAttributes.setBoolean(VirtualInstallationDef.REMOTE, bIsRemote);
  }

  /**
   * Get the smart name of this virtual installation.
   * @return
   */
  public String getName()
  {
    return _bbAttributes.getSafeString(VirtualInstallationDef.NAME);
  }

  /**
   * Set the smart name of this virtual installation.
   * @param
   */
  public void setName(String name)
  {
    _bbAttributes.setString(VirtualInstallationDef.NAME, name);
  }

  /**
   * Get the system of record Database type.
   * @return The database type of the physical database containing the table data for this virtual installation.
   */
  public String getDbType()
  {
    // Raw getString, unlike the safe getters, so this may return null when no type is set.
    return _bbAttributes.getString(VirtualInstallationDef.DB_TYPE);
  }

  /**
   * Set the system of record Database type.
   * @param dbType
   */
  public void setDbType(String dbType)
  {
     _bbAttributes.setString(VirtualInstallationDef.DB_TYPE, dbType);
  }


  /**
   * Get the system of record Database host name.
   * @return The host name of the physical database server containing the table data for this virtual installation.
   */
  public String getDbHost()
  {
    return _bbAttributes.getSafeString(VirtualInstallationDef.DB_HOST);
  }

  /**
   * Set the system of record Database host.
   * @param dbHost
   */
  public void setDbHost(String dbHost)
  {
     _bbAttributes.setString(VirtualInstallationDef.DB_HOST, dbHost);
  }

  /**
   * Get the system of record Database port.
   * @return The port to communicate on to the server.
   */
  public int getDbPort()
  {
    return _bbAttributes.getSafeInteger(VirtualInstallationDef.DB_PORT);
  }

  /**
   * Set the system of record Database port.
   * @param port
   */
  public void setDbPort(Integer port)
  {
    // The Integer overload may store null, after which getDbPort still returns an int via the safe
    // getter.
    _bbAttributes.setInteger(VirtualInstallationDef.DB_PORT, port);
  }

  /**
   * Set the system of record Database port.
   * @param port
   */
  public void setDbPort(int port)
  {
    _bbAttributes.setInteger(VirtualInstallationDef.DB_PORT, port);
  }

  /**
   * Set the minimum number of outgoing Connections to the database to keep available.
   * @param minconnpoolsize
   */
  public void setMinConnPoolSize(Integer minconnpoolsize)
  {
    _bbAttributes.setInteger(VirtualInstallationDef.MIN_CONN_POOL_SIZE, minconnpoolsize);
  }

  /**
   * Access the minimum number of outgoing Connections to the database to keep available.
   * @return
   */
  public int getMinConnPoolSize()
  {
    return _bbAttributes.getSafeInteger(VirtualInstallationDef.MIN_CONN_POOL_SIZE);
  }

  /**
   * Set the maximum number of outgoing Connections that will be available from the pool at one time.
   * @param maxconnpoolsize Maximum number of connections.
   */
  public void setMaxConnPoolSize(Integer maxconnpoolsize)
  {
    _bbAttributes.setInteger(VirtualInstallationDef.MAX_CONN_POOL_SIZE, maxconnpoolsize);
  }

  /**
   * The maximum number of Connections that will be available from the pool at one time.
   * @return
   */
  public int getMaxConnPoolSize()
  {
    return _bbAttributes.getSafeInteger(VirtualInstallationDef.MAX_CONN_POOL_SIZE);
  }

  /**
   * Get the database user that is used for transactions to the system of record database.
   * @return The username for populating the user connection pool.
   */
  public String getDbUser()
  {
    return _bbAttributes.getSafeString(VirtualInstallationDef.DB_USER);
  }

  /**
   *  Sets the database user that will be used for connecting to the system of record
   *  database.
   * @param dbUser
   */
  public void setDbUser(String dbUser)
  {
    _bbAttributes.setString(VirtualInstallationDef.DB_USER, dbUser);
  }

  /**
   * Get the database password for the database user.
   * @return The password for the user connection pool.
   */
  public String getDbPass()
  {
    return _bbAttributes.getSafeString(VirtualInstallationDef.DB_PASS);
  }

  /**
   *  Sets the database password that will be used for connecting to the system of record
   *  database.
   * @param dbPass
   */
  public void setDbPass(String dbPass)
  {
    _bbAttributes.setString(VirtualInstallationDef.DB_PASS, dbPass);
  }


  /**
   * Database instance name of the target CMS application database.
   *
   * @return Target Database instance name
   */
  public String getDbInstance()
  {
    // Raw getter; null until setDbInstance is called.
    return _bbAttributes.getString(VirtualInstallationDef.DB_INSTANCE);
  }

  /**
   * Database instance name of the target CMS application database.
   *
   * @return Target Database instance name
   */
  public String getStatisticDbInstance()
  {
    // Reads the same DB_INSTANCE key as getDbInstance; there is no separate statistics instance
    // attribute.
    return _bbAttributes.getString(VirtualInstallationDef.DB_INSTANCE);
  }

  /**
   * Database instance name of the target CMS application database.
   *
   * @param dbInstance Target Database instance name
   */
  public void setDbInstance(String dbInstance)
  {
    _bbAttributes.setString(VirtualInstallationDef.DB_INSTANCE, dbInstance);
  }


  /**
   * Gets the description.
   */
  public String getDescription()
  {
    return _bbAttributes.getSafeString(VirtualInstallationDef.DESCRIPTION);
  }

  /**
   * Sets the description.
   * @param description
   */
  public void setDescription(String description)
  {
    _bbAttributes.setString(VirtualInstallationDef.DESCRIPTION, description);
  }


  /**
   * Get the statistics database password.
   * @return The password for the user connection pool for the statistics database
   */
  public String getStatDbPass()
  {
    return _bbAttributes.getSafeString(VirtualInstallationDef.STAT_DB_PASS);
  }

  /**
   *  Sets the Statistics database password that will be used for connecting to the Statistics
   *  database.
   * @param dbPass
   */
  public void setStatDbPass(String dbPass)
  {
    _bbAttributes.setString(VirtualInstallationDef.STAT_DB_PASS, dbPass);
  }

  /**
   * Get the Statistics database host name.
   * @return The host name of the Statistics physical database server for this virtual installation.
   */
  public String getStatDbHost()
  {
    // Raw getter; null by default, unlike getDbHost.
    return _bbAttributes.getString(VirtualInstallationDef.STAT_DB_HOST);
  }

  /**
   * Set the Statistics Database host.
   * @param dbHost
   */
  public void setStatDbHost(String dbHost)
  {
     _bbAttributes.setString(VirtualInstallationDef.STAT_DB_HOST, dbHost);
  }

  /**
   * Set the Statistics Database port.
   * @param port
   */
  public void setStatDbPort(Integer port)
  {
    _bbAttributes.setInteger(VirtualInstallationDef.STAT_DB_PORT, port);
  }

  /**
   * Set the Statistics Database port.
   * @param port
   */
  public void setStatDbPort(int port)
  {
    _bbAttributes.setInteger(VirtualInstallationDef.STAT_DB_PORT, port);
  }

  /**
   * Get the Statistics Database port.
   * @return The port to communicate on to the statistics server.
   */
  public int getStatDbPort()
  {
    return _bbAttributes.getSafeInteger(VirtualInstallationDef.STAT_DB_PORT);
  }

  /**
   * Is the statistics data collection set as enabled
   * @return
   */
  public boolean getStatIsEnabled()
  {
    return _bbAttributes.getSafeBoolean(VirtualInstallationDef.STAT_ENABLED_IND);
  }

  /**
   * Set the enabled indicator for the statistics data collection
   * @param val
   */
  public void setStatIsEnabled(boolean val)
  {
    _bbAttributes.setBoolean(VirtualInstallationDef.STAT_ENABLED_IND, val);
  }

  /**
   * Obtain the number of hostname attributes associated with this virtual installation
   * @return
   */
  public int getHostCount()
  {
    // Unboxes the stored Integer; with the null default this throws NullPointerException until
    // setHostCount runs.
    return _bbAttributes.getInteger(VirtualInstallationDef.COUNT_HOSTNAMES);
  }

  /**
   * Sets the number of current hostname entries
   * associated with this virtual installation.
   * @param hostCount
   */
  public void setHostCount(int hostCount)
  {
    _bbAttributes.setInteger(VirtualInstallationDef.COUNT_HOSTNAMES, hostCount);
  }

  /**
   * Obtain the number of Course attributes associated with this virtual installation
   * @return
   */
  public int getCourseCount()
  {
    // Unboxes the stored Integer; with the null default this throws NullPointerException until
    // setCourseCount runs.
    return _bbAttributes.getInteger(VirtualInstallationDef.COUNT_COURSES);
  }

  /**
   * Sets the number of current courses
   * associated with this virtual installation.
   * @param courseCount
   */
  public void setCourseCount(int courseCount)
  {
    _bbAttributes.setInteger(VirtualInstallationDef.COUNT_COURSES, courseCount);
  }

  /**
   * Obtain the number of User attributes associated with this virtual installation
   * @return
   */
  public int getUserCount()
  {
    // Unboxes the stored Integer; with the null default this throws NullPointerException until
    // setUserCount runs.
    return _bbAttributes.getInteger(VirtualInstallationDef.COUNT_USERS);
  }

  /**
   * Sets the number of current users
   * associated with this virtual installation.
   * @param userCount
   */
  public void setUserCount(int userCount)
  {
    _bbAttributes.setInteger(VirtualInstallationDef.COUNT_USERS, userCount);
  }

  /**
   * Convenience method to obtain id as a String
   * @return
   */
  public String getPkId()
  {
    // Fails if the object has no id yet, since getId is used without a check.
    return getId().toExternalString();
  }

  /**
   * Returns the data type of this persistence class.
   */
  @Override
  public DataType getDataType()
  {
    return VirtualInstallation.DATA_TYPE;
  }
}
