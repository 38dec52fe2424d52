package blackboard.platform.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.RubricAssociation;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.AssociationEntityDbLoader;
import blackboard.persist.rubric.AssociationEntityDbPersister;
import blackboard.persist.rubric.RubricAssociationCountQuery;
import blackboard.persist.rubric.RubricAssociationDbLoader;
import blackboard.persist.rubric.RubricAssociationDbPersister;
import blackboard.persist.rubric.RubricLinkCountQuery;
import blackboard.persist.rubric.RubricLinkDbLoader;
import blackboard.persist.rubric.RubricLinkDbPersister;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton manager for creating, synchronizing and inspecting rubric associations and rubric links.
 */
public final class RubricAssociationManager extends BaseRubricAssociationManager
{
  //singleton instance
  private static final RubricAssociationManager _theInstance = new RubricAssociationManager();

  /**
   * Constructing and discarding these two instances forces AssociationEntity and EvaluationEntity
   * to be loaded and initialized whenever this manager's class is initialized. Removing the block
   * removes that ordering.
   */
  static
  {
    @SuppressWarnings("unused")
    AssociationEntity ate_blackbox = new AssociationEntity();
    @SuppressWarnings("unused")
    EvaluationEntity ee_blackbox = new EvaluationEntity();
  }
    /**
     * Returns the one and only RubricAssociationManager.
     */
    public static RubricAssociationManager getInstance()
    {
      return _theInstance;
    }

    /**
     * The constructor is private so that getInstance is the only way to obtain the manager.
     */
    private RubricAssociationManager()
    {
    }

    /**
     * Creates a rubric association between a rubric and an associationEntity object id.  This is for partial association
     * and we assume as newly created the association is visible to all users.
     * @returns BaseRubricAssocComposite returns a rubric association object
     */
    public BaseRubricAssocComposite createNewRubricAssociation(Id rubricId, Id entityObjectId)  throws PersistenceException
    {
     // This uses the defaults of visible to all users and no sub-rubric association.
     return createNewRubricAssociation(rubricId,entityObjectId,true,null);
    }


    /**
     * Creates a rubric association between a rubric and an associationEntity object id. 
     * This is for partial association
     * @returns BaseRubricAssocComposite returns a rubric association object
     */
    public BaseRubricAssocComposite createNewRubricAssociation(Id rubricId, Id entityObjectId, 
                                                               boolean usedForGrading)  throws PersistenceException
    {
     // Visibility defaults to true and there is no sub-rubric association. Only the grading flag
     // comes from the caller.
     return createNewRubricAssociation(rubricId,entityObjectId,true,null,usedForGrading);
    }

    public BaseRubricAssocComposite createNewRubricAssociation(Id rubricId, Id entityObjectId,Connection con)  
                                throws PersistenceException
    {
      return createNewRubricAssociation(rubricId,entityObjectId,true,null,con);
    }

    
    /**
     * Creates a rubric association between a rubric and an associationEntity object id.  
     * This is for partial association
     * @returns BaseRubricAssocComposite returns a rubric association object
     */
    public BaseRubricAssocComposite createNewRubricAssociation(Id rubricId, Id entityObjectId, boolean rubricVisible,
        Id subRubricAssociationId)  throws PersistenceException
    {
      // This uses usedForGrading true and a null connection.
      return createNewRubricAssociation(rubricId, entityObjectId, rubricVisible, subRubricAssociationId, true, null);
    }
    
    /**
     * Creates a rubric association between a rubric and an associationEntity object id.  
     * This is for partial association
     * @returns BaseRubricAssocComposite returns a rubric association object
     */
    public BaseRubricAssocComposite createNewRubricAssociation(Id rubricId, Id entityObjectId, boolean rubricVisible,
        Id subRubricAssociationId, boolean usedForGrading)  throws PersistenceException
    {
      return createNewRubricAssociation(rubricId, entityObjectId, rubricVisible, subRubricAssociationId,  usedForGrading,
                                                                                                                null);
    }

