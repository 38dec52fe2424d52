package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

/**
 * Base strategy for observer user business logic.
 */
public abstract class ObserverUserStrategy
{
	/**
	 * Unimplemented by default.
	 * Runs a query for an observer and observee pair.
   * 
	 * @param anObserver Observer.
	 * @param anObservee Observee.
	 */
  public void runQuery(User anObserver, User anObservee) {}
  
  /**
   * Unimplemented by default; returns null.
   * Runs the query for the given user and returns the resulting users.
   * 
   * @param aUser User.
   */

  public List<User> runQueryForUser(User aUser) { return null; }

  /**
   * Unimplemented by default; returns null.
   * Runs the query for the user with the given id and returns the resulting users.
   * 
   * @param aUserId User's Id
   */
  
  public List<User> runQueryForUser(Id aUserId) { return null; }

  /**
   * Unimplemented by default; returns null.
   * Runs the query for the given user and returns the results as DTOs.
   * 
   * @param aUser
   * @return List<? extends ObserverUserType>
   */
  public List<? extends ObserverUserType> runQueryForDTO(User aUser) { return null; }

  /**
   * Executes the query.
   * 
   * @param aQuery Query object to run.
   * @throws PersistenceException if the query fails
   */
  protected abstract void executeQuery(Query aQuery) throws PersistenceException;

  /**
   * Runs query, logging failures and rethrowing them as ObserverUserException.
   * 
   * @param aQuery Query object to run.
   */
  protected void runQuery(Query aQuery)
  {
    // Only PersistenceException is wrapped; other runtime exceptions from executeQuery pass
    // through unchanged and unlogged.
    try
    {
      executeQuery(aQuery);
    }
    catch (PersistenceException pe)
    {
      StringBuffer exceptionMessage = new StringBuffer(
          "The users' info is not available: ");
      exceptionMessage.append(pe.getMessage());
      // The original exception is kept as the cause, so its stack trace survives the wrapping.
      ObserverUserException oe = new ObserverUserException(exceptionMessage.toString(), pe);
      // The error is logged here before being thrown, so callers that also log will record it
      // twice.
      LogServiceFactory.getInstance().logError(exceptionMessage.toString(), oe);
      throw oe;
    }
  }
}
