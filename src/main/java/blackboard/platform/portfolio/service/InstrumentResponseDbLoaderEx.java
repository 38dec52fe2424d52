package blackboard.platform.portfolio.service;

import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

/**
 * DB loader ex for instrument responses.
 * 
 */

public interface InstrumentResponseDbLoaderEx extends InstrumentResponseDbLoader
{
  /**
   * Searches for instrument responses.
   * 
   * @return A List of instrument responses.
   */
  public List<InstrumentResponseView> search(InstrumentResponseSearch search)
  throws PersistenceException;
  
  public final static class Default
  {
    public static InstrumentResponseDbLoaderEx getInstance()
    throws PersistenceException
    {
      // Casts the loader registered under the base interface's TYPE. That only works if the
      // registered implementation also implements the Ex interface.
      return (InstrumentResponseDbLoaderEx)PersistenceServiceFactory.getInstance().
      getDbPersistenceManager().
      getLoader(InstrumentResponseDbLoader.TYPE);
    }
  }
}
