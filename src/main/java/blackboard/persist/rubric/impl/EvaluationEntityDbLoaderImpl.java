/*
 * Reads evaluation entity rows through the shared EvaluationEntityMappingFactory map, by primary
 * key, by the foreign key column for one entity type, or by an inner join to rubric link rows.
 * Each overload without a Connection forwards null as the connection to its full form, and that
 * form builds a query and hands it to the base loader. The entity-object lookup turns the Id's
 * DataType into an EvaluationEntity.Type, and that Type's mapping name picks the column to filter
 * on. A type with no match throws IllegalArgumentException before any query is built.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.BaseAssociationEntity;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.EvaluationEntityDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.List;

public class EvaluationEntityDbLoaderImpl extends NewBaseDbLoader<EvaluationEntity> implements EvaluationEntityDbLoader
{
  /**
   * Alias used in SQL when querying against the evaluation entity table
   */
  private static final String EVALUATION_ENTITY_ALIAS = "e";

  /**
   * Alias used in SQL when querying against the rubric link table
   */
  private static final String RUBRIC_LINK_ALIAS = "r";

  /**
   * {@inheritDoc}
   */
  @Override
	public EvaluationEntity loadById(Id id) throws PersistenceException
  {
    return( loadById( id, null ) );
  }

  /**
   * {@inheritDoc}
   */
  @Override
	public EvaluationEntity loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery( EvaluationEntityMappingFactory.getMap() );
    // "id" is the property that the mapping factory binds to the pk1 column, so this matches at
    // most one row.
    query.addWhere("id", id);
    return( (EvaluationEntity)super.loadObject( query, con ) );
  }

  /**
   * Fetches the EvaluationEntity via the given generic id and mapping name.  The
   * use of this helper method avoids having to write the same code in multiple places.
   * @param genericId
   * @param mappingName
   * @param con - Optional connection.  Pass null if you don't have one
   * @return The associated EvaluationEntity
   * @throws PersistenceException
   */
  private EvaluationEntity loadByGenericId( Id genericId, String mappingName, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery( EvaluationEntityMappingFactory.getMap() );
    // mappingName must be a property name registered in EvaluationEntityMappingFactory, such as
    // "attemptId", which the map turns into its column (attempt_pk1); this lets one method serve
    // every entity type.
    query.addWhere( mappingName, genericId );
    return( (EvaluationEntity)super.loadObject( query, con ) );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EvaluationEntity loadByEntityObjectId( Id entityObjectId ) throws KeyNotFoundException, PersistenceException
  {
    return( loadByEntityObjectId( entityObjectId, null ) );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EvaluationEntity loadByEntityObjectId( Id entityObjectId, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    EvaluationEntity evaluationEntity = null;
    // The Id has to carry a data type; a null entityObjectId fails here with a
    // NullPointerException.
    DataType dataType = entityObjectId.getDataType();

    // A null result means the data type has no column in the evaluation entity table, and the else
    // branch handles that case.
    EvaluationEntity.Type asType = EvaluationEntity.Type.fromDataType( dataType );

    if ( asType != null )
    {
      evaluationEntity = loadByGenericId( entityObjectId, asType.getMappingName(), con );
    }
    else
    {
      throw new IllegalArgumentException( "Data type of the input, entity object id, is not supported " );
    }

    return( evaluationEntity );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<BaseAssociationEntity> loadAllByRubricIdAndEvaluationEntityTypes( Id rubricId, List<EvaluationEntity.Type> typeList ) throws KeyNotFoundException, PersistenceException
  {
    return( loadAllByRubricIdAndEvaluationEntityTypes( rubricId, typeList, null ) );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<BaseAssociationEntity> loadAllByRubricIdAndEvaluationEntityTypes( Id rubricId, List<EvaluationEntity.Type> typeList, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    // The evaluation entity table gets alias "e" and the rubric link table gets alias "r", so
    // criteria built on either side name the right table.
    SimpleJoinQuery query = new SimpleJoinQuery( EvaluationEntityMappingFactory.getMap(), EVALUATION_ENTITY_ALIAS );
    query.setSingleObject(true);
    // The inner join keeps only entities that a rubric link row points to through its
    // evalEntityId.
    SimpleJoinQuery.Join linkToEntityJoin = query.addJoin( SimpleJoinQuery.JoinType.Inner, RubricLinkMappingFactory.getMap(), RUBRIC_LINK_ALIAS, "evalEntityId", "id", false );
    Criteria joinCriteria = linkToEntityJoin.getCriteria();
    // This criterion goes on the join rather than the core criteria because rubricId is a rubric
    // link property, not an evaluation entity property.
    joinCriteria.add( joinCriteria.equal( "rubricId", rubricId ) );

    Criteria coreCriteria = query.getCriteria();
    CriterionBuilder criterionBuilder = coreCriteria.createBuilder( EVALUATION_ENTITY_ALIAS );

    // Build criteria to only load evaluation entities which match the passed in entity types, i.e. whose
    // column for one of the given types is set.
    Criterion orCriterion = null;

    // Chains one isNotNull test per type. For example, [ATTEMPT, GROUP_ATTEMPT] gives "attempt
    // column not null OR group attempt column not null". A null typeList throws here.
    for ( blackboard.data.rubric.EvaluationEntity.Type type : typeList )
    {
      Criterion criterion = criterionBuilder.isNotNull( type.getMappingName() );

      if ( orCriterion == null )
      {
        orCriterion = criterion;
      }
      else
      {
        orCriterion = criterionBuilder.or( orCriterion, criterion );
      }
    }

    // When typeList is empty, no type filter is added, so every entity linked to the rubric is
    // returned.
    if ( orCriterion != null )
    {
      coreCriteria.add( orCriterion );
    }

    // The QueryLoader is typed as BaseAssociationEntity so that the rows this loader unmarshals
    // come back as the interface's list type.
    QueryLoader<BaseAssociationEntity> associationEntityLoader = new QueryLoader<BaseAssociationEntity>();
    return( associationEntityLoader.loadList( this, query, con ) );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EvaluationEntity loadByRubricLinkId( Id rubricLinkId ) throws KeyNotFoundException, PersistenceException
  {
    return( loadByRubricLinkId( rubricLinkId, null ) );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EvaluationEntity loadByRubricLinkId( Id rubricLinkId, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery( EvaluationEntityMappingFactory.getMap(), EVALUATION_ENTITY_ALIAS );
    query.setSingleObject(true);
    // Uses the same join as the rubric-id query, but this time it filters on the link row's own
    // id, so one link selects its single evaluation entity.
    SimpleJoinQuery.Join entityToRubricAssociationJoin = query.addJoin( SimpleJoinQuery.JoinType.Inner, RubricLinkMappingFactory.getMap(), RUBRIC_LINK_ALIAS, "evalEntityId", "id", false );

    entityToRubricAssociationJoin.getCriteria().add( entityToRubricAssociationJoin.getCriteria().equal("id", rubricLinkId ) );

    return( super.loadObject( query, con ) );
  }
}
