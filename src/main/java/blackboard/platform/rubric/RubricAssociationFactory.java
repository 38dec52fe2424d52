/*
 * Looks up rubric associations and rubric links, together with the entities they tie rubrics to,
 * and packs them into composite objects for callers. Each lookup goes to a loader singleton
 * obtained through Default.getInstance(), and most methods turn a KeyNotFoundException into a null
 * or empty result while letting other PersistenceExceptions escape. Several public methods first
 * ask the inherited getEntityTypeByEntityObjectId which side an entity object id belongs to, then
 * route to the association-entity path (RubricAssociation) or the evaluation-entity path
 * (RubricLink). The objects the entities point at are attached only on request, through
 * setEntityObject, which loads them by id and logs any failure instead of throwing.
 */
package blackboard.platform.rubric;

import blackboard.data.Identifiable;
import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.BaseAssociationEntity;
import blackboard.data.rubric.BaseRubricAssociation;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricAssociation;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.AssociationEntityDbLoader;
import blackboard.persist.rubric.EvaluationEntityDbLoader;
import blackboard.persist.rubric.RubricAssociationDbLoader;
import blackboard.persist.rubric.RubricCellEvaluationDbLoader;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricEvaluationDbLoader;
import blackboard.persist.rubric.RubricLinkDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;
import blackboard.platform.rubric.common.RubricAssociationComposite;
import blackboard.platform.rubric.common.RubricEvaluationComposite;
import blackboard.platform.rubric.common.RubricLinkComposite;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The private constructor and the eagerly built instance make this a singleton. No instance fields
 * exist beyond that instance, so every method works only from its arguments and the loaders.
 */
public final class RubricAssociationFactory extends BaseRubricAssociationManager
{

  /**
   * Created during class initialization, so getInstance never returns null and never builds a
   * second instance.
   */
  private static final RubricAssociationFactory _theInstance = new RubricAssociationFactory();

  private RubricAssociationFactory()
  {
  }

  public static RubricAssociationFactory getInstance()
  {
    return _theInstance;
  }

  /**
   * Shorthand that passes a null Connection on to the loader and leaves the entity object
   * unloaded.
   */
  public AssociationEntity getAssociationEntity(Id entityObjectId) throws PersistenceException
  {
    return getAssociationEntity(entityObjectId, null);
  }

  public AssociationEntity getAssociationEntity(Id entityObjectId, Connection con)
      throws PersistenceException
  {
    return getAssociationEntity(entityObjectId, false, con);
  }

  /**
   * Returns null when the id is null or unset, or when the loader finds no row. With
   * includeEntityObject true, the referenced object is attached through setEntityObject. Its
   * boolean result is ignored here, so an object that fails to load still yields the entity, just
   * without an object.
   */
  public AssociationEntity getAssociationEntity(Id entityObjectId, boolean includeEntityObject,
      Connection con) throws PersistenceException
  {
    AssociationEntity entity = null;
    if (entityObjectId != null && entityObjectId.isSet())
    {
      try
      {
        // loadByEntityObjectId matches on the id of the object the entity points at, not on the
        // entity's own id.
        AssociationEntityDbLoader loader = AssociationEntityDbLoader.Default.getInstance();
        entity = loader.loadByEntityObjectId(entityObjectId, con);
        if (includeEntityObject)
        {
          setEntityObject(entity);
        }
      }
      catch (KeyNotFoundException knfe)
      {
        entity = null;
      }
    }
    return entity;
  }

  public EvaluationEntity getEvaluationEntity(Id entityObjectId) throws PersistenceException
  {
    return getEvaluationEntity(entityObjectId, null);
  }

  public EvaluationEntity getEvaluationEntity(Id entityObjectId, Connection con)
      throws PersistenceException
  {
    return getEvaluationEntity(entityObjectId, false, con);
  }

  /**
   * Mirror of the association-entity lookup for evaluation entities. The rules are the same: null
   * for an unset id or a missing row, and the object is attached on request without checking
   * whether the load worked.
   */
  public EvaluationEntity getEvaluationEntity(Id entityObjectId, boolean includeEntityObject,
      Connection con) throws PersistenceException
  {
    EvaluationEntity entity = null;
    if (entityObjectId != null && entityObjectId.isSet())
    {
      try
      {
        EvaluationEntityDbLoader loader = EvaluationEntityDbLoader.Default.getInstance();
        entity = loader.loadByEntityObjectId(entityObjectId, con);
        if (includeEntityObject)
        {
          setEntityObject(entity);
        }
      }
      catch (KeyNotFoundException knfe)
      {
        entity = null;
      }
    }
    return entity;
  }

