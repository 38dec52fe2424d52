/*
 * Creates, or reuses where they already exist, the records that tie one or more rubrics to an
 * entity object, with every step run inside a database transaction. The public factory methods
 * return DatabaseTransaction subclasses whose run(Connection) calls a private
 * createNewRubricAssociation overload. That overload validates the ids and picks a path by the
 * entity object's data type: an AssociationEntity with a RubricAssociation per rubric, or an
 * EvaluationEntity with a RubricLink per rubric. Each path finds or persists the entity row, then
 * finds or persists the per-rubric record, and wraps the results in composites. Each load and
 * persist call here receives the Connection handed to run, and callers read the composites from
 * the transaction's getter after it has run.
 */
package blackboard.platform.rubric;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricAssociation;
import blackboard.data.rubric.RubricLink;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.AssociationEntityDbPersister;
import blackboard.persist.rubric.EvaluationEntityDbPersister;
import blackboard.persist.rubric.RubricAssociationDbPersister;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricLinkDbPersister;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;
import blackboard.platform.rubric.common.RubricAssociationComposite;
import blackboard.platform.rubric.common.RubricLinkComposite;
import blackboard.platform.rubric.common.RubricNoLongerExistsException;
import blackboard.platform.rubric.common.SaveRubricAssociationException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both transaction classes are inner, non-static classes that call this helper's private methods,
 * so a helper instance is needed to build them, and the protected constructor limits who can
 * create one.
 */
public class RubricAssociationHelper 
{

  protected RubricAssociationHelper() {}

  /**
   * Single-rubric entry point: it rejects a null or unset rubric id or entity object id with the
   * IllegalArgument code, runs the rubric status check, and then dispatches on the entity object's
   * data type; usedForGrading only reaches the link path.
   */
  private BaseRubricAssocComposite createNewRubricAssociation(Id rubricId,
																																Id entityObjectId,
																																boolean rubricVisible,
																																Id subRubricAssociationId,
																																boolean usedForGrading,
																																Connection con)
  throws SaveRubricAssociationException, PersistenceException, RubricNoLongerExistsException
  {
    BaseRubricAssocComposite result = null;

    if (rubricId == null || !rubricId.isSet() || entityObjectId == null || !entityObjectId.isSet())
      throw new SaveRubricAssociationException("Invalid input argument", "IllegalArgument");

    // This check runs before any entity row is created, so if it throws, this call has persisted
    // nothing.
    RubricDefinitionManager.checkRubricStatus(rubricId, con);
	  // The association type is tested first, so an id accepted by both type checks always takes
	  // the association path.
	  if (AssociationEntity.isEntityObjectDataTypeSupported(entityObjectId))
    {
    	result = createRubricAssociation(rubricId, entityObjectId, rubricVisible, subRubricAssociationId, con);
    }
    else if (EvaluationEntity.isEntityObjectDataTypeSupported(entityObjectId))
    {
    	result = createRubricLink(rubricId, entityObjectId, rubricVisible, subRubricAssociationId, usedForGrading, con);
    }
    else
    {
      throw new SaveRubricAssociationException("Entity object data type is not supported for rubric association", "EntityDataTypeNotSpported");
    }

    return result;
  }


  /**
   * Find-or-create: when no entity row exists one is persisted and the association lookup is
   * skipped, since a brand-new entity cannot have one yet. The rubric is loaded only afterwards,
   * so a freshly persisted entity row may already sit on this connection when the InvalidRubric
   * exception is thrown.
   */
  private RubricAssociationComposite createRubricAssociation(Id rubricId,
			                                                       Id entityObjectId,
			                                                       boolean rubricVisible,
			                                                       Id subRubricAssociationId,
			                                                       Connection con)
    throws PersistenceException, SaveRubricAssociationException
  {
    RubricAssociationComposite result = null;
    RubricAssociation association = null;
  	AssociationEntity entity = getAssociationEntity(entityObjectId, con);
  	if (entity == null)
  	{
  		entity = createAssociationEntity(entityObjectId, con);
  	}
  	else
  	{
  		// The lookup key is the triple of rubric id, the entity row's own id (not the entity
  		// object id) and the sub-association id.
  		association = getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(rubricId, entity.getId(), subRubricAssociationId, con);
  	}

  	Rubric rubric = getRubric(rubricId, con);

  	if (rubric != null)
  	{
  		// An association that already exists is returned as stored, so the rubricVisible argument
  		// has no effect on it.
  		if (association == null)
   			association = createRubricAssociation(rubric, entity, rubricVisible, subRubricAssociationId, con);

  		result = new RubricAssociationComposite(entity, association, rubric);
  	}
  	else
  	{
  	  throw new SaveRubricAssociationException("Rubric is not valid", "InvalidRubric");
  	}

    return result;
  }
  
