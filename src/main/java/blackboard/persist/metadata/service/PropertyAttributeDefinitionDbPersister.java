/*
 * Declares the persister that writes and deletes PropertyAttributeDefinition records, the type
 * that AttributeDefinitionDbLoader reads. Default.getInstance obtains it from the database
 * persistence manager by TYPE.
 */
package blackboard.persist.metadata.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface PropertyAttributeDefinitionDbPersister extends Persister
{
  public static final String TYPE = "PropertyAttributeDefinitionDbPersister";

  public static final class Default
  {
    public static PropertyAttributeDefinitionDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // If the object registered under TYPE does not implement this interface, the cast fails at
      // run time.
      return (PropertyAttributeDefinitionDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(PropertyAttributeDefinition definition) throws ValidationException, PersistenceException;
  public void persist(PropertyAttributeDefinition definition, Connection con) throws ValidationException, PersistenceException;
  /**
   * Deletes by Id alone and declares KeyNotFoundException, so an id with no record must be
   * handled. The Connection form lets the delete share the caller's connection.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
