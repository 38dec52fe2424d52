/*
 * Declares lookup of the deployment an instrument response belongs to, optionally on a
 * caller-supplied JDBC connection. Default fetches the registered implementation from the
 * persistence manager by TYPE.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * DB loader for instrument responses.
 * 
 */

public interface InstrumentResponseDbLoader
{
  /**
   * Registration key for the persistence manager; the Ex loader looks up this same key.
   */
  public static final String TYPE = "InstrumentResponseDbLoader";

  /**
   * Loads the deployment associated with a given instrument response.
   */
  public Deployment loadDeploymentForResponse(Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Uses the given connection.
   */
  public Deployment loadDeploymentForResponse(Id id, Connection conn)
    throws KeyNotFoundException, PersistenceException;

  public final static class Default
  {
    public static InstrumentResponseDbLoader getInstance()
      throws PersistenceException
    {
      // Casts whatever is registered under TYPE, so a loader of another type fails here with
      // ClassCastException.
      return (InstrumentResponseDbLoader)PersistenceServiceFactory
          .getInstance().getDbPersistenceManager().getLoader(
              InstrumentResponseDbLoader.TYPE);
    }
  }
}