  /**
   * Thin delegate to the RubricAssociationFactory singleton, kept on the caller's connection.
   */
  private RubricAssociation getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(Id rubricId, Id associationEntityId, Id subAssocId, Connection con) throws PersistenceException
  {
    return RubricAssociationFactory.getInstance().getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(rubricId, associationEntityId, subAssocId, con);
  }

  private RubricLink getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(Id rubricId, Id evaluationEntityId, Id subAssocId, Connection con) throws PersistenceException
  {
    return RubricAssociationFactory.getInstance().getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(rubricId, evaluationEntityId, subAssocId, con);
  }

  /**
   * Turns a missing rubric into null so that callers can raise InvalidRubric themselves; any other
   * PersistenceException from the loader still propagates.
   */
  private Rubric getRubric(Id rubricId, Connection con) throws PersistenceException
  {
  	Rubric rubric = null;
  	try
  	{
    	rubric = RubricDbLoader.Default.getInstance().loadById(rubricId, con);
  	}
  	catch (KeyNotFoundException knfe)
  	{
  		//The rubric does not exist.  This exception is acceptable.
  		rubric = null;
  	}
  	return rubric;
  }

  /**
   * Returns null without persisting when the id is null or unset, although every caller shown has
   * already rejected that case. Any failure during persist, runtime exceptions included, is
   * wrapped with the DatabaseErrorInCreateAssocEntity code.
   */
  private AssociationEntity createAssociationEntity(Id entityObjectId, Connection con) throws SaveRubricAssociationException
  {
  	AssociationEntity entity = null;
  	if (entityObjectId != null && entityObjectId.isSet())
  	{
  		try
  		{
  	      entity = new AssociationEntity();
  	      entity.setEntityId(entityObjectId);
  	      AssociationEntityDbPersister.Default.getInstance().persist(entity, con);
  		}
  		catch (Exception e)
  		{
  			throw new SaveRubricAssociationException("Failed to create association entity", "DatabaseErrorInCreateAssocEntity", e);
  		}
  	}

    return entity;
  }

  /**
   * Returns null when no association entity exists for the entity object, which callers treat as
   * "create one".
   */
  private AssociationEntity getAssociationEntity(Id entityObjectId, Connection con) throws PersistenceException
  {
  	return RubricAssociationFactory.getInstance().getAssociationEntity(entityObjectId, con);
  }


  /**
   * Mirrors the association path for evaluation entities: an existing link is reused unchanged, so
   * rubricVisible and usedForGrading apply only when a new link is persisted.
   */
  private RubricLinkComposite createRubricLink(Id rubricId,
								                               Id entityObjectId,
								                               boolean rubricVisible,
								                               Id subRubricAssociationId,
								                               boolean usedForGrading,
								                               Connection con)
    throws PersistenceException, SaveRubricAssociationException
  {
    RubricLinkComposite result = null;
    RubricLink link = null;
  	EvaluationEntity entity = getEvaluationEntity(entityObjectId, con);
  	if (entity == null)
  	{
  		entity = createEvaluationEntity(entityObjectId, con);
  	}
  	else
  	{
  		link = getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(rubricId, entity.getId(), subRubricAssociationId, con);
  	}

  	Rubric rubric = getRubric(rubricId, con);

  	if (rubric != null)
  	{
  		if (link == null)
  			link = createRubricLink(rubric, entity, rubricVisible, subRubricAssociationId, usedForGrading, con);
  		
  		result = new RubricLinkComposite(entity, link, rubric);
  	}
  	else
  	{
  	  throw new SaveRubricAssociationException("Rubric is not valid", "InvalidRubric");
  	}

    return result;
  }

