/*
 * Plain data access for LTI tool proxies: all queries come from SimpleDAO, and Factory.getInstance
 * returns a new DAO with its permission target set.
 */
package blackboard.persist.blti;

import blackboard.data.blti.LTIToolProxy;
import blackboard.persist.dao.impl.SimpleDAO;

/**
 * DAO for {@link LTIToolProxy} objects.
 */
public class LTIToolProxyDAO extends SimpleDAO<LTIToolProxy>
{
  public static final class Factory
  {
    public static LTIToolProxyDAO getInstance()
    {
      return new LTIToolProxyDAO();
    }
  }

  public LTIToolProxyDAO()
  {
    super(LTIToolProxy.class);
    getDAOSupport().setPermissionTarget("LTIToolProxy");
  }
}
