package blackboard.persist.rubric;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.BaseAssociationEntity;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * The interface <code>AssociationEntityDbLoader</code>
 * can be used to load an AssociationEntity object from
 * the database.
 */
public interface AssociationEntityDbLoader extends Loader
{
  /**
   * The <code>TYPE</code> value is the logical name of
   * an implementation.
   */
  public static final String TYPE = "AssociationEntityDbLoader";

  /**
   * This is the shared factory for this loader, built once from the interface class and TYPE when
   * the interface is initialised. Because the field is public static final, every caller goes
   * through the same factory object. Each lookup below comes in a pair: one form takes no
   * connection, and the other takes a java.sql.Connection supplied by the caller. Single-object
   * lookups declare KeyNotFoundException for an id with no match, and the list lookup declares it
   * as well.
   */
  public static final DbLoaderFactory<AssociationEntityDbLoader> Default = DbLoaderFactory.newInstance(
      AssociationEntityDbLoader.class, TYPE);

  /**
   * Loads the AssociationEntity object having the given entity id value.
   * @param id id is the AssociationEntity id value to be matched.
   * @return AssociationEntity object, which is matched with given id.
   * @exception KeyNotFoundException Thrown if Id does not match.
   * @exception PersistenceException Thrown if any error occurred while loading data.
   */
  AssociationEntity loadById(Id id) throws KeyNotFoundException, PersistenceException;  

  /**
   * Loads the AssociationEntity object having the given entity id value.
   * @param id id is the AssociationEntity id value to be matched.
   * @param connection
   * @return AssociationEntity object, which is matched with given id.
   * @exception KeyNotFoundException Thrown if Id does not match.
   * @exception PersistenceException Thrown if any error occurred while loading data.
   */
  AssociationEntity loadById(Id id,Connection connection) throws KeyNotFoundException, PersistenceException; 
  
  /**
   * Loads the AssociationEntity object by associated data ID(P_id or the gradablePointID)
   *
   * @param entityObjectId Id of the object associated data
   * @return AssociationEntity the matching AssociationEntity object
   *
   * @throws KeyNotFoundException Thrown if ID is not found
   * @throws PersistenceException Thrown if any error occurred while loading data
   */
  public AssociationEntity loadByEntityObjectId(Id entityObjectId) throws KeyNotFoundException,
      PersistenceException;
 
  
  /**
   * Loads the AssociationEntity object by associated data ID(P_id or the gradablePointID)
   *
   * @param entityObjectId Id of the object associated data
   * @param connection 
   * @return AssociationEntity the matching AssociationEntity object
   *
   * @throws KeyNotFoundException Thrown if ID is not found
   * @throws PersistenceException Thrown if any error occurred while loading data
   */
  public AssociationEntity loadByEntityObjectId(Id entityObjectId,Connection connection) throws KeyNotFoundException,
      PersistenceException;
  

  /**
   * @param rubricId id
   * @param types List of types
   * @return List of entity ids
   * @throws KeyNotFoundException if KeyNotFoundException 
   * @throws PersistenceException if PersistenceException 
   */
  List<BaseAssociationEntity> loadAllByRubricIdAndAssociationEntityTypes(Id rubricId,
      List<AssociationEntity.Type> types) throws KeyNotFoundException, PersistenceException;
  
  /**
   * @param rubricId id
   * @param types List of types
   * @param connection 
   * @return List of entity ids
   * @throws KeyNotFoundException if KeyNotFoundException 
   * @throws PersistenceException if PersistenceException 
   */
  List<BaseAssociationEntity> loadAllByRubricIdAndAssociationEntityTypes(Id rubricId,
      List<AssociationEntity.Type> types,Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the AssociationEntity object by associated data ID(P_id or the gradablePointID)
   *
   * @param rubricAssociationId Id of the object associated data
   * @return AssociationEntity the matching AssociationEntity object
   *
   * @throws KeyNotFoundException Thrown if ID is not found
   * @throws PersistenceException Thrown if any error occurred while loading data
   */
  public AssociationEntity loadByRubricAssociationId(Id rubricAssociationId)
      throws KeyNotFoundException,
      PersistenceException;
  
  /**
   * Loads the AssociationEntity object by associated data ID(P_id or the gradablePointID)
   *
   * @param rubricAssociationId Id of the object associated data
   * @param connection 
   * @return AssociationEntity the matching AssociationEntity object
   *
   * @throws KeyNotFoundException Thrown if ID is not found
   * @throws PersistenceException Thrown if any error occurred while loading data
   */
  public AssociationEntity loadByRubricAssociationId(Id rubricAssociationId,Connection connection)
      throws KeyNotFoundException,
      PersistenceException;

}
