/*
 * Loads and saves ScoreProvider objects through the "ScoreProvider" SimpleDAO mapping. Providers
 * can be looked up by handle or by having no plugin id, and the book-data JSON cache is cleared
 * after each save.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.gradebook2.ScoreProvider;

import java.util.List;

/**
 * Simple DAO class for ScoreProviders
 * 
 * @see blackboard.persist.dao.impl.SimpleDAO
 */
public final class ScoreProviderDAO extends SimpleDAO<ScoreProvider>
{
  private ScoreProviderDAO() 
  {
    super(ScoreProvider.class, "ScoreProvider");
  }
  
  public static ScoreProviderDAO get()
  {
    return new ScoreProviderDAO();
  }
  
  public ScoreProvider getByHandle(String handle)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("handle", handle);
    
    try
    {
      // A handle with no match gives null instead of KeyNotFoundException, so callers must check
      // the result.
      return getDAOSupport().load(q);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }    
  }
  
  public List<ScoreProvider> getAllWithNullPluginId()
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addNullWhere("pluginId");    
    return getDAOSupport().loadList(q);
  }
  
  @Override
  public void persist(ScoreProvider t) throws PersistenceRuntimeException
  {
    // Saves first and only then flushes the book-data JSON cache; a failed save throws before the
    // flush and leaves the cache as it was.
    super.persist(t);
    
    //make sure cache is flushed
    BookDataToJSONCache.Factory.getInstance().flushAll();
  }
}