  /**
   * The link records the rubric's version at creation time, so a rubric that changes later leaves
   * an existing link pointing at the version read here.
   */
  private RubricLink createRubricLink(Rubric rubric, EvaluationEntity entity, boolean rubricVisible, Id subRubricAssociationId, boolean usedForGrading, Connection con) throws SaveRubricAssociationException
  {
  	RubricLink link = null;
		try
		{
	      int version = rubric.getVersion();
	      link = new RubricLink(rubric.getId(), entity.getId(), version, rubricVisible, subRubricAssociationId, usedForGrading);
	      // Catching Exception means that even unchecked errors from the constructor or persister
	      // come out as SaveRubricAssociationException.
	      RubricLinkDbPersister.Default.getInstance().persist(link, con);
		}
		catch (Exception e)
		{
			throw new SaveRubricAssociationException("Failed to create rubric link.", "DatabaseErrorInCreateRubricEval", e);
		}
		return link;
  }

  /**
   * Builds a RubricAssociation stamped with the rubric's current version and persists it; like the
   * link variant, it reports any failure under its own error code.
   */
  private RubricAssociation createRubricAssociation(Rubric rubric,
				                                            AssociationEntity entity,
				                                            boolean rubricVisible,
				                                            Id subRubricAssociationId,
				                                            Connection con)  throws SaveRubricAssociationException
  {
  	RubricAssociation association = null;
		try
		{
      int version = rubric.getVersion();
      association = new RubricAssociation(rubric.getId(), entity.getId(), version, rubricVisible, subRubricAssociationId);
      RubricAssociationDbPersister.Default.getInstance().persist(association, con);
		}
		catch (Exception e)
		{
			throw new SaveRubricAssociationException("Failed to create rubric association", "DatabaseErrorInCreateRubricAssoc", e);
		}
  	return association;
  }


  /**
   * Same guard and wrapping as createAssociationEntity, but for the evaluation side.
   */
  private EvaluationEntity createEvaluationEntity(Id entityObjectId, Connection con) throws SaveRubricAssociationException
  {
  	EvaluationEntity entity = null;
  	if (entityObjectId != null && entityObjectId.isSet())
  	{
  		try
  		{
  	      entity = new EvaluationEntity();
  	      entity.setEntityId(entityObjectId);
  	      EvaluationEntityDbPersister.Default.getInstance().persist(entity, con);
  		}
  		catch (Exception e)
  		{
  			throw new SaveRubricAssociationException("Failed to create evaluation entity", "DatabaseErrorInCreateEvalEntity", e);
  		}
  	}

    return entity;
  }
  /**
   * Returns null when no evaluation entity exists yet, which triggers creation in the callers.
   */
  private EvaluationEntity getEvaluationEntity(Id entityObjectId, Connection con) throws PersistenceException
  {
    return RubricAssociationFactory.getInstance().getEvaluationEntity(entityObjectId, con);
  }


  /**
   * Multi-rubric entry point: a null or empty list is rejected, and no up-front status check is
   * made here because each rubric is checked inside the loops. Note that the link path always
   * marks new links as used for grading.
   */
  private Map<Id, BaseRubricAssocComposite> createNewRubricAssociation(List<Id> rubricIdList, Id entityObjectId, boolean rubricVisible, Id subRubricAssociationId, Connection con)
    throws SaveRubricAssociationException, PersistenceException, RubricNoLongerExistsException
  {
    Map<Id, BaseRubricAssocComposite>  result = null;

    if (rubricIdList == null || rubricIdList.size() <= 0 || entityObjectId == null || !entityObjectId.isSet())
      throw new SaveRubricAssociationException("Invalid input argument", "IllegalArgument");

    if (AssociationEntity.isEntityObjectDataTypeSupported(entityObjectId))
      result = createRubricAssociation(rubricIdList, entityObjectId, rubricVisible, subRubricAssociationId, con);
    else if (EvaluationEntity.isEntityObjectDataTypeSupported(entityObjectId))
     result = createRubricLink(rubricIdList, entityObjectId, rubricVisible, subRubricAssociationId, con);
    else
      throw new SaveRubricAssociationException("Entity object data type is not supported for rubric association", "EntityDataTypeNotSpported");

    return result;
  }


