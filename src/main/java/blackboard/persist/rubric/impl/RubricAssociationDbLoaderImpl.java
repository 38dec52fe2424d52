/*
 * Loads rubric associations by rubric, by association entity, by sub-association, or by the entity
 * object behind an association entity. It also provides an association count, a check for existing
 * evaluations, and summaries of rubrics that have evaluations. Simple lookups filter the
 * RubricAssociationMappingFactory map directly. Entity-object lookups start from
 * getSimpleJoinQueryByEntityObjectId, which joins to association entities on a column picked from
 * the Id's data type. The single-assessment lookup runs hand-written SQL through a nested query
 * class, and the summaries run named external queries chosen by data type. Each overload without a
 * Connection passes null.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.LightweightRubric;
import blackboard.data.rubric.RubricAssociation;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.rubric.RubricAssociationCountQuery;
import blackboard.persist.rubric.RubricAssociationDbLoader;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class RubricAssociationDbLoaderImpl extends NewBaseDbLoader<RubricAssociation> implements RubricAssociationDbLoader
{
	/**
	 * Alias used in SQL when querying against the association entity table
	 */
	private static final String ASSOCIATION_ENTITY_ALIAS = "a";
	
	/**
	 * Alias used in SQL when querying against the rubric association table
	 */
	private static final String RUBRIC_ASSOCIATION_ALIAS = "r";
	
	/**
	 * Names passed to ExternalQueryFactory.loadSelect. The gradebook query is used for
	 * GradableItem and OutcomeDefinition ids, and the QTI query for every other id.
	 */
	private static final String RUBRIC_GRADEBOOK_ASSOCIATION_QUERY = "rubric/rubric/loadGradebookAssociatedRubricsWithEvaluations";
	private static final String RUBRIC_QTI_ASSOCIATION_QUERY = "rubric/rubric/loadQtiAsiAssociatedRubricsWithEvaluations";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RubricAssociation loadById(Id id) throws KeyNotFoundException, PersistenceException
	{
		return (loadById(id, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RubricAssociation loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(RubricAssociationMappingFactory.getMap());
		query.addWhere("id", id);

		return ((RubricAssociation) super.loadObject(query, con));
	}

	@Override
	public RubricAssociation loadByRubricIdAndAssociationEntityIdAndSubAssocId(Id rubricId, Id associationEntityId, Id subAssocId) throws KeyNotFoundException, PersistenceException
	{
		return loadByRubricIdAndAssociationEntityIdAndSubAssocId(rubricId, associationEntityId, subAssocId, null);
	}

	@Override
	public RubricAssociation loadByRubricIdAndAssociationEntityIdAndSubAssocId(Id rubricId, Id associationEntityId, Id subAssocId, Connection con)
			throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(RubricAssociationMappingFactory.getMap());
		query.addWhere("rubricId", rubricId);
		query.addWhere("associationEntityId", associationEntityId);
		
    // A null or unset subAssocId matches only rows whose sub-association is null. A top-level
    // association and its sub-associations share the same rubric and entity, so this keeps them
    // apart.
    if ( subAssocId != null && subAssocId.isSet() )
		  query.addWhere("subRubricAssociationId", subAssocId );
    else
      query.addNullWhere( "subRubricAssociationId" );

		// loadObject is used, so the three filters are expected to identify a single association.
		return (RubricAssociation) super.loadObject(query, con);
	}

	 /**
   * {@inheritDoc}
   */
	@Override
	public List<RubricAssociation> loadAllByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException
	{
		return (loadAllByRubricId(rubricId, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<RubricAssociation> loadAllByRubricId(Id rubricId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(RubricAssociationMappingFactory.getMap());
		// Unlike the lookup with a sub-association, this one does not filter on sub-association,
		// so both top-level and sub rows for the rubric come back.
		query.addWhere("rubricId", rubricId);

		return ((List<RubricAssociation>) super.loadList(query, con));
	}

	 /**
   * {@inheritDoc}
   */
  @Override
  public List<RubricAssociation> loadAllByRubricIdAndSingleAssessmentId( Id rubricId, Id singleAssessmentId) throws KeyNotFoundException, PersistenceException
  {
    return (loadAllByRubricIdAndSingleAssessmentId(rubricId, singleAssessmentId, null));
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<RubricAssociation> loadAllByRubricIdAndSingleAssessmentId(Id rubricId, Id singleAssessmentId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The hand-written query class below supplies the SQL, and the base loader runs it with the
    // given connection.
    loadAllByRubricIdAndSingleAssessmentIdQuery query = new loadAllByRubricIdAndSingleAssessmentIdQuery(rubricId,singleAssessmentId);

    return ((List<RubricAssociation>) super.loadList(query, con));
  }
  
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<RubricAssociation> loadAllByAssociationEntityId(Id associationEntityId) throws KeyNotFoundException, PersistenceException
	{
		return (loadAllByAssociationEntityId(associationEntityId, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<RubricAssociation> loadAllByAssociationEntityId(Id associationEntityId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query = new SimpleSelectQuery(RubricAssociationMappingFactory.getMap());
		query.addWhere("associationEntityId", associationEntityId);

		return ((List<RubricAssociation>) super.loadList(query, con));
	}

	  /**
   * {@inheritDoc}
   */
	@Override
  public List<RubricAssociation> loadAllByRubricIdAndAssociationEntityId(Id rubric, Id associationEntityId ) throws KeyNotFoundException, PersistenceException
  {
    return loadAllByRubricIdAndAssociationEntityId(rubric, associationEntityId, null);
  }

  /**
   * {@inheritDoc}
   */
	@Override
  public List<RubricAssociation> loadAllByRubricIdAndAssociationEntityId(Id rubric, Id associationEntityId, Connection con ) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery( RubricAssociationMappingFactory.getMap() );
    query.addWhere("rubricId", rubric );
    // Without a sub-association filter this can return several rows, one for each sub-association
    // under the same rubric and entity.
    query.addWhere("associationEntityId", associationEntityId);

    return (List<RubricAssociation>)super.loadList( query, con);
  }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer loadByRubricAssociationCount(RubricAssociationCountQuery countQuery) throws KeyNotFoundException, PersistenceException
	{
		return loadByRubricAssociationCount(countQuery, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer loadByRubricAssociationCount(RubricAssociationCountQuery countQuery, Connection con) throws KeyNotFoundException, PersistenceException
	{
		QueryLoader<Integer> rubricCountLoader = new QueryLoader<Integer>();
		// The count object builds its own query, and this loader only runs it.
		return rubricCountLoader.loadObject( this, countQuery.getQuery(), con);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<RubricAssociation> loadAllByEntityObjectId(Id entityObjectId) throws KeyNotFoundException, PersistenceException
	{
		return (loadAllByEntityObjectId(entityObjectId, null));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<RubricAssociation> loadAllByEntityObjectId(Id entityObjectId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		// The shared join helper already filters association entities on the column for the Id's
		// type, so the result is every association for that object.
		SimpleJoinQuery query = getSimpleJoinQueryByEntityObjectId(entityObjectId);
		QueryLoader<RubricAssociation> ratgLoader = new QueryLoader<RubricAssociation>();
		return (ratgLoader.loadList(this, query, con));
	}
	
  /**
   * {@inheritDoc}
   */
	@Override	
  public boolean hasEvaluations(Id rubricAssociationId)
  {
	  // Only whether the count is positive matters: any rubric_eval row that references the
	  // association makes this true.
	  final JdbcQueryHelper query = new JdbcQueryHelper("select count( 1 ) from rubric_eval where rubric_association_pk1 = ?");
	  query.setId(1, rubricAssociationId);
	  try
	  {
	    query.executeQuery();
	    // A COUNT without GROUP BY always returns exactly one row, so the result of next is not
	    // checked.
	    query.next();
	    return (query.getInt(1).intValue() > 0);
	  }
	  finally
	  {
	    // The close runs in finally, so the statement is released even when reading the count
	    // throws.
	    query.close();
	  }
	  
  }
	
	/**
	 * Builds the join query that the entity-object methods share. Association rows use alias "r"
	 * and association entity rows use alias "a". The inner join matches the entity's id to the
	 * association's associationEntityId, and the join criteria keep only entities whose column for
	 * the Id's type equals the Id.
	 */
	private SimpleJoinQuery getSimpleJoinQueryByEntityObjectId(Id entityObjectId)
	{
		DbObjectMap associationMap = RubricAssociationMappingFactory.getMap();
		SimpleJoinQuery query = new SimpleJoinQuery(associationMap, RUBRIC_ASSOCIATION_ALIAS);
		query.setSingleObject(true);
		SimpleJoinQuery.Join associationToEntityJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, AssociationEntityMappingFactory.getMap(), ASSOCIATION_ENTITY_ALIAS, "id", "associationEntityId", false);
		DataType dataType = entityObjectId.getDataType();
		// The AssociationEntity type comes from the Id's data type. An unsupported type throws
		// IllegalArgumentException instead of returning an empty result.
		AssociationEntity.Type aeType = AssociationEntity.Type.fromDataType(dataType);

		if (aeType != null)
		{
			associationToEntityJoin.getCriteria().add(associationToEntityJoin.getCriteria().equal(aeType.getMappingName(), entityObjectId));
		}
		else
		{
			throw new IllegalArgumentException("Data type of the input, entity object id, is not supported " + dataType);
		}
		return query;
	}

	@Override
	public RubricAssociation loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId, Id subAssocId) throws KeyNotFoundException, PersistenceException
	{
		return loadByRubricIdAndEntityObjectIdAndSubAssocId(rubricId, entityObjectId, subAssocId, null);
	}

	@Override
	public RubricAssociation loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId, Id subAssocId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SimpleJoinQuery query = getSimpleJoinQueryByEntityObjectId(entityObjectId);
		Criteria coreCriteria = query.getCriteria();

		// The builder is bound to alias "r", so these criteria apply to the rubric association
		// table, not to the joined entity table.
		CriterionBuilder criterionBuilder = coreCriteria.createBuilder(RUBRIC_ASSOCIATION_ALIAS);
		Criterion criterion1 = criterionBuilder.equal("rubricId", rubricId);
		Criterion criterion2 = null;

		// Uses the same null-or-unset rule as the lookup by association entity id: no
		// sub-association means the row's sub-association must be null.
		if (subAssocId != null && subAssocId.isSet())
		{
			criterion2 = criterionBuilder.equal("subRubricAssociationId", subAssocId);
		}
		else
		{
			criterion2 = criterionBuilder.isNull("subRubricAssociationId");
		}

		// These core criteria are added on top of the join's entity filter, so a row must match
		// the entity object, the rubric and the sub-association.
		Criterion criterionAnd = criterionBuilder.and(criterion1, criterion2);
		coreCriteria.add(criterionAnd);
		return super.loadObject(query, con);
	}

  /**
   * Selects the associations of one rubric whose association entity points at a qti_asi_data row
   * under the given assessment. Those rows are either grandchildren of the assessment node or
   * questions mapped to blocks that are such grandchildren.
   */
  private static class loadAllByRubricIdAndSingleAssessmentIdQuery extends UnmarshallSelectQuery
  {
    private Id _assessmentId = null;
    private Id _rubricId = null;

    public loadAllByRubricIdAndSingleAssessmentIdQuery(Id rubricId, Id assessmentId)
    {
      _assessmentId = assessmentId;
      _rubricId = rubricId;
    }

    @Override
    public void close()
    {
      super.close();
      // After the base close, this drops the reference to the unmarshaller.
      _um = null;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias "A" must match the alias given to the association table in the SQL below, or the
      // unmarshaller will not find its columns.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(RubricAssociationMappingFactory.getMap(), "A");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      DbObjectMap objMap = RubricAssociationMappingFactory.getMap();
      StringBuilder sql = new StringBuilder();
      sql.append(" SELECT " + objMap.getSelectColumnListSql("A"));
      sql.append("   FROM " + objMap.getTableName() + " A, ");
      sql.append(AssociationEntityMappingFactory.getMap().getTableName() + " E ");
      sql.append("WHERE A.rubric_pk1 = ? ");
      sql.append("AND A.association_entity_pk1 = E.pk1 ");
      sql.append("AND E.qti_asi_data_pk1 in ");
      // assessmentId/questionBlockId -> questionGroupParentId
      sql.append("( (select pk1 from qti_asi_data where parent_pk1 in (select pk1 from qti_asi_data where parent_pk1 = ?)) ");
      sql.append("union");
      // questionBlockId
      sql.append("(select question_pk1 from qti_block_mapping where question_block_pk1 in (select pk1 from qti_asi_data where parent_pk1 in (select pk1 from qti_asi_data where parent_pk1 = ?))))");

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Parameter order follows the placeholders: 1 is the rubric, and 2 and 3 are the assessment
      // id once for each of the two subqueries.
      Bb5Util.setId(stmt, 1, _rubricId);
      Bb5Util.setId(stmt, 2, _assessmentId);
      Bb5Util.setId(stmt, 3, _assessmentId);
      return stmt;
    }
  }

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public List<LightweightRubric> loadAssociatedRubricsWithEvaluations(Id entityObjectId) 
	{
		DbObjectMap map = AnnotationMappingFactory.getMap(LightweightRubric.class);
		String associatioQuery = RUBRIC_QTI_ASSOCIATION_QUERY;
		// The data types are compared with ==. An id of either gradebook type switches to the
		// gradebook query, and any other id keeps the QTI query.
		if(entityObjectId.getDataType() == GradableItem.DATA_TYPE || entityObjectId.getDataType() == OutcomeDefinition.DATA_TYPE)
			associatioQuery = RUBRIC_GRADEBOOK_ASSOCIATION_QUERY;
		ExternalSelectQuery query = (ExternalSelectQuery) ExternalQueryFactory.getInstance().loadSelect(associatioQuery, map);
		// "associatedEntityId" is the parameter name that both named queries are expected to bind.
		query.setValue("associatedEntityId",  entityObjectId);
		try {
			// A PersistenceException is logged and not rethrown, so this method still returns
			// whatever query.getResults gives after the failed run.
			query.run();
		} catch (PersistenceException e) {
			LogServiceFactory.getInstance().logError("Failed loading associated rubrics for " + entityObjectId.toExternalString(), e);
		}
		List<LightweightRubric> rubrics =  query.getResults();
		return rubrics;
	}
}
