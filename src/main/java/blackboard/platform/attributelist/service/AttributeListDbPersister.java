package blackboard.platform.attributelist.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface AttributeListDbPersister extends Persister
{

  /**
   * This value names the column-set persister, and it must stay equal to the key under which the
   * implementation is registered.
   */
  public final static String TYPE = "AttributeListColumnSetDbPersister";

  /**
   * Saves lightly (update or save)
   * 
   * @param attributeList
   *          the AttributeList to persist
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(AttributeList attributeList) throws ValidationException, PersistenceException;

  /**
   * Saves lightly (update or save), in a given connection. Only saves the DB
   * row, and not the rest of the metadata
   * 
   * @param attributeList
   *          the AttributeList to persist
   * @param c
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(AttributeList attributeList, Connection c) throws ValidationException, PersistenceException;

  /**
   * Saves heavily (update or save)
   * 
   * @param attributeList
   *          the AttributeList to persist
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persistHeavy(AttributeList attributeList) throws ValidationException, PersistenceException;

  /**
   * Saves heavily (update or save), in a given connection. The DB and all its
   * metadata, etc.
   * 
   * @param attributeList
   *          the AttributeList to persist
   * @param c
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persistHeavy(AttributeList attributeList, Connection c) throws ValidationException, PersistenceException;

  /**
   * Deletes the light persistent aspects of this object (the DB row). It will
   * also delete all ACL, rubric association, and ColumnSetDef metadata
   * associated with this object, if possible.
   * 
   * @param id
   *          the list ID
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws ValidationException, PersistenceException;

  /**
   * Deletes the light persistent aspects of this object (the DB row). It will
   * also delete all ACL, rubric association, and ColumnSetDef metadata
   * associated with this object, if possible.
   * 
   * @param id
   *          the list ID
   * @param c
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection c) throws ValidationException, PersistenceException;

  /**
   * Syntactic sugar
   */
  public final static class Default
  {

    public static AttributeListDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast assumes the persister registered under TYPE implements this interface; if it
      // doesn't, a ClassCastException is thrown here.
      return (AttributeListDbPersister) pm.getPersister(TYPE);
    }
  }
}
