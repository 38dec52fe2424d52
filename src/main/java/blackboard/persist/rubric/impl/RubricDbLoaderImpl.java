package blackboard.persist.rubric.impl;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.IdWrapper;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricSearch;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.Reference;
import blackboard.platform.workctx.service.impl.WorkContextDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Loads Rubric objects. Most queries here add deleted = false, so soft-deleted rubrics stay
 * hidden. loadAnyStatusById, loadBySearch and loadByParentId do not add that filter.
 */
public class RubricDbLoaderImpl
  extends DefaultIdentifiableDbLoader<Rubric>
  implements RubricDbLoader
{
  /**
   * Table aliases for the join queries. ENTITY_ALIAS is reused for whichever table a method joins,
   * which works because each query has at most one join.
   */
  private static final String RUBRIC_ALIAS = "r";

  private static final String ENTITY_ALIAS = "e";

  private static final String WORK_CTX_HIERARCHY_ALIAS = "wx";

  /**
   * Key of an externally defined query. loadAllRubricsByAssociatedItemId fills its itemId and
   * columnName variables.
   */
  private static final String GET_RUBRICS_BY_GENERIC_ASSOCIATED_ID =
   "rubric/rubric/load.rubrics.by.generic.associated.id";


  public RubricDbLoaderImpl()
  {
    super(RubricMappingFactory.getMap());
  }

  @Override
  public Rubric loadById(Id id, Connection connection)
    throws PersistenceException
  {
    // The deleted filter makes a soft-deleted rubric look absent here; loadAnyStatusById reads it
    // regardless.
    SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
    query.addWhere("id", id);
    query.addWhere("deleted", Boolean.FALSE);
    return super.loadObject(query, connection);
  }

  @Override
  public Rubric loadAnyStatusById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadAnyStatusById(id, null);
  }

  @Override
  public Rubric loadAnyStatusById(Id id, Connection connection)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
    query.addWhere("id", id);
    return super.loadObject(query, connection);
  }

  public List<Rubric> loadAllRubrics()
    throws PersistenceException
  {
    return loadAllRubrics(null);
  }

  public List<Rubric> loadAllRubrics(Connection con)
    throws PersistenceException
  {
    // Only rubrics not tied to a course are returned. loadAllWorkContextRubrics narrows this
    // further to those that also have a work context.
    SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
    query.addWhere("deleted", Boolean.FALSE);
    query.addNullWhere("courseId");
    return super.loadList(query, con);
  }

  public List<Rubric> loadAllWorkContextRubrics()
    throws PersistenceException
  {
    return loadAllWorkContextRubrics(null);
  }

  public List<Rubric> loadAllWorkContextRubrics(Connection con)
    throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
    query.addWhere("deleted", Boolean.FALSE);
    query.addNullWhere("courseId");
    query.addNotNullWhere("workContextId");
    return super.loadList(query, con);
  }

  public List<Rubric> loadAllByWorkContextId(Id workContextId, boolean orderByTitle)
    throws PersistenceException
  {
    return loadAllByWorkContextId(workContextId, orderByTitle, null);
  }

  public List<Rubric> loadAllByWorkContextId(Id workContextId, boolean orderByTitle,
                                             Connection con)
    throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
    query.addWhere("workContextId", workContextId);
    query.addWhere("deleted", Boolean.FALSE);

    // Results are ordered by title only when asked; otherwise SQL leaves the order unspecified.
    if (orderByTitle)
    {
      query.addOrderBy("title", true);
    }
    return super.loadList(query, con);
  }

  public List<Rubric> loadAllByWorkContextIdAndTitle(Id workContextId, String title,
                                                     boolean orderByTitle)
                  throws KeyNotFoundException, PersistenceException
  {
    return loadAllByWorkContextIdAndTitle(workContextId, title, orderByTitle, null);
  }

  public List<Rubric> loadAllByWorkContextIdAndTitle(Id workContextId, String title,
                                                     boolean orderByTitle,
                                                     Connection con)
                  throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
    query.addWhere("workContextId", workContextId);
    query.addWhere("deleted", Boolean.FALSE);
    // The title goes through addLikeWhere, so matching follows LIKE pattern rules rather than
    // exact equality.
    query.addLikeWhere("title", title);

    if (orderByTitle)
    {
      query.addOrderBy("title", true);
    }
    return super.loadList(query, con);
  }

  /**
   * This method loads all rubrics that apply to any group given the
   * specified parent work context Id.
   * @param workContextId The work context id from which to perform the load.
   * @param orderByTitle If true, order the results by title.
   * @return A list of rubrics for the given work context and any
   * work context lower in the hierarchy.
   * @throws KeyNotFoundException Thrown if the given work context is not
   * present in the database.
   * @throws PersistenceException Thrown if an error occurs during the
   * operation.
   */
  public List<Rubric> loadHierarchyByWorkContextId(Id workContextId,
                                                   boolean orderByTitle)
                  throws KeyNotFoundException, PersistenceException
  {
    return loadHierarchyByWorkContextId(workContextId, orderByTitle, null);
  }

  /**
   * This method loads all rubrics that apply to any group given the
   * specified parent work context Id.
   * @param workContextId The work context id from which to perform the load.
   * @param orderByTitle If true, order the results by title.
   * @param con The connection to persistence store.
   * @return A list of rubrics for the given work context and any
   * work context lower in the hierarchy.
   * @throws KeyNotFoundException Thrown if the given work context is not
   * present in the database.
   * @throws PersistenceException Thrown if an error occurs during the
   * operation.
   */
  @SuppressWarnings("unchecked")
  public List<Rubric> loadHierarchyByWorkContextId(Id workContextId,
                                                   boolean orderByTitle,
                                                   Connection con)
                  throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(RubricMappingFactory.getMap(),
                                                RUBRIC_ALIAS);
    query.setSingleObject(true);

    // The following creates join criteria in the result set between the
    // rubric's work context and the hierarchy table such that the specified
    // context and the contexts below it are selected.
    SimpleJoinQuery.Join workCtxHierarchyJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner,
        WorkContextDbMap.getClosureMap(), WORK_CTX_HIERARCHY_ALIAS, false);
    Criteria joinCrit = workCtxHierarchyJoin.getCriteria();

    // Ties each closure row to the rubric through its descendant side. Both branches below depend
    // on this.
    Criterion rubricWorkCtxToHierarchyDescendant = joinCrit.equal("descendantId",
        new Reference("workContextId"));

    // Matches rubrics in contexts below the given one. For example, for context 10 with child 20,
    // the row (ancestor 10, descendant 20) selects the rubrics owned by 20.
    Criterion childContextsCrit = joinCrit.equal("ancestorId", workContextId);
    // Matches rubrics owned by the given context itself, through the closure row where it is the
    // descendant at distance 1. For context 10 whose parent is 5, the row (ancestor 5, descendant
    // 10, distance 1) selects the rubrics owned by 10. Without the distance limit every further
    // ancestor row would match too, and the rubric would be repeated.
    Criterion currentContextCrit = joinCrit.and(joinCrit.equal("descendantId", workContextId),
                                                joinCrit.equal("distance", Integer.valueOf(1)));

    joinCrit.add(joinCrit.and(rubricWorkCtxToHierarchyDescendant,
                              joinCrit.or(childContextsCrit, currentContextCrit)));

    // Exclude deleted rubrics.
    Criteria c = query.getCriteria();
    c.add(c.createBuilder().equal("deleted", Boolean.FALSE));

    if (orderByTitle)
    {
      OrderBy order = query.getOrderBy();
      order.add(order.ascending("title"));
    }

    return (List<Rubric>)super.loadList(query, con);
  }

  /**
   * Loads a list of rubrics given an entityId. The provided object map
   * represents the entity object map that the provided entityId struct
   * is based (i.e. GradeBookEntry, QtiAssessment, User, UserCourse, ...).
   * Please note, primary key of the entityId and the specified entity map
   * must match.
   *
   * @param entityId The id of the entity from which to perform the load.
   * @param entityMap Defines the map of the entity table where entityId
   * resides.
   * @param orderByTitle If true, order by rubric title.
   * @return A list of rubrics for the given entity.
   * @throws KeyNotFoundException Thrown if the given entityId is not
   * present in the database given the specified entityMap.
   * @throws PersistenceException Thrown if an error occurs during the
   * operation.
   */
  public List<Rubric> loadAllByEntityId(Id entityId, DbObjectMap entityMap,
                                        boolean orderByTitle)
                  throws KeyNotFoundException, PersistenceException
  {
    return loadAllByEntityId(entityId, entityMap, orderByTitle, null);
  }

  /**
   * Loads a list of rubrics given an entityId. The provided object map
   * represents the entity object map that the provided entityId struct
   * is based (i.e. GradeBookEntry, QtiAssessment, User, UserCourse, ...).
   * Please note, primary key of the entityId and the specified entity map
   * must match.
   *
   * @param entityId The id of the entity from which to perform the load.
   * @param entityMap Defines the map of the entity table where entityId
   * resides.
   * @param orderByTitle If true, order by rubric title.
   * @param con The connection to persistence store.
   * @return A list of rubrics for the given entity.
   * @throws KeyNotFoundException Thrown if the given entityId is not
   * present in the database given the specified entityMap.
   * @throws PersistenceException Thrown if an error occurs during the
   * operation.
   */
  @SuppressWarnings("unchecked")
  public List<Rubric> loadAllByEntityId(Id entityId, DbObjectMap entityMap,
                                        boolean orderByTitle, Connection con)
                  throws KeyNotFoundException, PersistenceException
  {
    // Rubrics are matched to the entity through a shared work context, not through a direct link.
    // So entityMap must expose "id" and "workContextId" properties.
    SimpleJoinQuery query = new SimpleJoinQuery(RubricMappingFactory.getMap(),
                                                RUBRIC_ALIAS);
    query.setSingleObject(true);

    // This is an inner join on workContextId. A rubric or entity with no work context matches
    // nothing, since SQL never treats null as equal.
    SimpleJoinQuery.Join rubricToEntityJoin =
      query.addJoin(SimpleJoinQuery.JoinType.Inner, entityMap, ENTITY_ALIAS,
                    "workContextId", "workContextId", false);
    rubricToEntityJoin.getCriteria().add(rubricToEntityJoin.getCriteria().equal("id", entityId));

    // Ensure our criteria also matches the where ...
    query.getCriteria().add(rubricToEntityJoin.getCriteria().equal("id", entityId));

    Criteria c = query.getCriteria();
    c.add(c.createBuilder().equal("deleted", Boolean.FALSE));

    if (orderByTitle)
    {
      OrderBy order = query.getOrderBy();
      order.add(order.ascending("title"));
    }

    return (List<Rubric>)super.loadList(query, con);
  }

  /**
   * Loads a list of rubrics given an entityId which is an item that you can
   * associate to a rubric (i.e. forum, blog, journal, wiki). The point is
   * the associationEntityId needs to match a current association entity
   * id (aka it can be any course content item id).
   *
   * @param entityId The id of the association entity from which to perform the load.
   * @return A list of rubrics for the given association entity.
   * @throws KeyNotFoundException Thrown if the given entityId is not
   * present in the database.
   * @throws PersistenceException Thrown if an error occurs during the
   * operation.
   */
  public List<Rubric> loadAllByAssociatedEntityId(Id entityId)
          throws KeyNotFoundException, PersistenceException
  {
    return loadAllByAssociatedEntityId(entityId, null);
  }

  /**
   * Loads a list of rubrics given an entityId which is an item that you can
   * associate to a rubric (i.e. forum, blog, journal, wiki).
   *
   * @param entityId The id of the association entity from which to perform the load.
   * @param con The connection to persistence store.
   * @return A list of rubrics for the given association entity.
   * @throws KeyNotFoundException Thrown if the given entityId is not
   * present in the database.
   * @throws PersistenceException Thrown if an error occurs during the
   * operation.
   */
  @SuppressWarnings("unchecked")
  public List<Rubric> loadAllByAssociatedEntityId(Id entityId, Connection con)
          throws KeyNotFoundException, PersistenceException
  {
    // Joins rubric_association on its rubricId and keeps the rows whose associationEntityId is the
    // given id.
    SimpleJoinQuery query = new SimpleJoinQuery(RubricMappingFactory.getMap(),
                                                RUBRIC_ALIAS);
    query.setSingleObject(true);

    SimpleJoinQuery.Join rubricToAssociationEntityJoin =
      query.addJoin(SimpleJoinQuery.JoinType.Inner,
                    RubricAssociationMappingFactory.getMap(),
                    ENTITY_ALIAS,
                    "rubricId",
                    "id",
                    false);

    rubricToAssociationEntityJoin.getCriteria().
      add(rubricToAssociationEntityJoin.getCriteria().equal("associationEntityId", entityId));

    // Exclude deleted rubrics.
    Criteria c = query.getCriteria();
    c.add(c.createBuilder().equal("deleted", Boolean.FALSE));

    return (List<Rubric>)super.loadList(query, con);
  }

  /**
   * Loads a list of rubrics given an assessmentId handle the possibility that
   * assessment can have sets of questions.
   *
   * @param assessmentId The id of the assessment from which to perform the load.
   * @return A list of rubrics for the given assessment.
   * @throws KeyNotFoundException Thrown if the given entityId is not
   * present in the database.
   * @throws PersistenceException Thrown if an error occurs during the
   * operation.
   */
  public List<Rubric> loadAllByAssessmentyId(Id assessmentId)
          throws KeyNotFoundException, PersistenceException
  {
    // The two-argument overload is spelled loadAllByassessmentyId and differs from this method
    // only in case.
    return loadAllByassessmentyId(assessmentId, null);
  }

  /**
   * Loads a list of rubrics given an assessmentId handle the possibility that
   * assessment can have sets of questions.
   *
   * @param assessmentId The id of the assessment from which to perform the load.
   * @param con The connection to persistence store.
   * @return A list of rubrics for the given assessment.
   * @throws KeyNotFoundException Thrown if the given entityId is not
   * present in the database.
   * @throws PersistenceException Thrown if an error occurs during the
   * operation.
   */
  public List<Rubric> loadAllByassessmentyId(Id assessmentId, Connection con)
          throws KeyNotFoundException, PersistenceException
  {
    loadAllByAssessmentyIdQuery query = new loadAllByAssessmentyIdQuery(assessmentId);
    return (List<Rubric>)super.loadList(query, con);
  }

  /**
   * Hand-written SQL query for assessment rubrics. The "R" alias must agree between
   * createUnmarshaller and the select list, or the unmarshaller reads the wrong columns.
   */
  private static class loadAllByAssessmentyIdQuery extends UnmarshallSelectQuery
  {
        private Id _assessmentId = null;

      public loadAllByAssessmentyIdQuery(Id assessmentId)
      {
          _assessmentId = assessmentId;
      }

      public void close()
      {
          super.close();
          // Cleared after super.close, so a closed query keeps no reference to the unmarshaller.
          _um = null;
      }

      protected DbUnmarshaller createUnmarshaller()
      {
          return new DbBbObjectMapUnmarshaller(RubricMappingFactory.getMap(), "R");
      }

      protected Statement prepareStatement(Connection con)
      throws SQLException
      {

            DbObjectMap objMap = RubricMappingFactory.getMap();

              StringBuilder sql = new StringBuilder();

              sql.append(" SELECT ").append(objMap.getSelectColumnListSql("R"));
              sql.append("   FROM ").append(objMap.getTableName()).append(" R, ");
              sql.append(RubricAssociationMappingFactory.getMap().getTableName()).append(" A, " );
              sql.append(AssociationEntityMappingFactory.getMap().getTableName()).append(" E ");
              sql.append("WHERE A.rubric_pk1 = R.pk1 ");
              sql.append("AND A.association_entity_pk1 = E.pk1 ");
              // Applies the same soft-delete rule as the other loaders, written as the raw column
              // value.
              sql.append("AND R.deleted_ind = 'N' ");
              // Matches questions two levels below the assessment in qti_asi_data. It also matches
              // questions placed in question blocks that sit at that same level.
              sql.append("AND E.qti_asi_data_pk1 in ");
              sql.append("( (select pk1 from qti_asi_data where parent_pk1 in (select pk1 from qti_asi_data where parent_pk1 = ?)) ");
              sql.append("union");
              sql.append("(select question_pk1 from qti_block_mapping where question_block_pk1 in (select pk1 from qti_asi_data where parent_pk1 in (select pk1 from qti_asi_data where parent_pk1 = ?))))");

          PreparedStatement stmt = con.prepareStatement(sql.toString());
          // The assessment id fills both placeholders in the order they appear: first the direct
          // question lookup, then the block lookup.
          Bb5Util.setId(stmt, 1, _assessmentId);
          Bb5Util.setId(stmt, 2, _assessmentId);
          return stmt;

      }
  }

  /**
   * Loads a list of rubrics given an entityId which is an evaluationEntityId such as a gradebook column.
   * The point is the evalEntityId needs to match the RubricLink.evalEntityId.
   *
   * @param entityId The id of the evaluation entity from which to perform the load.
   * @return A list of rubrics for the given evaluation entity.
   * @throws KeyNotFoundException Thrown if the given entityId is not
   * present in the database.
   * @throws PersistenceException Thrown if an error occurs during the
   * operation.
   */
  public List<Rubric> loadAllByEvaluationEntityId(Id entityId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadAllByEvaluationEntityId(entityId, null);
  }

  /**
   * Loads a list of rubrics given an entityId which is an evaluationEntityId such as a gradebook column.
   * The point is the evalEntityId needs to match the RubricLink.evalEntityId.
   *
   * @param entityId The id of the evaluation entity from which to perform the load.
   * @param con The connection to persistence store.
   * @return A list of rubrics for the given evaluation entity.
   * @throws KeyNotFoundException Thrown if the given entityId is not
   * present in the database.
   * @throws PersistenceException Thrown if an error occurs during the
   * operation.
   */
  @SuppressWarnings("unchecked")
  public List<Rubric> loadAllByEvaluationEntityId(Id entityId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(RubricMappingFactory.getMap(),
                                                RUBRIC_ALIAS);
    query.setSingleObject(true);

    // Same shape as loadAllByAssociatedEntityId, but goes through the rubric link table and
    // matches on evalEntityId.
    SimpleJoinQuery.Join rubricToEvaluationEntityJoin =
      query.addJoin(SimpleJoinQuery.JoinType.Inner,
                    RubricLinkMappingFactory.getMap(),
                    ENTITY_ALIAS,
                    "rubricId",
                    "id",
                    false);

    rubricToEvaluationEntityJoin.getCriteria().
      add(rubricToEvaluationEntityJoin.getCriteria().equal("evalEntityId", entityId));

    // Exclude deleted rubrics.
    Criteria c = query.getCriteria();
    c.add(c.createBuilder().equal("deleted", Boolean.FALSE));

    return (List<Rubric>)super.loadList(query, con);
  }

  public List<Rubric> loadBySearch(RubricSearch s)
    throws PersistenceException
  {
    return loadBySearch(s, null);
  }

  public List<Rubric> loadBySearch(RubricSearch s, Connection con)
    throws PersistenceException
  {
    // The query comes wholly from the search object; no deleted filter is added here.
    return super.loadList(s.getQuery(), con);
  }

  public List<Rubric> loadAllRubricsByCourseId(Id courseId)
    throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
    query.addWhere("courseId", courseId);
    query.addWhere("deleted", Boolean.FALSE);
    // Unlike the other loaders, this one has no connection overload and always passes null.
    return super.loadList(query, null);
  }

  public List<Rubric> loadAllRubricsByAssociatedItemId(Id associatedItemId)
    throws PersistenceException
  {
    // The id's data type picks the association entity type. That type's mapping in
    // AssociationEntityMappingFactory gives the column to filter on.
    AssociationEntity.Type type = AssociationEntity.Type.fromDataType(associatedItemId.getDataType());
    DbMapping mapping = AssociationEntityMappingFactory.getMap().getMapping(type.getMappingName());
    // Only the first column is used, so this relies on the item id being the first column of that
    // mapping.
    String columnName = mapping.getColumns()[0];
    ExternalSelectQuery query = null;
    query =
      ExternalQueryFactory.getInstance().loadSelect(GET_RUBRICS_BY_GENERIC_ASSOCIATED_ID,
                                                    RubricMappingFactory.getMap());
    // Both values go in as variables of the external query, with the item id given as its pk1 SQL
    // string.
    query.setVariable("itemId", IdWrapper.getPk1AsSqlString(associatedItemId));
    query.setVariable("columnName", columnName);
    return loadList(query, null);
  }
  
    // Retrieve the list of rubrics by parent id, ordered by creation date descending.
    @Override
        public List<Rubric> loadByParentId(Id parentId) throws PersistenceException
    {
        // Deleted rubrics are not filtered out here.
        SimpleSelectQuery query = new SimpleSelectQuery(RubricMappingFactory.getMap());
        query.addWhere("parentId", parentId);
        query.addOrderBy("creationDate", false);
        return super.loadList(query, null);
    }
}
