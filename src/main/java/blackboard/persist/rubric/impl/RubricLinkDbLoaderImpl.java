/*
 * Loads RubricLink rows by id, rubric, evaluation entity and sub rubric association, and also
 * counts them. Each finder has a pair of overloads: the one without a Connection passes null to
 * the one that takes it. That overload builds a query on RubricLinkMappingFactory's shared map and
 * runs it through the base loader's loadObject or loadList. The entity object lookups share
 * getSimpleJoinQueryByEntityObjectId, which inner joins links to evaluation entities and filters
 * on a column chosen by the entity object's data type.
 * loadByRubricIdAndEntityObjectIdAndSubAssocId then narrows that join with link criteria.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.BaseRubricAssociation;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.RubricLinkCountQuery;
import blackboard.persist.rubric.RubricLinkDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.List;

public class RubricLinkDbLoaderImpl extends NewBaseDbLoader<RubricLink> implements
    RubricLinkDbLoader
{
  /**
   * Aliases for the two sides of the join query. The link alias is reused when building extra
   * criteria, so those criteria refer to rubric link columns.
   */
  private static final String EVALUATION_ENTITY_ALIAS = "e";
  private static final String RUBRIC_LINK_ALIAS = "r";

  @Override
  public RubricLink loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public RubricLink loadById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricLinkMappingFactory.getMap());
    query.addWhere("id", id);

    return (RubricLink) super.loadObject(query, con);
  }

  @Override
  public RubricLink loadByRubricIdAndEvalEntityIdAndSubAssocId(Id rubricId, Id evalEntityId,
      Id subAssocId) throws KeyNotFoundException, PersistenceException
  {
    return loadByRubricIdAndEvalEntityIdAndSubAssocId(rubricId, evalEntityId, subAssocId, null);
  }

  /**
   * Returns null without querying when evalEntityId is set but its data type is not
   * EvaluationEntity's. The test compares DataType references with !=. A null or unset
   * evalEntityId skips this check and goes into the where clause as given.
   */
  @Override
  public RubricLink loadByRubricIdAndEvalEntityIdAndSubAssocId(Id rubricId, Id evalEntityId,
      Id subAssocId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // if the entity is not valid type
    if (evalEntityId != null && evalEntityId.isSet()
        && evalEntityId.getDataType() != EvaluationEntity.DATA_TYPE)
      return null;
    SimpleSelectQuery query = new SimpleSelectQuery(RubricLinkMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    query.addWhere("evalEntityId", evalEntityId);
    // A set subAssocId is matched exactly; otherwise only links whose subRubricAssociationId is
    // null match. For example, a link stored with a sub association is not found when subAssocId
    // is null.
    if (subAssocId != null && subAssocId.isSet())
      query.addWhere("subRubricAssociationId", subAssocId);
    else
      query.addNullWhere("subRubricAssociationId");
    return (RubricLink) super.loadObject(query, con);
  }

  @Override
  public List<RubricLink> loadAllByRubricId(Id rubricId) throws KeyNotFoundException,
      PersistenceException
  {
    return loadAllByRubricId(rubricId, null);
  }

  @Override
  public List<RubricLink> loadAllByRubricId(Id rubricId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricLinkMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    return (List<RubricLink>) super.loadList(query, con);
  }

  @Override
  public List<RubricLink> loadAllByEvaluationEntityId(Id evaluationEntityId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadAllByEvaluationEntityId(evaluationEntityId, null);
  }

  @Override
  public List<RubricLink> loadAllByEvaluationEntityId(Id evaluationEntityId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricLinkMappingFactory.getMap());
    query.addWhere("evalEntityId", evaluationEntityId);
    return (List<RubricLink>) super.loadList(query, con);
  }

  @Override
  public List<RubricLink> loadAllByRubricIdAndEvaluationEntityId(Id rubricId,
      Id evaluationEntityId) throws KeyNotFoundException, PersistenceException
  {
    return loadAllByRubricIdAndEvaluationEntityId(rubricId, evaluationEntityId, null);
  }

  @Override
  public List<RubricLink> loadAllByRubricIdAndEvaluationEntityId(Id rubricId,
      Id evaluationEntityId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricLinkMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    query.addWhere("evalEntityId", evaluationEntityId);
    return (List<RubricLink>) super.loadList(query, con);
  }

  @Override
  public Integer loadByRubricLinkCount(RubricLinkCountQuery countQuery)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByRubricLinkCount(countQuery, null);
  }

  @Override
  public Integer loadByRubricLinkCount(RubricLinkCountQuery countQuery, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Passes this loader and the connection to a new QueryLoader, which runs the query held by
    // countQuery and returns its single result as the Integer.
    return new QueryLoader<Integer>().loadObject(this, countQuery.getQuery(), con);

  }

  /**
   * This method returns associations of all rubric links that share an eval entity with the input
   * entity object.
   * 
   * @param entityObjectId
   *          the input entity object id
   */
  @Override
  public List<BaseRubricAssociation> loadAllByEntityObjectId(Id entityObjectId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadAllByEntityObjectId(entityObjectId, null);
  }

  @Override
  public List<BaseRubricAssociation> loadAllByEntityObjectId(Id entityObjectId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Uses the same join as the single link lookup further down but adds no rubric or sub
    // association filter. Every link whose evaluation entity matches the entity object is
    // included.
    SimpleJoinQuery query = getSimpleJoinQueryByEntityObjectId(entityObjectId);
    return new QueryLoader<BaseRubricAssociation>().loadList(this, query, con);
  }

  /**
   * Builds a simple join query of rubric links inner joined to the eval entities of the given
   * entity object.
   */
  private SimpleJoinQuery getSimpleJoinQueryByEntityObjectId(Id entityObjectId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(RubricLinkMappingFactory.getMap(),
        RUBRIC_LINK_ALIAS);
    query.setSingleObject(true);
    // Inner join of the evaluation entity's id to the link's evalEntityId, so links without a
    // matching evaluation entity row are dropped.
    SimpleJoinQuery.Join linkToEntityJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner,
        EvaluationEntityMappingFactory.getMap(), EVALUATION_ENTITY_ALIAS, "id", "evalEntityId",
        false);
    // entityObjectId must be non-null, since its data type is read here. Through
    // EvaluationEntity.Type, that type picks which evaluation entity column is compared with the
    // id.
    DataType dataType = entityObjectId.getDataType();
    EvaluationEntity.Type eeType = EvaluationEntity.Type.fromDataType(dataType);
    if (eeType != null)
    {
      // build the criteria to bring back the eval entity rows associated with the given entity
      // object
      linkToEntityJoin.getCriteria().add(
          linkToEntityJoin.getCriteria().equal(eeType.getMappingName(), entityObjectId));
    }
    else
    {
      // Data types with no EvaluationEntity.Type are rejected with an unchecked exception rather
      // than giving an empty result.
      throw new IllegalArgumentException(
          "Data type of the input, entity object id, is not supported ");
    }
    return query;
  }

  @Override
  public RubricLink loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId,
      Id subAssocId) throws KeyNotFoundException, PersistenceException
  {
    return loadByRubricIdAndEntityObjectIdAndSubAssocId(rubricId, entityObjectId, subAssocId, null);
  }

  @Override
  public RubricLink loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId,
      Id subAssocId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = getSimpleJoinQueryByEntityObjectId(entityObjectId);
    // These criteria go on the query's own criteria, built with the link alias, so they filter
    // rubric_link columns while the join criteria filter evaluation entities.
    Criteria coreCriteria = query.getCriteria();
    CriterionBuilder criterionBuilder = coreCriteria.createBuilder(RUBRIC_LINK_ALIAS);
    Criterion criterion1 = criterionBuilder.equal("rubricId", rubricId);
    Criterion criterion2 = null;
    // Same rule as the eval entity lookup: a null or unset subAssocId matches only links with a
    // null subRubricAssociationId.
    if (subAssocId != null && subAssocId.isSet())
      criterion2 = criterionBuilder.equal("subRubricAssociationId", subAssocId);
    else
      criterion2 = criterionBuilder.isNull("subRubricAssociationId");
    Criterion criterionAnd = criterionBuilder.and(criterion1, criterion2);
    coreCriteria.add(criterionAnd);

    return (RubricLink) super.loadObject(query, con);

  }

}
