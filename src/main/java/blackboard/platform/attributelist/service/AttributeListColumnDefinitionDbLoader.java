package blackboard.platform.attributelist.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface AttributeListColumnDefinitionDbLoader extends Loader
{

  /**
   * This key selects the loader from the persistence manager, so it must match the name under
   * which the implementation is registered.
   */
  public final static String TYPE = "AttributeListColumnDefinitionDbLoader";

  /**
   * Load an list's columns from the database.
   * 
   * @param listId
   *          the list id to load with
   * @return
   */
  public List<AttributeColumnDefinition> loadListColumns(ListId listId) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Load an list's default columns from the database. Assumes no Connection is
   * already available.
   * 
   * @param listId
   *          the list id to load with
   * @return
   */
  public List<AttributeColumnDefinition> loadDefaultListColumns(ListId listId) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Count the number of times a given attribute name appears in list columns,
   * given the Entity datatype
   * 
   * @param attributeName
   *          the attribute name, should be string such as "userName"
   * @param dataType
   *          the dataType of the attribute you're trying to use as a column,
   *          which tends to be different than your parent list's basedatatype
   * @param c
   *          a Connection object
   * @return
   */
  public int loadCountByAttributeNameAndEntityDatatype(String attributeName, DataType dataType, Connection c)
      throws PersistenceException;

  /**
   * Syntactic sugar
   */
  public final static class Default
  {

    public static AttributeListColumnDefinitionDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast assumes the loader registered under TYPE implements this interface; if it
      // doesn't, a ClassCastException is thrown here.
      return (AttributeListColumnDefinitionDbLoader) pm.getLoader(TYPE);
    }
  }
}
