package blackboard.platform.rubric;

import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.platform.rubric.common.RubricMetadata;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * A single instance class that is responsible for creating RubricMetadata(s).
 */
public class RubricMetadataFactory
{
  private static final RubricMetadataFactory _theInstance = new RubricMetadataFactory();

  /**
   * The constructor is protected to allow subclassing, but getInstance always returns this single
   * instance.
   */
  protected RubricMetadataFactory()
  {
    // Singleton
  }
  
  /**
   * Get the single instance of this class.
   * @return A single instance of this class.
   */
  public static RubricMetadataFactory getInstance()
  {
    return _theInstance;
  }
    
  /**
   * Get metadata for the rubrics attached to an entity (i.e. CourseId or OrganizationId)
   * @param entityId The id of the entity (Course or Organization) that the rubrics are attached to
   * @param entityMap The DbObjectMap for the entity.
   * @param orderByTitle Determines if the list of rubrics returned should be in Rubric Title order.
   * @return A list of RubricMetadata, empty if the entity id or map is missing.
   * @throws PersistenceException
   */
  public List<RubricMetadata> getRubricMetadataByEntityId(Id entityId, DbObjectMap entityMap, boolean orderByTitle)
    throws PersistenceException
  {
    List<RubricMetadata> result = new ArrayList<RubricMetadata>();
    // A null or unset entity id, or a missing map, returns an empty list without querying.
    if ( entityId != null && entityId.isSet() && entityMap != null )
    {
      List<Rubric> rubricList = RubricDbLoader.Default.getInstance().loadAllByEntityId(entityId, entityMap, orderByTitle);
      if ( rubricList != null && rubricList.size() > 0 )
      {
        for (Rubric rubric : rubricList)
        {      
          // Each rubric costs two count queries, made without a shared connection, so a long list
          // means many round trips.
          int rubricLinkCount = getNumberOfRubricLinks(rubric.getId());
          int rubricAssociationCount = getNumberOfRubricAssociations(rubric.getId());
                    
          RubricMetadata metaData = new RubricMetadata(rubric, rubricLinkCount, rubricAssociationCount);
          result.add(metaData);
        }
      }
    }
    
    return result;
  }
  
  /**
   * Get the number of RubricAssociations that exist for this rubric.
   * @param rubricId
   * @return The number of rubric associations.
   * @throws PersistenceException
   */
  public int getNumberOfRubricAssociations(Id rubricId) throws PersistenceException
  {
    // Passes a null connection, leaving the choice of connection to RubricAssociationManager.
    return getNumberOfRubricAssociations(rubricId, null);
  }
  
  /**
   * Get the number of RubricAssociations that exist for this rubric.
   * @param rubricId
   * @param connection Reuse an existing connection.
   * @return The number of rubric associations.
   * @throws PersistenceException
   */
  public int getNumberOfRubricAssociations(Id rubricId, Connection connection) throws PersistenceException
  {
    return RubricAssociationManager.getInstance().getRubricAssociationCountByRubricId(rubricId, connection);
  }
  
  /**
   * Get the number of RubricLinks that exist for this rubric.
   * @param rubricId
   * @return The number of rubric links.
   * @throws PersistenceException
   */
  public int getNumberOfRubricLinks(Id rubricId) throws PersistenceException
  {
    // Passes a null connection, leaving the choice of connection to RubricAssociationManager.
    return getNumberOfRubricLinks(rubricId, null);
  }
  
  /**
   * Get the number of RubricLinks that exist for this rubric.
   * @param rubricId
   * @param connection Reuse an existing connection.
   * @return The number of rubric links.
   * @throws PersistenceException
   */
  public int getNumberOfRubricLinks(Id rubricId, Connection connection) throws PersistenceException
  {
    // Counts links, not associations. Both counts come from RubricAssociationManager.
    return RubricAssociationManager.getInstance().getRubricLinkCountByRubricId(rubricId, connection);
  }
  
}
