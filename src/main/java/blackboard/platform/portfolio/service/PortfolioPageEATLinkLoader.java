package blackboard.platform.portfolio.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for PortfolioPageContentTemplateLink records. It builds on the generic identifiable
 * loader for that type.
 */
public interface PortfolioPageEATLinkLoader extends IdentifiableDbLoader<PortfolioPageContentTemplateLink>
{
  /**
   * Registration name that getInstance uses to find the loader.
   */
  String TYPE = "PortfolioPageEATLinkLoader";

  /**
   * Loads the template links for the given portfolio Id, limited to parent portfolios by the
   * method's own contract. It declares KeyNotFoundException.
   */
  List<PortfolioPageContentTemplateLink> loadForParentPortfoliosOnly(Id portfolioId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Same as the single-argument form, but runs on the caller's Connection.
   */
  List<PortfolioPageContentTemplateLink> loadForParentPortfoliosOnly(Id portfolioId, Connection conn)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Default methods for loader.
   */
  public final class Default
  {
    /**
     * Retrieves the default implementation for this loader.
     *
     * @return the default implementation of this loader.
     * @throws PersistenceException if there is an error retrieving the loader.
     */
    public static PortfolioPageEATLinkLoader getInstance()
      throws PersistenceException
    {
      // Looked up on every call from the database persistence manager.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The loader registered under TYPE must implement this interface, or the cast fails.
      return (PortfolioPageEATLinkLoader) pm.getLoader(TYPE);
    }
  }
}
