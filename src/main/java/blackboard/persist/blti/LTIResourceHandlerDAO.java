/*
 * Plain data access for LTI resource handlers: all queries come from SimpleDAO, and
 * Factory.getInstance returns a new DAO, with its permission target set, on each call.
 */
package blackboard.persist.blti;

import blackboard.data.blti.LTIResourceHandler;
import blackboard.persist.dao.impl.SimpleDAO;

/**
 * DAO for {@link LTIResourceHandler} objects.
 */
public class LTIResourceHandlerDAO extends SimpleDAO<LTIResourceHandler>
{
  public static final class Factory
  {
    public static LTIResourceHandlerDAO getInstance()
    {
      return new LTIResourceHandlerDAO();
    }
  }

  public LTIResourceHandlerDAO()
  {
    super(LTIResourceHandler.class);
    getDAOSupport().setPermissionTarget("LTIResourceHandler");
  }
}
