package blackboard.platform.portfolio.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioStyle;

import java.sql.Connection;
import java.util.List;

/**
 * Loads PortfolioStyle records and also the PortfolioLayout records. Layouts have no loader of
 * their own in this package.
 */
public interface PortfolioStyleDbLoader extends Loader
{

  /**
   * The name of this loader.
   */
  public static final String TYPE = "PortfolioStyleDbLoader";

  /**
   * Returns a PortfolioStyle based on Id.
   *
   * @param PortfolioStyleId the Id number of the PortfolioStyle to retrieve.
   * @return a PortfolioStyle object that can be modified or passed to a persister.
   */
  PortfolioStyle loadById(Id PortfolioStyleId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a PortfolioStyle based on Id.
   *
   * @param PortfolioStyleId the Id number of the PortfolioStyle to retrieve.
   * @param connection the database Connection to use for this load operation.
   * @return a PortfolioStyle object that can be modified or passed to a persister.
   */
  PortfolioStyle loadById(Id PortfolioStyleId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieve all of the PortfolioStyles in the system.
   *
   * @return All of the PortfolioStyles in the system
   */
  List<PortfolioStyle> loadAll()
    throws KeyNotFoundException, PersistenceException;

  /**
   * Retrieve all of the PortfolioStyles in the system.
   *
   * @param connection the database Connection to use for this load operation.
   * @return All of the PortfolioStyles in the system
   */
  List<PortfolioStyle> loadAll(Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns all of the available PortfolioLayouts in a list
   *
   * @return List of all PortfolioLayouts objects
   */
  public List<PortfolioLayout> getAllPortfolioLayouts()
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns all of the available PortfolioLayouts in a list
   * @param connection the database Connection to use for this load operation.
   *
   * @return List of all PortfolioLayouts objects
   */
  public List<PortfolioLayout> getAllPortfolioLayouts(Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Loads one PortfolioLayout by Id. KeyNotFoundException is declared for an unknown Id.
   */
  public PortfolioLayout getPortfolioLayoutById(Id id)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Same as the Id-only form, but runs on the caller's Connection.
   */
  public PortfolioLayout getPortfolioLayoutById(Id id, Connection connection)
      throws KeyNotFoundException, PersistenceException;
  

  /**
   * The default implementations for this loader.
   */
  public final class Default
  {
    /**
     * Returns the default instance of this loader.
     *
     * @return the default instance of this loader.
     */
    public static PortfolioStyleDbLoader getInstance() throws PersistenceException
    {
      // Looked up on every call from the database persistence manager.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The loader registered under TYPE must implement this interface, or this cast throws
      // ClassCastException.
      return (PortfolioStyleDbLoader)pm.getLoader(TYPE);
    }
  }


}