    public BaseRubricAssocComposite createNewRubricAssociation(Id rubricId, Id entityObjectId, boolean rubricVisible,
        Id subRubricAssociationId,Connection con)  
                                                throws PersistenceException
    {
      return createNewRubricAssociation(rubricId, entityObjectId, rubricVisible, subRubricAssociationId,true, con);
    }
    
    /**
     * All single-rubric overloads end here. Their defaults are rubricVisible true, no sub-rubric
     * association, usedForGrading true and a null connection.
     */
    public BaseRubricAssocComposite createNewRubricAssociation(Id rubricId, Id entityObjectId, boolean rubricVisible,
        Id subRubricAssociationId,boolean usedForGrading,Connection con)  
                                                            throws PersistenceException
    {
      DatabaseTransaction txn = 
        new RubricAssociationHelper().getCreateNewRubricAssociationTxn
           (rubricId, entityObjectId, rubricVisible, subRubricAssociationId,usedForGrading);

      // The composite is read from the transaction object after it runs, so it must be read only
      // once runTransaction has returned.
      runTransaction(txn, con);

      // The cast holds only while getCreateNewRubricAssociationTxn returns a
      // CreateNewRubricAssociationTxn.
      return ((RubricAssociationHelper.CreateNewRubricAssociationTxn)txn).getBaseRubricAssocComposite();
    }


    /**
     * Creates a list of rubric association between a rubric Id and an associationEntity object id. This is for partial
     * association and we assume as newly created the association is visible to all users.
     * @returns a map of of base rubric associations
     */
    public Map<Id, BaseRubricAssocComposite> createNewRubricAssociation(List<Id> rubricIdList, Id entityObjectId)  throws PersistenceException
    {
      return createNewRubricAssociation(rubricIdList, entityObjectId, (Connection)null);
    }

    public Map<Id, BaseRubricAssocComposite> createNewRubricAssociation(List<Id> rubricIdList, Id entityObjectId,Connection con)  throws PersistenceException
    {
      // This uses the defaults of visible to all users and no sub-rubric association.
      return createNewRubricAssociation(rubricIdList,entityObjectId,true,null,con);
    }


    /**
     * Creates a list of rubric association between a rubric Id and an associationEntity object id. This is for partial
     * association
     * @returns a map of base rubric associations
     */
    public Map<Id, BaseRubricAssocComposite> createNewRubricAssociation(List<Id> rubricIdList, Id entityObjectId, boolean rubricVisible,
                                                                        Id subRubricAssociationId)  throws PersistenceException
    {
      return createNewRubricAssociation(rubricIdList, entityObjectId, rubricVisible,
                                        subRubricAssociationId, (Connection)null);
    }
    

    public Map<Id, BaseRubricAssocComposite> createNewRubricAssociation(List<Id> rubricIdList, Id entityObjectId, boolean rubricVisible,
                                                                        Id subRubricAssociationId,Connection con)  throws PersistenceException
    {
      DatabaseTransaction txn = 
        new RubricAssociationHelper().getCreateNewRubricAssociationListTxn
             (rubricIdList, entityObjectId, rubricVisible, subRubricAssociationId);

      runTransaction(txn,con);

      // The cast holds only while getCreateNewRubricAssociationListTxn returns a
      // CreateNewRubricAssociationListTxn. The map is keyed by rubric id as supplied in
      // rubricIdList.
      return ((RubricAssociationHelper.CreateNewRubricAssociationListTxn)txn).getBaseRubricAssocCompositeMap();
    }    

