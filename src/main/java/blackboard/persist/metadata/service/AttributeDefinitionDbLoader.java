/*
 * Declares the database loader for PropertyAttributeDefinition records, found by id, by owning
 * entity DataType, or by attribute name within a DataType. Callers get an implementation through
 * Default.getInstance, which asks the platform's database persistence manager for the loader
 * registered under TYPE and casts it. Each query has a form that takes a Connection, so the lookup
 * can run on a connection the caller already holds.
 */
package blackboard.persist.metadata.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface AttributeDefinitionDbLoader extends Loader
{
  /**
   * The key the persistence manager is asked for in Default.getInstance, so it must match the name
   * the loader is registered under.
   */
  public static final String TYPE = "AttributeDefinitionDbLoader";

  public static final class Default
  {
    public static AttributeDefinitionDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // If the object registered under TYPE does not implement this interface, the cast throws
      // ClassCastException.
      return (AttributeDefinitionDbLoader) pm.getLoader(TYPE);
    }
  }

  public PropertyAttributeDefinition loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public PropertyAttributeDefinition loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The DataType names the entity type that owns the attributes, not the type of the attribute
   * values.
   */
  public List<PropertyAttributeDefinition> loadByDataType(DataType entityDataType) throws PersistenceException;
  public List<PropertyAttributeDefinition> loadByDataType(DataType entityDataType, Connection con) throws PersistenceException;
  /**
   * Needs both the name and the owning type. Unlike loadById, it declares no KeyNotFoundException.
   */
  public PropertyAttributeDefinition loadByAttributeNameDataType(String attributeName, DataType entityDataType) throws PersistenceException;
  public PropertyAttributeDefinition loadByAttributeNameDataType(String attributeName, DataType entityDataType, Connection con) throws PersistenceException;
}
