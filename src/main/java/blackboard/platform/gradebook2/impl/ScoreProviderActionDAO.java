/*
 * Loads ScoreProviderAction objects through the SimpleDAO mapping named "ScoreProviderAction",
 * with one query that returns every action whose scoreProviderId matches.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.gradebook2.ScoreProviderAction;

import java.util.List;

/**
 * Simple DAO class for ScoreProviderActions
 * 
 * @see blackboard.persist.dao.impl.SimpleDAO
 */
public final class ScoreProviderActionDAO extends SimpleDAO<ScoreProviderAction>
{
  private ScoreProviderActionDAO() 
  {
    super(ScoreProviderAction.class, "ScoreProviderAction");
  }
  
  /**
   * The constructor is private, so this is the only way to get an instance; each call builds a new
   * one.
   */
  public static ScoreProviderActionDAO get()
  {
    return new ScoreProviderActionDAO();
  }
  
  public List<ScoreProviderAction> getByScoreProviderId(Id scoreProviderId) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("scoreProviderId", scoreProviderId);
    return getDAOSupport().loadList(q);
  }
}
