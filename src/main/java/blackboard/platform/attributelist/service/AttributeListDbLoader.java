package blackboard.platform.attributelist.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface AttributeListDbLoader extends Loader
{

  /**
   * This value names the column-set loader rather than this interface, and it must stay equal to
   * the registered key or the lookup fails.
   */
  public final static String TYPE = "AttributeListColumnSetDbLoader";

  /**
   * Loads the list based on its unique ID
   * 
   * @param listId
   *          the list UID to load with
   * @return the AttributeList
   */
  public AttributeList loadList(ListId listId) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the list based on its unique ID
   * 
   * @param listId
   *          the list UID to load with
   * @param c
   *          the Connection to use
   * @return the AttributeList
   */
  public AttributeList loadList(ListId listId, Connection c) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the default list based on the ListId
   * 
   * @param listId
   *          the underlying Id of the DEFAULT list to load
   * @param c
   *          the Connection to use
   * @return the DEFAULT AttributeList
   */
  public AttributeList loadDefaultList(ListId listId, Connection c) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the default list based on the ListId
   * 
   * @param listId
   *          the underlying Id of the DEFAULT list to load
   * @return the DEFAULT AttributeList
   */
  public AttributeList loadDefaultList(ListId listId) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the list based on its BbPersistence ID (DB ID)
   * 
   * @param id
   *          the BB database ID to load with
   * @return the AttributeList
   */
  public AttributeList loadListById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the list based on its BbPersistence ID (DB ID)
   * 
   * @param id
   *          the ID to load with
   * @param c
   *          the Connection to use
   * @return the AttributeList
   */
  public AttributeList loadListById(Id id, Connection c) throws KeyNotFoundException, PersistenceException;

  /**
   * Syntactic sugar
   */
  public final static class Default
  {

    public static AttributeListDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast assumes the loader registered under TYPE implements this interface; if it
      // doesn't, a ClassCastException is thrown here.
      AttributeListDbLoader loader = (AttributeListDbLoader) pm.getLoader(TYPE);
      return loader;
    }
  }

}
