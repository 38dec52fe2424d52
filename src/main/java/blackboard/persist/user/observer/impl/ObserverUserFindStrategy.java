package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.user.observer.ObserverUserStrategy;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

/**
 * Base strategy for finding users. Subclasses create the query that is run.
 */
public abstract class ObserverUserFindStrategy extends ObserverUserStrategy
{
  /**
   * Creates the appropriate query. 
   * 
   * @param aUser User, observer
   * @return Query object that has been created. 
   */
  protected abstract Query createQuery(User aUser);
 
  public List<User> runQueryForUser(User aUser) 
  {   
    try
    {
      Query aQuery = createQuery(aUser);
      runQuery(aQuery);
      // The cast requires createQuery to return an ObserverSimpleFindQuery or a subclass.
      return (new QueryLoader<User>().getResults((ObserverSimpleFindQuery)aQuery));
    }
    catch (Exception e) 
    {
      // Any failure, including ObserverUserException and a failed cast, is logged with an empty
      // message and turned into a null result.
      LogServiceFactory.getInstance().logError("", e);
      return(null);
    }
  }
}
