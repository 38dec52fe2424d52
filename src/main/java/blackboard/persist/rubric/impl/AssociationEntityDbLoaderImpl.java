/*
 * Loads AssociationEntity rows, which hold ids of objects such as gradebook columns or QTI items,
 * through the association entity mapping. Single lookups filter either by primary id or by the
 * mapped column that matches the data type of the given object id. The rubric-based lookups
 * inner-join the rubric association mapping, matching its associationEntityId to the entity's id.
 * Each overload without a Connection passes null to its Connection form.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.BaseAssociationEntity;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.AssociationEntityDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.List;

public class AssociationEntityDbLoaderImpl extends NewBaseDbLoader<AssociationEntity> implements AssociationEntityDbLoader
{
  /**
   * Aliases for the two mapped tables. The join condition and the criterion builders refer to them
   * by these strings.
   */
  private static final String ASSOCIATION_ENTITY_ALIAS = "a";
  private static final String RUBRIC_ASSOCIATION_ALIAS = "r";
  
  /**
   * {@inheritDoc}
   */
  @Override
  public AssociationEntity loadById(Id id) throws PersistenceException
  {
    // Delegates with a null connection, leaving the choice of connection to the base loader.
    return loadById(id, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AssociationEntity loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AssociationEntityMappingFactory.getMap());
    // Filters on the "id" property, which the mapping factory binds to the pk1 column.
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /**
   * Generic method utilized internally to load the persisted association entity using the input generic id (SOG, Outcome etc.)
   * @param genericId
   * @param mappingName name of the column in the database used to identify the actual entity for which the association is being made
   * @param con
   * @return object returned
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private AssociationEntity loadByGenericId(Id genericId, String mappingName, Connection con) throws KeyNotFoundException, PersistenceException{
    // mappingName is a property name from the association entity mapping, so the query filters on
    // whichever id column that property maps to.
    SimpleSelectQuery query = new SimpleSelectQuery(AssociationEntityMappingFactory.getMap());
    query.addWhere(mappingName, genericId);
    return super.loadObject(query, con);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AssociationEntity loadByEntityObjectId(Id entityObjectId) throws KeyNotFoundException, PersistenceException
  {
    return loadByEntityObjectId(entityObjectId, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AssociationEntity loadByEntityObjectId(Id entityObjectId, Connection con) throws KeyNotFoundException, PersistenceException{
    AssociationEntity associationEntity = null;
    
    // The id's own data type picks the AssociationEntity.Type, and that Type's mapping name picks
    // the column to search. For example, an id carrying the GRADEBOOK_MAIN data type is looked up
    // in the gradebook column.
    DataType dataType = entityObjectId.getDataType();
    AssociationEntity.Type asType = AssociationEntity.Type.fromDataType(dataType);
    // A data type with no matching Type ends with IllegalArgumentException rather than a
    // persistence exception, and no query runs.
    if(asType == null){
      // apparently unknown dataType; unable to determine AssociationEntity.Type related to it
      throw new IllegalArgumentException("Data type of the input, entity object id, is not supported ");
    } else {
      associationEntity = loadByGenericId(entityObjectId, asType.getMappingName(), con);
    }
    
    return associationEntity;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<BaseAssociationEntity> loadAllByRubricIdAndAssociationEntityTypes(final Id rubricId, final List<AssociationEntity.Type> typeList) throws KeyNotFoundException, PersistenceException {
    return loadAllByRubricIdAndAssociationEntityTypes(rubricId, typeList, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<BaseAssociationEntity> loadAllByRubricIdAndAssociationEntityTypes(final Id rubricId, final List<AssociationEntity.Type> typeList, final Connection con) throws KeyNotFoundException, PersistenceException {
    SimpleJoinQuery query = new SimpleJoinQuery(AssociationEntityMappingFactory.getMap(), ASSOCIATION_ENTITY_ALIAS);
    query.setSingleObject(true);
    
    // join RubricAssociation with AssociationEntity
    SimpleJoinQuery.Join associationToEntityJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, RubricAssociationMappingFactory.getMap(), RUBRIC_ASSOCIATION_ALIAS, "associationEntityId", "id", false);
    
    // add rubric Id criterion for the join table
    Criteria joinCriteria = associationToEntityJoin.getCriteria();
    // The rubric id filter sits on the joined association table, not on the entity table.
    joinCriteria.add(joinCriteria.equal("rubricId", rubricId));
    
    // A null typeList adds no type filter. An empty list leaves orCriterion null, so it adds none
    // either, and both cases return every entity joined to the rubric.
    if(null != typeList){ // add criteria for entityIds
      Criteria coreCriteria = query.getCriteria();
      CriterionBuilder criterionBuilder = coreCriteria.createBuilder(ASSOCIATION_ENTITY_ALIAS);
      Criterion orCriterion = null;
      for(AssociationEntity.Type type : typeList){
        // Each type contributes "its column is not null", and these are ORed together. For
        // example, [GRADEBOOK_MAIN, QTI_ASI_DATA] gives or(gradebook column not null, QTI column
        // not null).
        Criterion criterion = criterionBuilder.isNotNull(type.getMappingName());
        if(orCriterion == null){
          orCriterion = criterion;
        } else {
          orCriterion = criterionBuilder.or(orCriterion, criterion);
        }
      }
      if(orCriterion != null){
        // append entityIds to core Criteria part
        coreCriteria.add(orCriterion);
      }
    }

    // run query
    return new QueryLoader<BaseAssociationEntity>().loadList(this, query, con);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public AssociationEntity loadByRubricAssociationId(Id rubricAssociationId) throws KeyNotFoundException, PersistenceException{
    return loadByRubricAssociationId(rubricAssociationId, null);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public AssociationEntity loadByRubricAssociationId(Id rubricAssociationId, Connection con) throws KeyNotFoundException, PersistenceException{
    SimpleJoinQuery query = new SimpleJoinQuery(AssociationEntityMappingFactory.getMap(), ASSOCIATION_ENTITY_ALIAS);
    query.setSingleObject(true);
    
    // join AssociationEntity with RubricAssociation
    SimpleJoinQuery.Join entityToRubricAssociationJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, RubricAssociationMappingFactory.getMap(), RUBRIC_ASSOCIATION_ALIAS, "associationEntityId", "id", false);

    // add rubricAssociation Id criterion for the join table
    entityToRubricAssociationJoin.getCriteria().add(entityToRubricAssociationJoin.getCriteria().equal("id", rubricAssociationId));
            
    // run query
    return super.loadObject(query, con);
  }
}
