package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.service.impl.ReorderListTransaction;

import java.sql.Connection;
import java.util.List;

/**
 * Persists a PortfolioPageTemplate object to the DB
 */
public interface PortfolioPageTemplateDbPersister extends Persister
{
  /**
   * PortfolioPageTemplateDbPersister's service type string
   */
  final static String TYPE = "PortfolioPageTemplateDbPersister";

  /**
   * PortfolioPageTemplateDbPersister's factory singleton.
   */
  public final static DbPersisterFactory<PortfolioPageTemplateDbPersister> Default =
    DbPersisterFactory.newInstance(PortfolioPageTemplateDbPersister.class,
                                   TYPE);

  /**
   * Default method which persists a PortfolioPageTemplate and creates its own connection
   *
   * @param base   The PortfolioPageTemplate to persist
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(PortfolioPageTemplate base) throws ValidationException, PersistenceException;

  /**
   * Default method which persists a PortfolioPageTemplate and uses the provided connection
   *
   * @param base   The PortfolioPageTemplate to persist
   * @param conn   The database connection to use
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(PortfolioPageTemplate base, Connection conn) throws ValidationException, PersistenceException;

  /**
   * Default method which deletes a PortfolioPageTemplate and creates its own connection
   *
   * @param spId      The Id of the PortfolioPageTemplate to delete
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteById(Id spId) throws KeyNotFoundException, PersistenceException;

  /**
   * Default method which deletes a PortfolioPageTemplate using the provided connection
   *
   * @param spId      The Id of the PortfolioPageTemplate to delete
   * @param conn      The database connection to use
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteById(Id spId, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Default API to change the display order of a given PortfolioPageTemplate. Creates its own connection.
   *
   * @param fromPosition
   * @param toPosition
   * @param pgt The PortfolioPageTemplate to move to a new position
   * @throws ValidationException
   * @throws PersistenceException
   */
  void changeDisplayOrder(int fromPosition, int toPosition, PortfolioPageTemplate pgt, ReorderListTransaction.ReorderType reorderType, ReorderListTransaction.ObjectType objectType) throws ValidationException, PersistenceException;

  /**
   * Default API to change the display order of a given PortfolioPageTemplate, using the provided connection.
   *
   * @param fromPosition
   * @param toPosition
   * @param pgt The PortfolioPageTemplate to move to a new position
   * @param conn      The database connection to use
   * @throws ValidationException
   * @throws PersistenceException
   */
  void changeDisplayOrder(int fromPosition, int toPosition, PortfolioPageTemplate pgt, ReorderListTransaction.ReorderType reorderType, ReorderListTransaction.ObjectType objectType, Connection conn) throws ValidationException, PersistenceException;

  /**
   * Persists a list of PortfolioPageContentTemplateLink objects
   *
   * @param pList The List of objects to persist
   * @param conn The database connection to use
   * @throws PersistenceException If an error occurs during persiting
   */
  void persistContent(List<PortfolioPageContentTemplateLink> pList, Connection conn)
      throws PersistenceException;

  /**
   * Removes a list of PortfolioPageContentTemplateLink objects
   *
   * @param pList The List of objects to remove
   * @param conn The database connection to use
   * @throws PersistenceException If an error occurs during removal
   */
  void removeContent(List<PortfolioPageContentTemplateLink> pList, Connection conn)
      throws PersistenceException;
}
