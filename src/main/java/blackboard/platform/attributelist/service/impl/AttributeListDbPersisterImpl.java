package blackboard.platform.attributelist.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListColumnDefinitionImpl;
import blackboard.platform.attributelist.service.AttributeListColumnDefinitionDbPersister;
import blackboard.platform.attributelist.service.AttributeListDbPersister;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.SortedSet;

/**
 * Implementation of the AttributeListDbPersister interface used to persist 
 * AttributeList objects
 */
public class AttributeListDbPersisterImpl extends NewBaseDbPersister<AttributeList> implements AttributeListDbPersister
{  
  /**
   * Default Constructor
   */
  public AttributeListDbPersisterImpl()
  {
    super(false);
  }
  
  /**
   * Persist the AttributeList passed in
   */
  public void persist(AttributeList list, Connection con) throws ValidationException, PersistenceException
  {
    // A null connection is passed through to the base persister unchanged.
    super.doPersist(AttributeListDbMap.MAP, list, con);
  }

  /**
   * @see blackboard.persist.impl.BaseDbPersister#persist(blackboard.persist.Persistable)
   */
  public void persist(AttributeList list) throws ValidationException, PersistenceException
  {
    persist(list, null);
  }
  
  /**
   * Deletes all entities with matching id
   * @param id The id of the list to delete
   * @throws KeyNotFoundException If the item was not found
   * @throws PersistenceException If an error occured deleting the item
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  
  /**
   * Deletes all entities with matching id
   * @param id The id of the list to delete
   * @throws KeyNotFoundException If the item was not found
   * @throws PersistenceException If an error occured deleting the item
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(AttributeListDbMap.MAP);
    // Removes only the list row; its column rows are not deleted here.
    query.addWhere("id", id);
    super.runQuery(query, con);
  }

  /**
   * @see blackboard.platform.attributelist.service.AttributeListDbPersister#persistHeavy(blackboard.platform.attributelist.AttributeList)
   */
  public void persistHeavy(AttributeList list) throws ValidationException, PersistenceException
  {
    persistHeavy(list, null);
  }
  
  /**
   * @see blackboard.platform.attributelist.service.AttributeListDbPersister#persistHeavy(blackboard.platform.attributelist.AttributeList)
   */
  public void persistHeavy(AttributeList list, Connection con) throws ValidationException, PersistenceException
  {
    // Wraps the list row and its column rows in one transaction, so a failed column write does not
    // leave the list saved with partial columns.
    PersistHeavyTransaction transaction = new PersistHeavyTransaction(list);
    // A null connection makes the connection manager open its own connection; a supplied
    // connection joins the caller's transaction instead.
    if (con == null)
    {
      _bbDatabase.getConnectionManager().performTransaction(transaction);
    }
    else
    {
      _bbDatabase.getConnectionManager().performTransaction(transaction, con);
    }
  }
  
  /**
   * A transaction that works in conjunction with persistHeavy 
   * to allow for the saving of the parent column set and it's columns.
   *
   */
  private class PersistHeavyTransaction extends DatabaseTransaction
  {
    private AttributeList _list;
    private AttributeListColumnDefinitionDbPersister _columnPersister;
    
    /**
     * Initializes the transaction
     * @param list The list to persist
     * @throws PersistenceException If the persister can't be initialized
     */
    public PersistHeavyTransaction(AttributeList list) throws PersistenceException
    {
      super("Persist list");
      _list = list;
      _columnPersister = AttributeListColumnDefinitionDbPersister.Default.getInstance();
    }
    
    /**
     * @see blackboard.db.DatabaseTransaction#run(java.sql.Connection)
     */
    @Override
    public void run(Connection con) throws PersistenceException, ValidationException
    {
      // An id whose container is null has never been stored, so the list is treated as new and
      // there are no old column rows to delete.
      Container container = _list.getId().getContainer();
      boolean isUpdate = container == null
                       ? false
                       : container.isValidId(_list.getId());
      
      // On update, every stored column row is deleted first and all current columns are written
      // again as new rows, so columns dropped from the list vanish from the database.
      if (isUpdate)
      {
        deleteChildColumns(con);
      }
      // The list row must be written before its columns, because each column takes the list id as
      // its parent id, and a new list only gets that id here.
      AttributeListDbPersisterImpl.this.persist(_list, con);
      persistChildColumns(con);
    }
    
    /**
     * Persists columns for this list
     * @param con The connection to use
     * @throws PersistenceException If persistence fails
     * @throws ValidationException If a model does not validate
     */
    private void persistChildColumns(Connection con) throws PersistenceException, ValidationException
    {
      // The sorted set is copied into a list so each column's index can become its stored
      // position, giving positions 0..n-1 in sort order; three columns get 0, 1 and 2.
      ArrayList<AttributeColumnDefinition> columns = 
          new ArrayList<AttributeColumnDefinition>(_list.getColumns());
      
      for (int i = 0; i < columns.size(); i ++)
      {
        AttributeColumnDefinition column = columns.get(i);
        if (!(column instanceof AttributeListColumnDefinitionImpl))
        {
          // Only the concrete column class carries a parent id and a position, so any other
          // implementation stops the whole transaction.
          throw new UnsupportedOperationException("Unable to perist columns, unknown implementation type");
        }
        AttributeListColumnDefinitionImpl implCol = (AttributeListColumnDefinitionImpl)column;
        implCol.setParentColumnSetId(_list.getId());
        implCol.setPosition(i);
        _columnPersister.persist(implCol, con);
      }
    }
    /**
     * Deletes all columns for this list
     * @param con The connection to use
     * @throws KeyNotFoundException If the delete is unsuccessful
     * @throws PersistenceException If persistence fails
     */
    private void deleteChildColumns(Connection con) throws KeyNotFoundException, PersistenceException
    {
      // The ids of the deleted rows are reset to unset so that the later persist inserts new rows
      // rather than updating rows that no longer exist.
      _columnPersister.deleteByColumnSetId(_list.getId(), con);
      //Remove the children's id's
      SortedSet<AttributeColumnDefinition> columns = _list.getColumns();
      for (AttributeColumnDefinition column : columns)
      {
        if (column instanceof AttributeListColumnDefinitionImpl)
        {
          AttributeListColumnDefinitionImpl implCol = (AttributeListColumnDefinitionImpl)column;
          implCol.setId(Id.UNSET_ID);
        }
        else
        {
          throw new UnsupportedOperationException("Unable to perist columns, unknown implementation type");
        }
      }
    }
  }
}