    public void syncAssociations(Id  entityId,
                                 List<RubricAssociation> associations, 
                                 List<Id> ackDeletes ) 
          throws PersistenceException, ValidationException
    {
      // This runs before the emptiness check, so an AssociationEntity is created even when both
      // lists are empty, and that path never deletes it again.
      AssociationEntity associationEntity =
        loadOrCreateAssociationEntity(entityId);


      // get current association list by entity id
      List<RubricAssociation> existingAssociations =
                                        RubricAssociationDbLoader.Default.getInstance().loadAllByAssociationEntityId(associationEntity.getId());
      
      // When there are no stored associations and no incoming ones, nothing is persisted or
      // deleted.
      if (existingAssociations.isEmpty() == false || associations.isEmpty() == false)
      {
        boolean allToDeleteAssociationsRemoved = true;

        // build map of rubric id to association id
        Map<Id, Id> idsToBeRemoved =new HashMap<Id,Id>();
        
        for (RubricAssociation ra : existingAssociations)
        {
          // Keyed by rubric id, so if two stored associations share a rubric id, only the last one
          // is tracked. The other is neither reused nor deleted here.
          idsToBeRemoved.put(ra.getRubricId(), ra.getId());
        }

        // get db manager to persist new
        RubricAssociationDbPersister dbPersister = RubricAssociationDbPersister.Default.getInstance();

        // This mutates the caller's RubricAssociation objects by setting their id and entity id.
        // If two incoming items share a rubric id, only the first takes over the stored id,
        // because the entry is removed once matched.
        for (RubricAssociation ra : associations)
        {
          // look @ ids to be removed
          Id currentId = idsToBeRemoved.get(ra.getRubricId());
          if (null != currentId)
          {
            /*
             * found "old" rubric id in "new list", so remove it from the to be deleted list
             * and set the working RubricAssociation's id to re-use the original
             * association object
             */
            ra.setId(currentId);
            // Whatever is left in the map after this loop is exactly the set of stored
            // associations absent from the new list.
            idsToBeRemoved.remove(ra.getRubricId());
          }
          ra.setAssociationEntityId(associationEntity.getId());

          // persist new ra
          dbPersister.persist(ra);

        }
        // ackDeletes must not be null when any stored association is left unmatched.
        // hasEvaluations is queried only for ids that were not acknowledged.
        for (Id idToBeRemoved : idsToBeRemoved.values())
        {
          // associations with evaluations are only deleted when the deletion was acknowledged
          if(ackDeletes.contains(idToBeRemoved) || !RubricAssociationDbLoader.Default.getInstance().hasEvaluations(idToBeRemoved))
          {
            dbPersister.deleteById(idToBeRemoved);          
          }else
          {
            // A kept association means the entity still owns rows, so the entity delete below is
            // suppressed.
            allToDeleteAssociationsRemoved=false;
          }            
        }

        // For example, with stored A and B, B having evaluations, an empty new list and an empty
        // ackDeletes list, A is deleted while B and the entity both stay.
        if(associations.isEmpty() && allToDeleteAssociationsRemoved)
        { 
        AssociationEntityDbPersister.Default.getInstance().deleteById(associationEntity.getId());
        }
      }
    }

    public void addAssociation(Id entityId, RubricAssociation association) throws PersistenceException, ValidationException
    {
      AssociationEntity associationEntity =
        loadOrCreateAssociationEntity(entityId);
      
      // The association is always attached to the entity resolved for entityId, overwriting any
      // entity id it already had.
      association.setAssociationEntityId(associationEntity.getId());
      RubricAssociationDbPersister.Default.getInstance().persist(association);
    }
    
    
    /**
     * The parameter is matched against the entity object id, not the AssociationEntity's own id.
     * On a missing key, a new entity is persisted and returned.
     */
    private AssociationEntity loadOrCreateAssociationEntity(Id associationEntityId) throws PersistenceException
    {

      try
      {
        AssociationEntity associationEntity = AssociationEntityDbLoader.Default.getInstance().loadByEntityObjectId(associationEntityId);
        return associationEntity;
      }
      catch (KeyNotFoundException err)
      {
        // create new AssociationEntity for the entity id
        AssociationEntity associationEntity = new AssociationEntity(); 
        try {
          associationEntity.setEntityId(associationEntityId);
          AssociationEntityDbPersister.Default.getInstance().persist(associationEntity); 
          return associationEntity;
        } catch (NoSuchFieldException e) {
          // The checked exceptions from setEntityId and persist are rethrown unchecked, so callers
          // only declare PersistenceException.
          throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
          throw new RuntimeException(e);
        } catch (ValidationException e) {
          throw new RuntimeException(e);
        }
      }
    }



