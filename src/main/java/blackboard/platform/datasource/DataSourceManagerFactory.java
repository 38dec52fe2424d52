/*
 * Holds one DataSourceManagerImpl, created when the class loads, and getInstance returns that same
 * instance on every call.
 */
package blackboard.platform.datasource;

import blackboard.platform.datasource.impl.DataSourceManagerImpl;

public class DataSourceManagerFactory
{
  private static DataSourceManager _dMgr = null;

  static
  {
    _dMgr = new DataSourceManagerImpl();
  }


  public static DataSourceManager getInstance() {
    return _dMgr;
  }



}
