package blackboard.persist.metadata;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * Interface for defining relationship specific for entities with string id, that
 * is, id is defined as String.
 * 
 * If the related object is also a string id entity, use Relationship<Id, Id, Id>.
 * 
 * @param <P> The parent object type.
 */

public interface StringRelationship<P> extends Relationship<P, Id, Id> {
  
  /**
   * Returns only the ids of the related objects, since the related side is identified by Id
   * values.
   */
  public List<Id> getRelatedObjects(P parent) throws PersistenceException;
  
  /**
   * Gets the name of the StringRelationship.
   * 
   * @return The name of the StringRelationship.
   */
  public String getName();
  
  /**
   * Sets the name of the StringRelationship.
   * 
   * @param name The name of the StringRelationship.
   */
  public void setName(String name);
}