  /**
   * Passes a null subAssocId and a null Connection, so the loader gets a null sub-association id
   * to match on.
   */
  public RubricAssociation getRubricAssociationByRubricIdAndAssociationEntityId(Id rubricId,
      Id associationEntityId) throws PersistenceException
  {
    return getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(rubricId,
        associationEntityId, null, null);
  }

  /**
   * All three ids go to the loader as given. associationEntityId is the entity's own id, not its
   * entity object id. A missing row gives null rather than an exception.
   */
  public RubricAssociation getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(
      Id rubricId, Id associationEntityId, Id subAssocId, Connection con)
      throws PersistenceException
  {
    RubricAssociation association = null;
    try
    {
      association =
          RubricAssociationDbLoader.Default.getInstance()
              .loadByRubricIdAndAssociationEntityIdAndSubAssocId(rubricId, associationEntityId,
                  subAssocId, con);
    }
    catch (KeyNotFoundException knfe)
    {
      association = null;
    }
    return association;
  }

  public RubricLink getRubricLinkByRubricIdAndEvaluationEntityId(Id rubricId, Id evaluationEntityId)
      throws PersistenceException
  {
    return getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(rubricId, evaluationEntityId,
        null, null);
  }

  /**
   * Link-side counterpart of the association lookup. A missing row yields null, and
   * evaluationEntityId is the evaluation entity's own id.
   */
  public RubricLink getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(Id rubricId,
      Id evaluationEntityId, Id subAssocId, Connection con) throws PersistenceException
  {
    RubricLink link = null;
    try
    {
      link =
          RubricLinkDbLoader.Default.getInstance()
              .loadByRubricIdAndEvalEntityIdAndSubAssocId(rubricId, evaluationEntityId, subAssocId,
                  con);
    }
    catch (KeyNotFoundException knfe)
    {
      link = null;
    }
    return link;
  }

  public RubricAssociationComposite getRubricAssociationComposite(Id rubricId, Id entityObjectId,
      Id subAssocId) throws PersistenceException
  {
    return getRubricAssociationComposite(rubricId, entityObjectId, subAssocId, false);
  }

  /**
   * Chains three lookups and returns null at the first miss. It loads the rubric by id, then the
   * association entity by entity object id, then the association by rubric id, the entity's own id
   * and subAssocId. The sub-level association entity is attached only when includeEntityObject is
   * true and the loaded sub id equals the requested subAssocId. A null subAssocId therefore never
   * attaches one, because under the equals contract an object is not equal to null.
   */
  public RubricAssociationComposite getRubricAssociationComposite(Id rubricId, Id entityObjectId,
      Id subAssocId, boolean includeEntityObject) throws PersistenceException
  {
    RubricAssociationComposite result = null;
    Rubric rubric = getRubric(rubricId);
    if (rubric != null)
    {
      // The one-argument overload loads without a connection and without the entity object. The
      // object is attached further down, and only when asked for.
      AssociationEntity associationEntity = getAssociationEntity(entityObjectId);
      if (associationEntity != null)
      {
        // associationEntity.getId() is used here, because associations refer to the entity row and
        // not to the object it represents.
        RubricAssociation association =
            getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(rubricId,
                associationEntity.getId(), subAssocId, null);
        if (association != null)
        {
          result = new RubricAssociationComposite(associationEntity, association, rubric);
          if (includeEntityObject)
          {
            // The entity object is attached after the composite has been built around
            // associationEntity, on that same entity reference.
            setEntityObject(associationEntity);
            Id loadedSubAssocId = association.getSubRubricAssociationId();
            if (includeEntityObject && loadedSubAssocId != null && loadedSubAssocId.isSet()
                && loadedSubAssocId.equals(subAssocId))
            {
              // The sub-level entity is loaded through the rubric association id held in the
              // association, not through an entity object id.
              AssociationEntity subLevelAssocEntity =
                  getAssociationEntityByRubricAssociationId(loadedSubAssocId, includeEntityObject,
                      null);
              result.setSubAssociationEntity(subLevelAssocEntity);
            }
          }
        }
      }
    }
    return result;
  }

  public BaseRubricAssocComposite getBaseRubricAssocComposite(Id rubricId, Id entityObjectId)
      throws PersistenceException
  {
    return getBaseRubricAssocComposite(rubricId, entityObjectId, null, false);

  }