  /**
   * The entity row is fetched or created once and shared by every rubric in the list, and
   * entityAlreadyExists lets a just-created entity skip the pointless lookups.
   */
  private Map<Id, BaseRubricAssocComposite> createRubricAssociation(List<Id> rubricIdList, Id entityObjectId, boolean rubricVisible, Id subRubricAssociationId, Connection con) 
    throws PersistenceException, SaveRubricAssociationException, RubricNoLongerExistsException
  {
    Map<Id, BaseRubricAssocComposite>  result = new HashMap<Id, BaseRubricAssocComposite>();

    AssociationEntity entity = getAssociationEntity(entityObjectId, con);
  	RubricAssociation association = null;  
  	boolean entityAlreadyExists = false;
  	
    if (entity == null) 
      entity = createAssociationEntity(entityObjectId, con);
    else
      entityAlreadyExists = true;
   
   
  	// For example, with ids [A, B] and an existing entity, A may reuse its stored association
  	// while B gets a new one, and the map holds both under their rubric ids. If the list repeats
  	// an id after the entity was just created, the lookup is skipped again, a second record is
  	// persisted, and the map keeps the last composite for that id.
  	for(Id rubricId : rubricIdList)
  	{
  		// This reset keeps the previous rubric's association from being reused for the current
  		// one.
  		association = null;
    	Rubric rubric = getRubric(rubricId, con);
    	// The status check is made on the loaded object and comes before the null test below.
    	RubricDefinitionManager.checkRubricStatus(rubric);
    	if (rubric != null)
    	{
    		if(entityAlreadyExists)
    			association = getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(rubricId, entity.getId(), subRubricAssociationId, con);
    		
    		if (association == null) 
    			association = createRubricAssociation(rubric, entity, rubricVisible, subRubricAssociationId, con);

    		RubricAssociationComposite associationComposite =  new RubricAssociationComposite(entity, association, rubric);
    		
    		result.put(rubricId, associationComposite);
    	}
    	else
    	{
    	  // Throwing mid-loop abandons the map, while records persisted for earlier rubrics remain
    	  // on this connection.
    	  throw new SaveRubricAssociationException("Rubric is not valid", "InvalidRubric");
    	}  		
  	}

    return result;
  } 

  /**
   * Evaluation-side counterpart of the list association method, sharing one EvaluationEntity
   * across all rubric ids.
   */
  private Map<Id, BaseRubricAssocComposite> createRubricLink(List<Id> rubricIdList, Id entityObjectId, boolean rubricVisible, Id subRubricAssociationId, Connection con)
  throws PersistenceException, SaveRubricAssociationException, RubricNoLongerExistsException
  {
    Map<Id, BaseRubricAssocComposite>  result = new HashMap<Id, BaseRubricAssocComposite>();
  	RubricLink link = null;
  	EvaluationEntity entity = getEvaluationEntity(entityObjectId, con);
    boolean entityAlreadyExists = false;
    	
  	if (entity == null) 
  		entity = createEvaluationEntity(entityObjectId, con);
    else
      entityAlreadyExists = true;
  
  	for(Id rubricId : rubricIdList)
  	{
  		// The reset per rubric stops one rubric's link from carrying over to the next.
  		link = null;
  		Rubric rubric = getRubric(rubricId, con);
  		RubricDefinitionManager.checkRubricStatus(rubric);
  		if (rubric != null)
  		{
  		  if (entityAlreadyExists)
  			link = getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(rubricId, entity.getId(), subRubricAssociationId, con);
  		
  		  if (link == null)
  			  link = createRubricLink(rubric, entity, rubricVisible, subRubricAssociationId, true, con);

  		  RubricLinkComposite linkComposite = new RubricLinkComposite(entity, link, rubric);
  		  result.put(rubricId, linkComposite);
  		}
  		else
  		{
  		  throw new SaveRubricAssociationException("Rubric is not valid", "InvalidRubric");
  		}
  	}
    return result;
  }
  

  /**
   * The returned transaction does nothing until it is run; afterwards the caller casts it to read
   * getBaseRubricAssocComposite.
   */
  public DatabaseTransaction getCreateNewRubricAssociationTxn(Id rubricId,
		  								                                      Id entityObjectId,
		  								                                      boolean rubricVisible,
		  								                                      Id subRubricAssociationId,
		  								                                      boolean usedForGrading)
  {
    return new CreateNewRubricAssociationTxn(rubricId, entityObjectId, rubricVisible, subRubricAssociationId, usedForGrading);
  }


  /**
   * An inner class so that run can call the helper's private createNewRubricAssociation, which
   * ties each transaction to the helper instance that made it.
   */
  protected class CreateNewRubricAssociationTxn extends DatabaseTransaction
  {
    private final Id _rubricId;
    private final Id _entityObjectId;
    private final boolean _rubricVisible;
    private final Id _subRubricAssociationId;
    private final boolean _usedForGrading;
  
