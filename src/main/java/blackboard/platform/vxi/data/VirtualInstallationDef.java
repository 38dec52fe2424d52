/*
 * Names the attribute keys under which VirtualInstallation stores each of its fields; they group
 * into the installation's own database connection settings, connection pool bounds, statistics
 * database settings and three counts.
 */
package blackboard.platform.vxi.data;

import blackboard.data.BbObjectDef;

public interface VirtualInstallationDef
  extends BbObjectDef
{

  /**
   * Mapping of the VirtualInstallation class parameter to the column
   * attribute in the database table.
   */
  public final static String BBUID                   = "Bbuid";
  public final static String NAME                    = "Name";  //smart name
  public final static String DB_HOST                 = "DbHost"; //physical host
  /**
   * DbPort and StatDbPort both start at 0 in the VirtualInstallation constructor.
   */
  public final static String DB_PORT                 = "DbPort"; //physical port
  public final static String REMOTE                  = "Remote";
  public final static String DB_TYPE                 = "DbType";
  public final static String DB_USER                 = "DbUser";
  public final static String DB_PASS                 = "DbPass";
  public final static String DB_INSTANCE             = "DbInstance";
  public final static String DESCRIPTION             = "Description";
  public final static String ONLINE_IND              = "OnlineInd";
  /**
   * The constructor defaults the pool bounds to 1 and 10.
   */
  public final static String MIN_CONN_POOL_SIZE      = "MinConnPoolSize";
  public final static String MAX_CONN_POOL_SIZE      = "MaxConnPoolSize";

  // statistics information
  public final static String STAT_DB_HOST            = "StatDbHost";
  // statistics port
  public final static String STAT_DB_PORT            = "StatDbPort";
  // statistics database password
  public final static String STAT_DB_PASS            = "StatDbPass";
  /**
   * This indicator, like OnlineInd and Remote, starts as false in the constructor.
   */
  public final static String STAT_ENABLED_IND        = "StatEnabledInd";


  //count fields
  public final static String COUNT_HOSTNAMES         = "hostnameCount";
  /**
   * Unlike the other integer keys, the three count keys start as null in the VirtualInstallation
   * constructor, while their setters take an int.
   */
  public final static String COUNT_COURSES           = "courseCount";
  public final static String COUNT_USERS             = "userCount";


}