  /**
   * Returns a RubricAssociationComposite for association entities and a RubricLinkComposite for
   * evaluation entities. Any other entity type leaves the result null. subAssociationId and
   * includeEntityObject pass straight through to whichever composite builder is chosen.
   */
  public BaseRubricAssocComposite getBaseRubricAssocComposite(Id rubricId, Id entityObjectId,
      Id subAssociationId, boolean includeEntityObject) throws PersistenceException
  {
    BaseRubricAssocComposite result = null;
    EntityType entityType = getEntityTypeByEntityObjectId(entityObjectId);

    if (entityType.equals(EntityType.ASSOCIATION_ENTITY))
      result =
          getRubricAssociationComposite(rubricId, entityObjectId, subAssociationId,
              includeEntityObject);
    else if (entityType.equals(EntityType.EVALUATION_ENTITY))
      result =
          getRubricLinkComposite(rubricId, entityObjectId, subAssociationId, includeEntityObject);
    return result;
  }

  public BaseAssociationEntity getBaseAssociationEntity(Id entityObjectId)
      throws PersistenceException
  {
    return getBaseAssociationEntity(entityObjectId, false, null);
  }

  /**
   * Same dispatch as the composite version, but it returns the bare entity. The connection is
   * passed on and includeEntityObject controls whether the object is attached.
   */
  public BaseAssociationEntity getBaseAssociationEntity(Id entityObjectId,
      boolean includeEntityObject, Connection connection) throws PersistenceException
  {
    BaseAssociationEntity result = null;
    EntityType entityType = getEntityTypeByEntityObjectId(entityObjectId);

    if (entityType.equals(EntityType.ASSOCIATION_ENTITY))
      result = getAssociationEntity(entityObjectId, includeEntityObject, connection);
    else if (entityType.equals(EntityType.EVALUATION_ENTITY))
      result = getEvaluationEntity(entityObjectId, includeEntityObject, connection);

    return result;
  }

  public RubricLinkComposite getRubricLinkComposite(Id rubricId, Id entityObjectId, Id subAssocId)
      throws PersistenceException
  {
    return getRubricLinkComposite(rubricId, entityObjectId, subAssocId, false);
  }