  /**
   * Returns true if the work context id does not have rubric links or associations
   * @param workContextId the ID of the Course or Organization
   * @return true if the work context id does NOT have rubric links or associations
   * @throws PersistenceException if there is a problem in the database
   */
  public boolean canDeleteOwningWorkContext(Id workContextId)  throws PersistenceException
  {
    return canDeleteOwningWorkContext(workContextId, (Connection)null);
  }

  /**
   * Returns true if the work context id does not have rubric links or associations.
   * @param workContextId the ID of the Course or Organization
   * @param con the database connection to be used in lieu of the persistence connection
   * @return true if the work context id does NOT have rubric links or associations.
   * @throws PersistenceException if there is a problem in the database
   */
  public boolean canDeleteOwningWorkContext(Id workContextId, Connection con) throws PersistenceException
  {
    // Links are counted first, and the association count is skipped when links exist.
    return (!hasRubricLinksByWorkContextId(workContextId, con) &&
            !hasRubricAssociationsByWorkContextId(workContextId, con));
  }


  /**
   * Returns true if the rubric id does not have rubric associations or links.
   * @param rubricId Id for the existing rubric
   * @return true if the RubricId does not have rubric links or associations.
   * @throws PersistenceException indicates an underlying exception
   */
  public boolean canDeleteRubric(Id rubricId)  throws PersistenceException
  {
    return canDeleteRubric(rubricId, (Connection)null);
  }

  /**
   * Returns true if the rubric id does not have rubric associations or links.
   * @param rubricId Id for the existing rubric
   * @param con the database connection to be used in lieu of the persistence connection
   * @return true if the RubricId does not have rubric links or associations.
   * @throws PersistenceException indicates an underlying exception
   */
  public boolean canDeleteRubric(Id rubricId, Connection con) throws PersistenceException
  {
    // Links are counted first, and the association count is skipped when links exist.
    return (!hasRubricLinksByRubricId(rubricId, con) && !hasRubricAssociationsByRubricId(rubricId, con));
  }

/**
 * This method returns true if RubricLinks exist for the provided work context id
 * @param workContextId id of the work context
 * @param con the database connection to be used in lieu of the persistence connection
 * @return true if the work context id has rubric links
 * @throws PersistenceException
 */
  public boolean hasRubricLinksByWorkContextId(Id workContextId, Connection con) throws PersistenceException
  {
      return (getRubricLinkCountByWorkContextId(workContextId, con) > 0);
  }

  public int getRubricLinkCountByWorkContextId(Id workContextId, Connection con) throws PersistenceException {
    RubricLinkCountQuery query = new RubricLinkCountQuery();
    query.setWorkContextId(workContextId);

    return getRubricLinkCount(query, con);
  }

  /**
   * This method returns true if rubric links exist for the provided rubric id
   * @param rubricId Id for the existing rubric
   * @param con the database connection to be used in lieu of the persistence connection
   * @return true if rubric links exist for the provided rubric id
   * @throws PersistenceException
   */
  public boolean hasRubricLinksByRubricId(Id rubricId, Connection con) throws PersistenceException
  {
     return (getRubricLinkCountByRubricId(rubricId, con) > 0);
  }

  public int getRubricLinkCountByRubricId(Id rubricId, Connection con) throws PersistenceException {
    RubricLinkCountQuery query = new RubricLinkCountQuery();
    query.setRubricId(rubricId);

    return getRubricLinkCount(query, con);
  }

