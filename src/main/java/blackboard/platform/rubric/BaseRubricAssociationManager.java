package blackboard.platform.rubric;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.RubricAssociation;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Base of the managers of rubric associations. A rubric is associated with an association entity
 * (a column, a template ...) through a RubricAssociation, and with an evaluation entity (an
 * attempt, a portfolio ...) through a RubricLink; the kind of entity follows from the data type
 * of the ids.
 */
public abstract class BaseRubricAssociationManager extends BaseRubricManager
{
  public enum EntityType
  {
    ASSOCIATION_ENTITY, EVALUATION_ENTITY, UNKNOWN
  }

  /**
   * The kind of entity an object with this id is, by the data types each kind supports.
   */
  protected EntityType getEntityTypeByEntityObjectId( Id entityObjectId )
  {
    if ( null == entityObjectId )
    {
      return EntityType.UNKNOWN;
    }
    if ( AssociationEntity.isEntityObjectDataTypeSupported( entityObjectId ) )
    {
      return EntityType.ASSOCIATION_ENTITY;
    }
    if ( EvaluationEntity.isEntityObjectDataTypeSupported( entityObjectId ) )
    {
      return EntityType.EVALUATION_ENTITY;
    }
    return EntityType.UNKNOWN;
  }

  /**
   * The kind of entity behind a base rubric association: a RubricAssociation id stands for an
   * association entity, a RubricLink id for an evaluation entity.
   */
  protected EntityType getEntityTypeByBaseRubricAssociationId( Id baseRubricAssociationId )
  {
    return getEntityType( baseRubricAssociationId, RubricAssociation.DATA_TYPE, RubricLink.DATA_TYPE );
  }

  /**
   * The kind of a base association entity: an AssociationEntity id or an EvaluationEntity id.
   */
  protected EntityType getEntityTypeByBaseAssociationEntityId( Id baseAssociationEntityId )
  {
    return getEntityType( baseAssociationEntityId, AssociationEntity.DATA_TYPE, EvaluationEntity.DATA_TYPE );
  }

  private EntityType getEntityType( Id id, DataType associationType, DataType evaluationType )
  {
    DataType dataType = ( null == id ) ? null : id.getDataType();
    if ( associationType.equals( dataType ) )
    {
      return EntityType.ASSOCIATION_ENTITY;
    }
    if ( evaluationType.equals( dataType ) )
    {
      return EntityType.EVALUATION_ENTITY;
    }
    return EntityType.UNKNOWN;
  }
}
