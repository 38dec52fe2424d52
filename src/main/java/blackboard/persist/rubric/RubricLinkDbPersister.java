package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Persister for rubric links. Every write except updateOtherUsedForGrading has an overload that
 * takes an open Connection. updateOtherUsedForGrading takes no Connection, so it cannot be placed
 * on a caller's connection. The delete-by-entity methods take the id of one entity, such as a
 * gradebook column or QTI item. They do not take an AssociationEntity id. The deletes are
 * documented to cascade to evaluations, grades and associations. Callers should not remove those
 * rows themselves first.
 */
public interface RubricLinkDbPersister extends Persister {
  public static final String TYPE = "RubricLinkDbPersister";
  /**
   * Callers obtain the implementation through Default, which is keyed by this interface and TYPE.
   */
  public static final DbPersisterFactory<RubricLinkDbPersister> Default = DbPersisterFactory.newInstance(RubricLinkDbPersister.class, TYPE);  

  /**
   * Delete a RubricLink.  All evaluations, grades and associations for this RubricLink will be removed as well.
   * @param id   The RubricLink Id.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;  

  /**
   * Delete a RubricLink.  All evaluations, grades and associations for this RubricLink will be removed as well.
   * @param id   The RubricLink Id.
   * @param con  An open connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;  

  /**
   * Delete RubricLink associated with the specified rubric and evaluation entity. The evaluation entity is defined by one of the items listed below:
   * (com.webct.platform.sdk.rubric.AssociationEntity), AssociationEntity will have only one entity id set.
   *   
   *     - SOG - Social Object Group
   *     - SOG_ACTIVITY - An activity within a SOG
   *     - EPORTFOLIO_TEMPLATE - An ePortfolio store template
   *     - EVIDENCE_AREA_TEMPLATE - An evidence area within a template
   *     - EVALUATION_SESSION - An evaluation session
   *     - EVIDENCE_ITEM - A submitted evidence item
   *     - GRADEBOOK_MAIN - A gradebook test, survey or manual column
   *     - QTI_ASI_DATA - A QTI test or question
   * 
   * @param rubricId           The rubric id.
   * @param evaluationEntityId The id of the evaluation entity to which the rubric is associated.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteByRubricIdAndEvalEntityId(Id rubricId, Id evaluationEntityId) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete RubricLink associated with the specified rubric and evaluation entity. The evaluation entity is defined by one of the items listed below:
   * (com.webct.platform.sdk.rubric.AssociationEntity), AssociationEntity will have only one entity id set.
   *   
   *     - SOG - Social Object Group
   *     - SOG_ACTIVITY - An activity within a SOG
   *     - EPORTFOLIO_TEMPLATE - An ePortfolio store template
   *     - EVIDENCE_AREA_TEMPLATE - An evidence area within a template
   *     - EVALUATION_SESSION - An evaluation session
   *     - EVIDENCE_ITEM - A submitted evidence item
   *     - GRADEBOOK_MAIN - A gradebook test, survey or manual column
   *     - QTI_ASI_DATA - A QTI test or question
   *     
   * @param rubricId           The rubric id.
   * @param evaluationEntityId The id of the evaluation entity to which the rubric is associated.
   * @param con                An open connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteByRubricIdAndEvalEntityId(Id rubricId, Id evaluationEntityId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Remove all RubricLinks for the specified evaluation entity.  The evaluation target is defined by one of the items listed below (com.webct.platform.sdk.rubric .AssociationEntity),
   * AssociationEntity will have only one entity id set.
   * 
   *     - SOG - Social Object Group
   *     - SOG_ACTIVITY - An activity within a SOG
   *     - EPORTFOLIO_TEMPLATE - An ePortfolio store template
   *     - EVIDENCE_AREA_TEMPLATE - An evidence area within a template
   *     - EVALUATION_SESSION - An evaluation session
   *     - EVIDENCE_ITEM - A submitted evidence item
   *     - GRADEBOOK_MAIN - A gradebook test, survey or manual column
   *     - QTI_ASI_DATA - A QTI test or question
   *     
   * @param evaluationEntityId An entity id. See description above.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteByEvaluationEntityId(Id evaluationEntityId) throws KeyNotFoundException, PersistenceException;  

  /**
   * Remove all RubricLinks for the specified evaluation entity.  The evaluation target is defined by one of the items listed below (com.webct.platform.sdk.rubric .AssociationEntity),
   * AssociationEntity will have only one entity id set.
   * 
   *     - SOG - Social Object Group
   *     - SOG_ACTIVITY - An activity within a SOG
   *     - EPORTFOLIO_TEMPLATE - An ePortfolio store template
   *     - EVIDENCE_AREA_TEMPLATE - An evidence area within a template
   *     - EVALUATION_SESSION - An evaluation session
   *     - EVIDENCE_ITEM - A submitted evidence item
   *     - GRADEBOOK_MAIN - A gradebook test, survey or manual column
   *     - QTI_ASI_DATA - A QTI test or question
   *     
   * @param evaluationEntityId An entity id. See description above.
   * @param con                An open connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteByEvaluationEntityId(Id evaluationEntityId, Connection con) throws KeyNotFoundException, PersistenceException;  

  /**
   * Persist the associated RubricAssocaition with associationEntity if its id is null.
   * @param rubricLink RubricLink to persists.
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(RubricLink rubricLink) throws ValidationException, PersistenceException;  

  /**
   * Persist the associated RubricAssocaition with associationEntity if its id is null.
   * @param rubricLink RubricLink to persists.
   * @param con        An open connection
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(RubricLink rubricLink, Connection con) throws ValidationException, PersistenceException;  

  /**
   * Update the sub-assoc-id for a rubric link.
   * @param id
   * @param subAssocId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void updateSubAssocId(Id id, Id subAssocId) throws KeyNotFoundException, PersistenceException;  
    
  /**
   * Update the sub-assoc-id for a rubric link.
   * @param id
   * @param subAssocId
   * @param con
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void updateSubAssocId(Id id, Id subAssocId, Connection con) throws KeyNotFoundException, PersistenceException;  
    
  /**
   * Update the visibility for a rubric link.
   * @param id
   * @param visible
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void updateRubricVisible(Id id, boolean visible) throws KeyNotFoundException, PersistenceException;  
  
  /**
   * Update the visibility for a rubric link.
   * @param id
   * @param visible
   * @param con
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void updateRubricVisible(Id id, boolean visible, Connection con) throws KeyNotFoundException, PersistenceException;  

  /**
   * Updates the OtherUsedForGrading flag for the specified rubric link to the specified value. If the value is true, the
   * column is added to the list of OtherUsedForGrading options. If the value is false, the column column is removed from
   * the list of OtherUsedForGrading options and any associated evaluations are removed from the gradebook.
   * @param rubricLink
   * @throws PersistenceException
   */
  void updateOtherUsedForGrading(final RubricLink rubricLink) throws PersistenceException;
}
