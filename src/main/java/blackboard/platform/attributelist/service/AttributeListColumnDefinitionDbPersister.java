package blackboard.platform.attributelist.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface AttributeListColumnDefinitionDbPersister extends Persister
{

  /**
   * This key selects the persister from the persistence manager, so it must match the name under
   * which the implementation is registered.
   */
  public final static String TYPE = "AttributeListColumnDefinitionDbPersister";

  /**
   * The basic, straight up, saving method for AttributeColumnDefinition - which we all
   * know and love. All other saving methods go through this one (fortunately for you).
   * Its primary role is to keep the ontology clean: that is, it will delete previous column position keys if this column position has been revised.
   * <br><br>
   * NOTE: If the given AttributeColumn object claims to be a Default column, than this method is not executed.
   * Default column persisters are intentionally not-implemented.
   * 
   * @param column the column to persist
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(AttributeColumnDefinition column) throws ValidationException, PersistenceException;

  /**
   * The basic, straight up, saving method for list column defs - which we all
   * know and love (fortunately this is a AttributeColumnDefinition)
   * 
   * @param column
   *          the column to persist
   * @param c
   *          the connection to use (or null if none available)
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(AttributeColumnDefinition column, Connection c) throws ValidationException, PersistenceException;

  /**
   * Delete a list column definition by its ID (which, again, we all know
   * and love)
   * 
   * @param columnId
   *          the ID of the column to delete
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id columnId) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete a list column definition by its ID (which, again, we all know
   * and love) - in the given connection.
   * 
   * @param columnId
   *          the ID of the column to delete
   * @param c
   *          the connection to use (or null if none)
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id columnId, Connection c) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete a list column definition by its parent column set id
   * 
   * @param listId
   *          the ID of the parent column set to delete
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByColumnSetId(Id listId) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete a list column definition by its parent column set id - in the given
   * connection
   * 
   * @param listId
   *          the ID of the parent column set to delete
   * @param c
   *          the connection to use (or null if none)
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByColumnSetId(Id listId, Connection c) throws KeyNotFoundException, PersistenceException;

  /**
   * special method which will delete any customized columns if associated with
   * this list or list user Id.
   * 
   * @param listId
   * @param c
   *          the database connection to be used (or none, if necessary)
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteCustomizedColumns(ListId listId, Connection c) throws KeyNotFoundException, PersistenceException;

  /**
   * Syntactic sugar
   */
  public final static class Default
  {

    public static AttributeListColumnDefinitionDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast assumes the persister registered under TYPE implements this interface; if it
      // doesn't, a ClassCastException is thrown here.
      return (AttributeListColumnDefinitionDbPersister) pm.getPersister(TYPE);
    }
  }
}
