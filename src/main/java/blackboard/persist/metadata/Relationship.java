package blackboard.persist.metadata;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * <p>
 * Defines the interface for a simple relationship where one object
 * can have a list of other objects (all of a particular type) and the
 * relationship can be persisted and removed in a unified context.
 * </p>
 * 
 */
public interface Relationship<P, E, R>
  {
  /**
   * For a particular object return a list of related objects of the given type.
   *
   * @param ownerObj object
   * @return list of related objects
   * @throws PersistenceException on errors loading the relationship.
   */
  List<E> getRelatedObjects(P ownerObj)
      throws PersistenceException;


  /**
   * Get the (internal) name for this relationship. The relationship name
   * is a key within the DataType scope.
   *
   * @return name of relationship
   */
  String getName();

  /**
   * Set the name for this relationship.
   *
   * @param name name of relationship
   * @throws IllegalStateException if already set
   */
  void setName(String name);

  /**
   * Persists the relationship. The list of relatedObjs may currently be null,
   * in which case this acts as a delete.
   *
   * @param obj object
   * @param relatedObjs list of related objects
   * @throws PersistenceException on persistence errors
   */
  void persist(P obj, List<R> relatedObjs)
      throws PersistenceException;



  /**
   * For a particular object delete the relationship.
   *
   * @param obj object
   * @param ids Ids of related objects
   * @throws PersistenceException on errors deleting the relationship.
   */
  void remove(P obj, List<Id> ids)
      throws PersistenceException;

  /**
   * These overloads take a caller's connection so that the work can share one connection, and its
   * transaction if the caller opened one.
   */
  List<E> getRelatedObjects(P ownerObj, Connection connection)
      throws PersistenceException;

  /**
   * Removes by the given id alone, with no owner object.
   */
  void remove(Id id)
      throws PersistenceException;

  void persist(P obj, List<R> relatedObjs, Connection connection)
      throws PersistenceException;

  void remove(P obj, List<Id> ids, Connection connection)
      throws PersistenceException;

  void remove(Id id, Connection connection)
      throws PersistenceException;

  /**
   * Get the data type of this relation object.
   * This is useful on query classes so that we can verify this particular relation
   * is on the appropriate object.
   *
   * @return the data type of this relation object
   */
  DataType getRelationDataType();
}