  /**
   * A missing row or a null count both read as zero links, so only other persistence errors
   * propagate.
   */
  private int getRubricLinkCount(RubricLinkCountQuery query, Connection con) throws PersistenceException {

    int linkCount = 0;

    try {
      Integer count = RubricLinkDbLoader.Default.getInstance().loadByRubricLinkCount(query, con);

      if(count != null) {
        linkCount = count.intValue();
      }
    } catch(KeyNotFoundException knfe) {
       linkCount = 0;
    }

    return linkCount;
  }


  /**
   * This method returns true if RubricAssociations exist for the provided work context id
   * @param workContextId id of the work context
   * @param con the database connection to be used in lieu of the persistence connection
   * @return true if the work context id has rubric associations
   * @throws PersistenceException
   */
  public boolean hasRubricAssociationsByWorkContextId(Id workContextId, Connection con) throws PersistenceException
  {
      return (getRubricAssociationCountByWorkContextId(workContextId, con) > 0);
  }

  public int getRubricAssociationCountByWorkContextId(Id workContextId, Connection con) throws PersistenceException {
    RubricAssociationCountQuery query = new RubricAssociationCountQuery();
    query.setWorkContextId(workContextId);

    return getRubricAssociationCount(query, con);
  }

  /**
   * This method returns true if rubric associations exist for the provided rubric id
   * @param rubricId Id for the existing rubric
   * @param con the database connection to be used in lieu of the persistence connection
   * @return true if rubric associations exist for the provided rubric id
   * @throws PersistenceException
   */
  public boolean hasRubricAssociationsByRubricId(Id rubricId, Connection con) throws PersistenceException
  {
     return (getRubricAssociationCountByRubricId(rubricId, con) > 0);
  }

  public int getRubricAssociationCountByRubricId(Id rubricId, Connection con) throws PersistenceException {
    RubricAssociationCountQuery query = new RubricAssociationCountQuery();
    query.setRubricId(rubricId);

    return getRubricAssociationCount(query, con);
  }

  /**
   * A missing row or a null count both read as zero associations, so only other persistence errors
   * propagate.
   */
  private int getRubricAssociationCount(RubricAssociationCountQuery query, Connection con) throws PersistenceException {

    int associationCount = 0;

    try {
      Integer count = RubricAssociationDbLoader.Default.getInstance().loadByRubricAssociationCount(query, con);

      if(count != null) {
        associationCount = count.intValue();
      } 
    } catch(KeyNotFoundException knfe) {
       associationCount = 0;
    }

    return associationCount;
  }
  /**
   * Updates the rubric visibility of a rubric association or rubric link, depending on the entity type
   * of the base rubric association.
   * @param baseAssociationId id of the base rubric association
   * @param visible whether the rubric is visible
   */
  
  public void updateRubricVisibleByBaseRubricAssociationId(Id baseAssociationId,boolean visible)
      throws KeyNotFoundException,PersistenceException
  {
    updateRubricVisibleByBaseRubricAssociationId(baseAssociationId, visible, (Connection)null);
  }
  public void updateRubricVisibleByBaseRubricAssociationId(Id baseAssociationId,boolean visible,Connection con)
      throws KeyNotFoundException,PersistenceException
  {
    
    // The entity type lookup does not receive con, unlike the persister calls below.
    BaseRubricAssociationManager.EntityType entityType = getEntityTypeByBaseRubricAssociationId(baseAssociationId);
   
    // Any entity type other than these two leaves the visibility unchanged without error.
    if(entityType.equals(BaseRubricAssociationManager.EntityType.ASSOCIATION_ENTITY))
    {
      // Association entities hold rubric associations, so the flag goes to the association table.
      RubricAssociationDbPersister.Default.getInstance().updateRubricVisible(baseAssociationId,visible,con);
    }else if(entityType.equals(BaseRubricAssociationManager.EntityType.EVALUATION_ENTITY))
    {
      // Evaluation entities hold rubric links, so the flag goes to the link table.
      RubricLinkDbPersister.Default.getInstance().updateRubricVisible(baseAssociationId,visible,con);
    }    
  }
}