  /**
   * Link-side twin of getRubricAssociationComposite. It loads the rubric, the evaluation entity
   * and then the link by rubric id, the evaluation entity's own id and subAssocId, and returns
   * null at the first miss. The sub-level association entity is attached only when the link's sub
   * id is set and equals subAssocId.
   */
  public RubricLinkComposite getRubricLinkComposite(Id rubricId, Id entityObjectId, Id subAssocId,
      boolean includeEntityObject) throws PersistenceException
  {
    RubricLinkComposite result = null;
    Rubric rubric = getRubric(rubricId);
    if (rubric != null)
    {
      // Loaded without a connection and without its object. setEntityObject below fills the object
      // in only when includeEntityObject is true.
      EvaluationEntity evaluationEntity = getEvaluationEntity(entityObjectId);
      if (evaluationEntity != null)
      {
        RubricLink link =
            getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(rubricId,
                evaluationEntity.getId(), subAssocId, null);
        if (link != null)
        {
          result = new RubricLinkComposite(evaluationEntity, link, rubric);

          if (includeEntityObject)
          {
            setEntityObject(evaluationEntity);
            Id loadedSubAssocId = link.getSubRubricAssociationId();

            if (includeEntityObject && loadedSubAssocId != null && loadedSubAssocId.isSet()
                && loadedSubAssocId.equals(subAssocId))
            {
              AssociationEntity subLevelAssocEntity =
                  getAssociationEntityByRubricAssociationId(loadedSubAssocId, includeEntityObject,
                      null);
              result.setSubAssociationEntity(subLevelAssocEntity);
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Loads with the loader's single-argument loadById, so no caller connection is used. A missing
   * rubric is reported as null, and callers stop at that point.
   */
  private Rubric getRubric(Id RubricId) throws PersistenceException
  {
    Rubric rubric = null;
    try
    {
      rubric = RubricDbLoader.Default.getInstance().loadById(RubricId);
    }
    catch (KeyNotFoundException knfe)
    {
      rubric = null;
    }
    return rubric;
  }

  /**
   * Wraps the single SOG type in a list so that it can share the multi-type query.
   */
  public List<BaseAssociationEntity> getSogAssociationEntityByRubricId(Id rubricId)
      throws PersistenceException
  {
    List<AssociationEntity.Type> typeList = new ArrayList<AssociationEntity.Type>();
    typeList.add(AssociationEntity.Type.SOG);
    return getAssociationEntityByRubricIdAndEntityType(rubricId, typeList);
  }

  /**
   * Queries for three association entity types at once: SOG_ACTIVITY, EPORTFOLIO_TEMPLATE and
   * EVIDENCE_AREA_TEMPLATE.
   */
  public List<BaseAssociationEntity> getTemplateAssociationEntityByRubricId(Id rubricId)
      throws PersistenceException
  {
    List<AssociationEntity.Type> typeList = new ArrayList<AssociationEntity.Type>();
    typeList.add(AssociationEntity.Type.SOG_ACTIVITY);
    typeList.add(AssociationEntity.Type.EPORTFOLIO_TEMPLATE);
    typeList.add(AssociationEntity.Type.EVIDENCE_AREA_TEMPLATE);
    return getAssociationEntityByRubricIdAndEntityType(rubricId, typeList);
  }

  /**
   * Goes through the evaluation-entity loader for the EPORTFOLIO and EVIDENCE_AREA types, yet
   * returns the same BaseAssociationEntity list type as the association-side queries.
   */
  public List<BaseAssociationEntity> getInstrumentEvaluationEntityByRubricId(Id rubricId)
      throws PersistenceException
  {
    List<EvaluationEntity.Type> typeList = new ArrayList<EvaluationEntity.Type>();
    typeList.add(EvaluationEntity.Type.EPORTFOLIO);
    typeList.add(EvaluationEntity.Type.EVIDENCE_AREA);
    return getEvaluationEntityByRubricAndEntityType(rubricId, typeList);
  }

  /**
   * Every entity returned has its object loaded. Any entity whose object cannot be loaded is
   * dropped from the list. For example, if the loader returns three entities and one has an unset
   * entity id, the result holds two. The result is null when the loader throws
   * KeyNotFoundException or returns a null or empty list.
   */
  public List<BaseAssociationEntity> getAssociationEntityByRubricIdAndEntityType(Id rubricId,
      List<AssociationEntity.Type> typeList) throws PersistenceException
  {
    List<BaseAssociationEntity> result = null;
    try
    {
      List<BaseAssociationEntity> entityList =
          AssociationEntityDbLoader.Default.getInstance()
              .loadAllByRubricIdAndAssociationEntityTypes(rubricId, typeList);
      // The list overload of setEntityObject both loads the objects and filters the list, so the
      // loader's list is replaced by a new one.
      result = setEntityObject(entityList);
    }
    catch (KeyNotFoundException knfe)
    {
      result = null;
    }
    return result;
  }

  /**
   * Evaluation-side version of the type query. It follows the same rules: objects are always
   * loaded, entities without a loadable object are dropped, and the result is null when nothing is
   * found.
   */
  public List<BaseAssociationEntity> getEvaluationEntityByRubricAndEntityType(Id rubricId,
      List<EvaluationEntity.Type> typeList) throws PersistenceException
  {
    List<BaseAssociationEntity> result = null;
    try
    {
      List<BaseAssociationEntity> entityList =
          EvaluationEntityDbLoader.Default.getInstance()
              .loadAllByRubricIdAndEvaluationEntityTypes(rubricId, typeList);
      result = setEntityObject(entityList);
    }
    catch (KeyNotFoundException knfe)
    {
      result = null;
    }
    return result;
  }

  /**
   * Builds a new list and leaves the input untouched. A null or empty input gives null. A
   * non-empty input in which every load fails gives an empty list, so callers can see either null
   * or empty when nothing is usable.
   */
  private List<BaseAssociationEntity> setEntityObject(List<BaseAssociationEntity> entityList)
  {
    List<BaseAssociationEntity> result = null;
    if (entityList != null && entityList.size() > 0)
    {
      result = new ArrayList<BaseAssociationEntity>();
      for (BaseAssociationEntity entity : entityList)
      {
        if (setEntityObject(entity))
        {
          result.add(entity);
        }
      }
    }
    return result;
  }

  /**
   * Returns true only when the object was loaded and attached. It returns false for a null entity,
   * a null or unset entity id, a null loaded object, or any exception. Exceptions are logged and
   * never thrown, so a single bad reference cannot abort a batch.
   */
  private boolean setEntityObject(BaseAssociationEntity entity)
  {
    boolean hasSetObject = false;
    if (entity != null)
    {
      Id entityId = entity.getEntityId();
      if (entityId != null && entityId.isSet())
      {
        try
        {
          // Id.loadObject resolves the object the id refers to. The cast below also sits inside
          // the try, so an object that is not Identifiable ends up in the log like any other
          // failure.
          Object object = entityId.loadObject();
          if (object != null)
          {
            entity.setEntityObject((Identifiable) object);
            hasSetObject = true;
          }
        }
        catch (Exception e)
        {
          LogServiceFactory.getInstance().logError(
              "Error loading associated entity with Id=" + entityId, e);
        }

      }
    }
    return hasSetObject;
  }

  public List<BaseRubricAssocComposite> getBaseRubricAssocCompositeByEntityObjectId(
      Id entityObjectId, boolean includeEntityObjects) throws PersistenceException
  {
    return getBaseRubricAssocCompositeByEntityObjectId(entityObjectId, includeEntityObjects, null);
  }

  /**
   * Returns the composite list for whichever side the entity object id belongs to. An entity type
   * other than the two handled gives null.
   */
  public List<BaseRubricAssocComposite> getBaseRubricAssocCompositeByEntityObjectId(
      Id entityObjectId, boolean includeEntityObjects, Connection con) throws PersistenceException
  {
    List<BaseRubricAssocComposite> result = null;
    EntityType entityType = getEntityTypeByEntityObjectId(entityObjectId);

    if (entityType.equals(EntityType.ASSOCIATION_ENTITY))
      result = getRubricAssociationCompositeByEntityObjectId(entityObjectId, includeEntityObjects, con);
    else if (entityType.equals(EntityType.EVALUATION_ENTITY))
      result = getRubricLinkCompositeByEntityObjectId(entityObjectId, includeEntityObjects, con);

    return result;
  }

  /**
   * Returns null when the id is unset, when no association entity exists or when it has no
   * associations. The associations and the rubrics are loaded in two separate queries on the
   * entity's own id and then joined in composeBaseRubricAssocComposite. The entity is loaded here
   * without its object, and the join attaches the object if includeEntityObjects is set.
   */
  public List<BaseRubricAssocComposite> getRubricAssociationCompositeByEntityObjectId(
      Id entityObjectId, boolean includeEntityObjects, Connection con) throws PersistenceException
  {
    List<BaseRubricAssocComposite> result = null;

    if (entityObjectId != null && entityObjectId.isSet())
    {

      AssociationEntity entity = getAssociationEntity(entityObjectId, con);
      if (entity != null)
      {
        List<RubricAssociation> associationList = getRubricAssociationByAssociationEntityId(entity.getId(), con);
        if (associationList != null && associationList.size() > 0)
        {
          List<Rubric> ruricList = getRubricListByAssociationEntityId(entity.getId(), con);
          result =
              composeBaseRubricAssocComposite(entity, associationList, ruricList,
                  includeEntityObjects, con);
        }
      }
    }
    return result;
  }

  /**
   * Joins each association to its rubric through a map keyed on rubric id, and skips any
   * association whose rubric is missing from rubricList. For example, associations for rubrics A,
   * B and A with only A in rubricList give two composites. baseAssociationList is typed List<?> so
   * that both RubricAssociation and RubricLink lists fit. Each element is cast to
   * BaseRubricAssociation. A null argument gives an empty list, not null.
   */
  private List<BaseRubricAssocComposite> composeBaseRubricAssocComposite(
      BaseAssociationEntity entity, List<?> baseAssociationList, List<Rubric> rubricList,
      boolean includeEntityObjects, Connection con) throws PersistenceException
  {
    List<BaseRubricAssocComposite> result = new ArrayList<BaseRubricAssocComposite>();

    if (entity != null && baseAssociationList != null && rubricList != null)
    {
      Map<Id, Rubric> rubricMap = sortRubricListIntoMap(rubricList);
      if (includeEntityObjects)
      {
        // The entity object is attached once, on the single entity that every composite built in
        // the loop shares.
        setEntityObject(entity);
      }
      for (int i = 0; i < baseAssociationList.size(); i++)
      {
        BaseRubricAssociation association =
            (BaseRubricAssociation) baseAssociationList.get(i);
        AssociationEntity subLevelAssocEntity = null;
        Id subAssocId = association.getSubRubricAssociationId();
        // The sub-level entity is loaded once per association, so this costs one extra query per
        // association that has a set sub id.
        if (includeEntityObjects && subAssocId != null && subAssocId.isSet())
        {
          subLevelAssocEntity =
              getAssociationEntityByRubricAssociationId(subAssocId, includeEntityObjects, con);
        }
        Rubric rubric = rubricMap.get(association.getRubricId());
        if (rubric != null)
        {
          BaseRubricAssocComposite composite =
              new BaseRubricAssocComposite(entity, association, rubric, subLevelAssocEntity);
          result.add(composite);
        }
      }
    }

    return result;
  }

  /**
   * Finds the association entity that owns a rubric association. It returns null for an unset id
   * or a missing row and attaches the object only on request.
   */
  private AssociationEntity getAssociationEntityByRubricAssociationId(Id rubricAssociationId,
      boolean includeEntityObject, Connection con) throws PersistenceException
  {
    AssociationEntity entity = null;
    if (rubricAssociationId != null && rubricAssociationId.isSet())
    {
      try
      {
        entity =
            AssociationEntityDbLoader.Default.getInstance().loadByRubricAssociationId(
                rubricAssociationId, con);
        if (entity != null && includeEntityObject)
        {
          setEntityObject(entity);
        }
      }
      catch (KeyNotFoundException knfe)
      {
        entity = null;
      }
    }
    return entity;
  }

  /**
   * Keys on Rubric.getId(), so lookups depend on Id's equals and hashCode. If two rubrics share an
   * id, the later one in the list replaces the earlier.
   */
  private Map<Id, Rubric> sortRubricListIntoMap(List<Rubric> rubricList)
  {
    Map<Id, Rubric> rubricMap = new HashMap<Id, Rubric>();
    if (rubricList != null && rubricList.size() > 0)
    {
      for (Rubric rubric : rubricList)
      {
        rubricMap.put(rubric.getId(), rubric);
      }
    }
    return rubricMap;
  }

  /**
   * Loads every rubric associated with the given association entity. An unset id or a
   * KeyNotFoundException gives null rather than an empty list.
   */
  public List<Rubric> getRubricListByAssociationEntityId(Id associationEntityId, Connection con)
      throws PersistenceException
  {
    List<Rubric> rubricList = null;
    if (associationEntityId != null && associationEntityId.isSet())
    {
      try
      {
        rubricList =
            RubricDbLoader.Default.getInstance().loadAllByAssociatedEntityId(associationEntityId,
                con);
      }
      catch (KeyNotFoundException knfe)
      {
        rubricList = null;
      }
    }
    return rubricList;
  }

  /**
   * Evaluation-side version of the rubric list query, with the same null result for an unset id or
   * a missing key.
   */
  public List<Rubric> getRubricListByEvaluationEntityId(Id evaluationEntityId, Connection con)
      throws PersistenceException
  {
    List<Rubric> rubricList = null;
    if (evaluationEntityId != null && evaluationEntityId.isSet())
    {
      try
      {
        rubricList =
            RubricDbLoader.Default.getInstance().loadAllByEvaluationEntityId(evaluationEntityId,
                con);
      }
      catch (KeyNotFoundException knfe)
      {
        rubricList = null;
      }
    }
    return rubricList;
  }

  /**
   * Loads by the association entity's own id and returns null when the id is unset or nothing is
   * found.
   */
  private List<RubricAssociation> getRubricAssociationByAssociationEntityId(Id associationEntityId,
      Connection con) throws PersistenceException
  {
    List<RubricAssociation> associationList = null;
    if (associationEntityId != null && associationEntityId.isSet())
    {
      try
      {
        associationList =
            RubricAssociationDbLoader.Default.getInstance().loadAllByAssociationEntityId(
                associationEntityId, con);
      }
      catch (KeyNotFoundException knfe)
      {
        associationList = null;
      }
    }
    return associationList;
  }

  /**
   * Loads every link for the evaluation entity's own id and returns null when the id is unset or
   * nothing is found.
   */
  private List<RubricLink> getRubricLinkByEvaluationEntityId(Id evaluationEntityId, Connection con)
      throws PersistenceException
  {
    List<RubricLink> linkList = null;
    if (evaluationEntityId != null && evaluationEntityId.isSet())
    {
      try
      {
        linkList =
            RubricLinkDbLoader.Default.getInstance().loadAllByEvaluationEntityId(
                evaluationEntityId, con);
      }
      catch (KeyNotFoundException knfe)
      {
        linkList = null;
      }
    }
    return linkList;
  }

  /**
   * Link-side counterpart of getRubricAssociationCompositeByEntityObjectId. It returns null for an
   * unset id, a missing evaluation entity or an empty link list, and otherwise joins the links to
   * the rubrics loaded for the same evaluation entity.
   */
  public List<BaseRubricAssocComposite> getRubricLinkCompositeByEntityObjectId(
      Id entityObjectId, boolean includeEntityObjects, Connection con) throws PersistenceException
  {
    List<BaseRubricAssocComposite> result = null;
    if (entityObjectId != null && entityObjectId.isSet())
    {
      EvaluationEntity entity = getEvaluationEntity(entityObjectId, con);
      if (entity != null)
      {
        List<RubricLink> linkList = getRubricLinkByEvaluationEntityId(entity.getId(), con);
        if (linkList != null && linkList.size() > 0)
        {
          List<Rubric> ruricList = getRubricListByEvaluationEntityId(entity.getId(), con);
          result =
              composeBaseRubricAssocComposite(entity, linkList, ruricList, includeEntityObjects,
                  con);
        }
      }
    }

    return result;
  }

  public List<? extends BaseRubricAssociation> getBaseRubricAssociationByEntityObjectId(
      Id entityObjectId) throws PersistenceException
  {
    return getBaseRubricAssociationByEntityObjectId(entityObjectId, null);
  }

  /**
   * Returns the list of RubricAssociation or RubricLink rows for the entity object, chosen by its
   * entity type. Any other type leaves the result null.
   */
  public List<? extends BaseRubricAssociation> getBaseRubricAssociationByEntityObjectId(
      Id entityObjectId, Connection con) throws PersistenceException
  {

    List<? extends BaseRubricAssociation> result = null;
    EntityType entityType = getEntityTypeByEntityObjectId(entityObjectId);
    if (entityType.equals(EntityType.ASSOCIATION_ENTITY))
      result = getRubricAssociationByEntityObjectId(entityObjectId, con);
    else if (entityType.equals(EntityType.EVALUATION_ENTITY))
      result = getRubricLinkByEntityObjectId(entityObjectId, con);
    return result;
  }

  public BaseRubricAssociation getBaseRubricAssociationByRubricIdAndEntityObjectIdAndSubAssocId(
      Id rubricId, Id entityObjectId, Id subAssocId) throws PersistenceException
  {
    return getBaseRubricAssociationByRubricIdAndEntityObjectIdAndSubAssocId(rubricId,
        entityObjectId, subAssocId, null);
  }

  /**
   * Unlike the composite lookups, this hands entityObjectId straight to the loader instead of
   * first resolving the entity row. The type check still picks which loader runs, and a missing
   * row gives null.
   */
  public BaseRubricAssociation getBaseRubricAssociationByRubricIdAndEntityObjectIdAndSubAssocId(
      Id rubricId, Id entityObjectId, Id subAssocId, Connection con) throws PersistenceException
  {

    BaseRubricAssociation result = null;
    EntityType entityType = getEntityTypeByEntityObjectId(entityObjectId);
    try
    {
      if (entityType.equals(EntityType.ASSOCIATION_ENTITY))
        result =
            RubricAssociationDbLoader.Default.getInstance()
                .loadByRubricIdAndEntityObjectIdAndSubAssocId(rubricId, entityObjectId, subAssocId,
                    con);
      else if (entityType.equals(EntityType.EVALUATION_ENTITY))
        result =
            RubricLinkDbLoader.Default.getInstance().loadByRubricIdAndEntityObjectIdAndSubAssocId(
                rubricId, entityObjectId, subAssocId, con);
    }
    catch (KeyNotFoundException knfe)
    {
      result = null;
    }
    return result;
  }

  /**
   * Queries by entity object id, not by the association entity's own id. An unset id or a missing
   * key gives null.
   */
  public List<RubricAssociation> getRubricAssociationByEntityObjectId(Id entityObjectId,
      Connection con) throws PersistenceException
  {
    List<RubricAssociation> associationList = null;
    if (entityObjectId != null && entityObjectId.isSet())
    {
      try
      {
        associationList =
            RubricAssociationDbLoader.Default.getInstance().loadAllByEntityObjectId(entityObjectId,
                con);
      }
      catch (KeyNotFoundException knfe)
      {
        associationList = null;
      }
    }
    return associationList;
  }

  /**
   * Link version of the entity object query. It is typed as a BaseRubricAssociation list so that
   * it can serve the generic dispatcher.
   */
  public List<BaseRubricAssociation> getRubricLinkByEntityObjectId(Id entityObjectId,
      Connection con) throws PersistenceException
  {
    List<BaseRubricAssociation> associationList = null;
    if (entityObjectId != null && entityObjectId.isSet())
    {
      try
      {
        associationList =
            RubricLinkDbLoader.Default.getInstance().loadAllByEntityObjectId(entityObjectId, con);
      }
      catch (KeyNotFoundException knfe)
      {
        associationList = null;
      }
    }
    return associationList;
  }

  /**
   * rubric must be non-null, since its id is read before any try block can help. A null
   * singleAssessmentId loads every association of the rubric. Otherwise only those for that
   * assessment are loaded. A null type keeps entities of any type.
   */
  public List<RubricAssociationComposite> loadAllAssociationsByRubricId(Rubric rubric,
      AssociationEntity.Type type, Id singleAssessmentId) throws PersistenceException
  {
    List<RubricAssociationComposite> cras = new ArrayList<RubricAssociationComposite>();
    // A KeyNotFoundException while loading the association list gives an empty result. An
    // association whose entity cannot be found is logged and skipped, and the scan goes on.
    try
    {
      List<RubricAssociation> assocs = null;
      if (null == singleAssessmentId)
      {
        assocs = RubricAssociationDbLoader.Default.getInstance().loadAllByRubricId(rubric.getId());
      }
      else 
      {
        assocs =
            RubricAssociationDbLoader.Default.getInstance().loadAllByRubricIdAndSingleAssessmentId(
                rubric.getId(), singleAssessmentId);
      }
      if (assocs != null)
      {
        for (RubricAssociation assoc : assocs)
        {
          AssociationEntity ae = null;
          try
          {
            ae =
                AssociationEntityDbLoader.Default.getInstance().loadById(
                    assoc.getAssociationEntityId());
          }
          catch (KeyNotFoundException knfe)
          {
            LogServiceFactory.getInstance().logError(
                "Association entity not found with Id=" + assoc.getAssociationEntityId(), knfe);
            continue;
          }
          // Associations whose entity type differs from the one requested are skipped after the
          // entity has been loaded. Filtering therefore still costs one entity query per
          // association.
          if (null != type && ae.getEntityType() != type)
          {
            continue;
          }
          cras.add(new RubricAssociationComposite(ae, assoc, rubric));
        }
      }
    }
    catch (KeyNotFoundException knfe)
    {
    }
    return cras;
  }

  /**
   * No KeyNotFoundException is caught here, so a missing link list, evaluation entity, evaluation
   * or cell list propagates to the caller. The loops walk the loaders' lists directly, so they
   * rely on those lists being non-null. Each kept link leads to one query for its evaluations and
   * one more for each evaluation's cells.
   */
  public List<RubricEvaluationComposite> loadAllEvaluationByRubricId(Rubric rubric,
			boolean isIncludeGradeHistory) throws PersistenceException
	{
		List<RubricEvaluationComposite> rvc = new ArrayList<RubricEvaluationComposite>();
		List<RubricLink> lstRubricLink = RubricLinkDbLoader.Default.getInstance().loadAllByRubricId(rubric.getId());
		for (RubricLink rubricLink : lstRubricLink)
		{
			EvaluationEntity evaluationEntity = EvaluationEntityDbLoader.Default.getInstance().loadById(rubricLink.getEvalEntityId());
			// This reduces to isIncludeGradeHistory || type != GRADEBOOK_LOG. With history
			// included every link is kept. Without it, only links whose evaluation entity is of
			// type GRADEBOOK_LOG are skipped.
			if ((isIncludeGradeHistory)	|| (!isIncludeGradeHistory)&& evaluationEntity.getEntityType() != EvaluationEntity.Type.GRADEBOOK_LOG)
			{
				RubricLinkComposite linkComposite = new RubricLinkComposite(evaluationEntity, rubricLink, rubric);
				
				List<RubricEvaluation> lstRubricEvaluation = RubricEvaluationDbLoader.Default.getInstance().loadByRubricLinkId(rubricLink.getId());
				
				// Keyed by the RubricEvaluation objects themselves, so lookups into the map rely
				// on RubricEvaluation's equals and hashCode.
				Map<RubricEvaluation, List<RubricCellEvaluation>> lstRubricCellEvaluationMap = new HashMap<RubricEvaluation, List<RubricCellEvaluation>>();

				for (RubricEvaluation rubricEvaluation : lstRubricEvaluation)
				{
					List<RubricCellEvaluation> lstRubricCellEvaluation = RubricCellEvaluationDbLoader.Default.getInstance().loadAllByRubricEvalId(rubricEvaluation.getId());
					lstRubricCellEvaluationMap.put(rubricEvaluation, lstRubricCellEvaluation);
				}

				// One composite is built per kept link. It pairs the link composite with the
				// evaluation-to-cells map, which is empty when the link has no evaluations.
				rvc.add(new RubricEvaluationComposite(linkComposite, lstRubricCellEvaluationMap));
			}
		}
		return rvc;
	}
}
