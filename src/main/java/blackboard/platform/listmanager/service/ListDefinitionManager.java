package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.platform.listmanager.AdvancedListDefinition;
import blackboard.platform.listmanager.EMailList;
import blackboard.platform.listmanager.ListCriterion;
import blackboard.platform.listmanager.ListDefinition;
import blackboard.platform.listmanager.ListDefinitionMemberCount;
import blackboard.platform.listmanager.service.impl.ListDefinitionSearch;
import blackboard.platform.workctx.WorkContextInfo;

import java.sql.Connection;
import java.util.List;

/**
 * Service facade for list definitions. Unlike the Db loaders and persisters, most of its methods
 * declare no checked exceptions; only deleteCriterion and getNumberOfRecipients do.
 */
public interface ListDefinitionManager
{
  /**
  * Loads a single {@link ListDefinition}under the given workcontext.
  * 
  * @param id id of a ListDefinition to load.
  * @return the {@link ListDefinition} with the requested id OR null if none is defined.
  */
  ListDefinition loadById(Id id, Connection con);
  
  /**
   * Load all the work contexts associated with the list definition id -
   * will load respecting the rules put by the authorization service.
   * 
   * @param listDefinitionId the list def id for which to load all work context associations.
   * @param con optional external database connection
   * @return {@link WorkContextInfo} list, that can be empty.
   */
  List<WorkContextInfo> loadAssociatedWorkContexts(Id listDefinitionId, Connection con);

  /**
   * Add work context mapping between listdefinition and work contexts
   * @param listDefinitionId
   * @param workContextIds
   * @param con
   */
  void addWorkContextMapping(Id listDefinitionId, List<Id> workContextIds, Connection con);

  /**
   * Remove work context mappings between List Definition and provided Work context ids.
   * @param listDefinitionId
   * @param workContextIds
   * @param con
   */
  void removeWorkContextMapping(Id listDefinitionId, List<Id> workContextIds, Connection con);

  /**
   * Loads all lists associated with the current work context.
   * @param con Optional external database connection
   * @return List of {@link ListDefinition} objects managed by the current work context.
   */
  List<ListDefinition> loadAll(Connection con);

  /**
   * Returns a list of {@link ListDefinition} objects matching the search criteria.
   * @param searchCriteria Search Criteria to use.
   * @param con optional external database connection
   * @return {@link List} of {@link ListDefinition} objects returned by given the search criterion.
   */
  List<ListDefinition> loadBySearch(ListDefinitionSearch searchCriteria, Connection con);  
  
  /**
  * Deletes a list from the system with all schemes attached to it. If the list is associated with a
  * group, then throws a {@link ListMgtConstraintViolationException}. If the list has an execution id
  * then deletes that execution from the Bb server service for managing executions.
  * @param listId {@link Id} of the list definition to delete.
  */
  void deleteById(Id listId, Connection con);
  
  /**
   * Creates a copy of a list and links to the execution id. NOTE: this api only saves copy to the database - the memory copy needs to be cleaned up
   * @param listId id of the list of which a copy is to be made
   */
  ListDefinition copy(Id listId, Connection con);
  
  /**
   * Persist EMailList in database
   * @param list EMail list to persist
   * @param addWorkContextIds If w are not an aggregate then add workcontext ids to use, may be null
   * @param removeWorkContextIds If w are not an aggregate then remove these workcontexts Ids from the current maps, may not be null
   * @param con Database connection
   */
  void persistEmailList(EMailList list, List<Id> addWorkContextIds, List<Id> removeWorkContextIds, Connection con);
  
  /**
   * Persist AdvancedList in database. persist the recipient list if flag is set, that way 
   * you dont have to run it again on Save.
   * @param advlist AdvancedListDefinition list to persist 
   * @param addWorkContextIds If we are not an aggregate then add workcontext ids to use, may be null
   * @param removeWorkContextIds If w are not an aggregate then remove these workcontexts Ids from the current maps, may not be null
   * @param con Database connection
   */
  void persistAdvancedList(AdvancedListDefinition advlist, List<Id> addWorkContextIds, List<Id> removeWorkContextIds, Connection con);
  
  /**
   * Persist Criterion for the current list with array of values
   * expected ListCriterion and values to be set before this method is called
   * @param criterion
   * @param values
   * @param con
   */
  void persistCriterion(ListCriterion criterion, String[] values, Connection con);
  
  /**
   * Delete the criterion associated with this list
   * @param listId
   * @param criterionId
   * @param con
   */
  void deleteCriterion(Id listId, Id criterionId, Connection con) throws PersistenceException, ValidationException;
  
  /**
  * Get number of recipients for the specified list definition Ids and list criteria.
  * @param ldIds
  * @param con optional external database connection
  * @return List of {@link ListDefinitionMemberCount} objects
  * @throws PersistenceException
  */
  List<ListDefinitionMemberCount> getNumberOfRecipients(List<PkId> ldIds, 
      List<ListCriterion> criteria,
      Connection con) throws PersistenceException;
}