    /**
     * Stays null until run completes without throwing.
     */
    private BaseRubricAssocComposite _baseRubricAssocComposite;

    public CreateNewRubricAssociationTxn(Id rubricId,
    																		 Id entityObjectId,
    																		 boolean rubricVisible,
    																		 Id subRubricAssociationId,
    																		 boolean usedForGrading)
    {
      super("create.list.of.rubric.association.or.link");

      _rubricId = rubricId;
      _entityObjectId = entityObjectId;
      _rubricVisible = rubricVisible;
      _subRubricAssociationId = subRubricAssociationId;
      _usedForGrading = usedForGrading;
    }
  
    /**
     * Converts the two checked rubric exceptions into PersistenceException, keeping the cause and
     * naming the ids involved; PersistenceException thrown by the helper passes through unwrapped.
     */
    public void run(Connection con) throws PersistenceException
    {
    	try
    	{
    		_baseRubricAssocComposite = createNewRubricAssociation(_rubricId, _entityObjectId, _rubricVisible, _subRubricAssociationId, _usedForGrading, con);
    	}
    	catch (SaveRubricAssociationException srae)
    	{
    	  throw new PersistenceException("Failed to save rubric association for rubric id = " + _rubricId + ", entity object id = " + _entityObjectId + ", and sub-association id = " + _subRubricAssociationId, srae);
    	}
    	catch (RubricNoLongerExistsException rnlee)
    	{
    	  throw new PersistenceException("Rubric no longer exists for rubric id = " + _rubricId, rnlee);
      }
    }
  
    /**
     * Returns null if it is read before run, or after run has thrown.
     */
    public BaseRubricAssocComposite getBaseRubricAssocComposite() 
    { 
      return _baseRubricAssocComposite; 
    }
  
  }


  /**
   * This is the list variant; as with the single one, nothing is persisted until the returned
   * transaction runs.
   */
  public DatabaseTransaction getCreateNewRubricAssociationListTxn(List<Id> rubricIdList,
		  																															 Id entityObjectId,
		  																															 boolean rubricVisible,
		  																															 Id subRubricAssociationId)
  {
    return new CreateNewRubricAssociationListTxn(rubricIdList, entityObjectId, rubricVisible, subRubricAssociationId);
  }


  /**
   * Holds the per-rubric results of one multi-rubric run in a map keyed by rubric id.
   */
  protected class CreateNewRubricAssociationListTxn extends DatabaseTransaction
  {
    private final List<Id> _rubricIdList;
    private final Id _entityObjectId;
    private final boolean _rubricVisible;
    private final Id _subRubricAssociationId;

    /**
     * Stays null until run succeeds; a rubric that fails validation aborts the run, so no partial
     * map is ever stored.
     */
    private Map<Id, BaseRubricAssocComposite> _baseRubricAssocCompositeMap;

    public CreateNewRubricAssociationListTxn(List<Id> rubricIdList,
    									     Id entityObjectId,
    										 boolean rubricVisible,
    										 Id subRubricAssociationId)
    {
      super("create.one.rubric.association.or.link");

      _rubricIdList = rubricIdList;
      _entityObjectId = entityObjectId;
      _rubricVisible = rubricVisible;
      _subRubricAssociationId = subRubricAssociationId;
    }
  
    /**
     * Same exception wrapping as the single-rubric transaction, but the message does not name the
     * rubric ids.
     */
    public void run(Connection con) throws PersistenceException
    {
    	try
    	{
    	  _baseRubricAssocCompositeMap = createNewRubricAssociation(_rubricIdList, _entityObjectId, _rubricVisible, _subRubricAssociationId, con);
    	}
    	catch (SaveRubricAssociationException srae)
    	{
        throw new PersistenceException("Failed to create the list of rubric associations for entity object id = " + _entityObjectId + ", and sub-association id = " + _subRubricAssociationId, srae);
    	}
    	catch (RubricNoLongerExistsException rnlee)
    	{
        throw new PersistenceException("Rubric no longer exists.", rnlee);
      }
    }
  
    /**
     * Returns the live HashMap built during run, or null if run has not completed.
     */
    public Map<Id, BaseRubricAssocComposite> getBaseRubricAssocCompositeMap() 
    { 
      return _baseRubricAssocCompositeMap; 
    }
  
  }

}
