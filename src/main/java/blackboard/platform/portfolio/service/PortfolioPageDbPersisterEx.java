/*
 * Adds to the page persister the ability to reorder pages and to save or remove a page's content
 * links. Each operation comes in two overloads: one without a Connection, and one that runs on a
 * caller-supplied Connection so it can join work already under way on that connection.
 * Default.getInstance resolves the implementation through the persistence manager.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.service.impl.ReorderListTransaction;

import java.sql.Connection;
import java.util.List;

public interface PortfolioPageDbPersisterEx extends PortfolioPageDbPersister
{


  /**
   * Changes the display order of a PortfolioPage.
   */
  void changeDisplayOrder(int newOrder, int oldOrder,
                          PortfolioPage portfolioPage, ReorderListTransaction.ReorderType rType,
                          ReorderListTransaction.ObjectType oType)
    throws ValidationException, PersistenceException;

  /**
   * Changes the display order of a PortfolioPage.
   */
  void changeDisplayOrder(int newOrder, int oldOrder,
                          PortfolioPage portfolioPage, ReorderListTransaction.ReorderType rType,
                          ReorderListTransaction.ObjectType oType,
                          Connection connection)
    throws ValidationException, PersistenceException;

  /**
   * Accepts a list of any subtype of PortfolioPageContentLink, because of the wildcard.
   */
  void persistContent(List <? extends PortfolioPageContentLink> contentLinks)
    throws PersistenceException;

  void persistContent(List <? extends PortfolioPageContentLink> contentLinks, Connection connection)
    throws PersistenceException;

  /**
   * Takes exactly List<PortfolioPageContentLink>, unlike persistContent, so a list typed to a
   * subclass cannot be passed here without conversion.
   */
  void removeContent(List <PortfolioPageContentLink> contentLinks)
    throws PersistenceException;

  void removeContent(List <PortfolioPageContentLink> contentLinks, Connection connection)
    throws PersistenceException;

  /**
   * The default implementations for this persister.
   */
  public final class Default
  {
    /**
     * Returns the default instance of this persister.
     *
     * @return the default instance of this page persister.
     */
    public static PortfolioPageDbPersisterEx getInstance() throws PersistenceException
    {
      // The lookup key is TYPE inherited from PortfolioPageDbPersister, so this returns the same
      // registered persister as the base interface's factory.
      BbPersistenceManager pm =
        PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException unless that registered persister also implements this
      // extended interface.
      return (PortfolioPageDbPersisterEx)pm.getPersister(TYPE);
    }
  }
}
