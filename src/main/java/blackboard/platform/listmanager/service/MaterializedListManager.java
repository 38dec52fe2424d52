package blackboard.platform.listmanager.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.MaterializedListMemberCount;

import java.sql.Connection;
import java.util.List;

/**
 * Service facade for materialized lists; none of its methods declare checked exceptions except
 * getNumberOfRecipients.
 */
public interface MaterializedListManager
{
  /**
   * Loads the {@link MaterializedList}.
   * @param id
   * @return MaterializedList
   */
  MaterializedList loadById(Id id, Connection con);
  
  /**
   * Deletes {@link MaterializedList} with the provided id and disassociates it from the recipient list
   * @param manageableListId id of a list to delete
   */
  void deleteById(Id manageableListId, Connection con);
  
  /**
   * Persists {@link MaterializedList}
   * @param materializedList
   */
  void persist(MaterializedList materializedList, Connection con);
  
  /**
   * Load all materialiedLists for given listDefinitionId
   * @param listDefinitionId
   * @param con database connection
   * @return list of {@link MaterializedList}'s for the given listDefinitionId
   */
  List<MaterializedList> loadByListDefinitionId(Id listDefinitionId, MaterializedListSearch search, Connection con);
  
  /**
   * Load all materialiedLists for given listDefinitionId with option of hidden lists
   * @param listDefinitionId
   * @param visibleOnly Load only lists without hidden flag being set
   * @param con database connection
   * @return list of {@link MaterializedList}'s for the given listDefinitionId
   */
  List<MaterializedList> loadByListDefinitionId(Id listDefinitionId, MaterializedListSearch search, boolean visibleOnly, Connection con);

  /**
   * Loads saved list with the specified name.
   * 
   * @param name list name, case insensitive.
   * @param listDefinitionId Id of the related list definition
   * @param con optional external database connection, transaction management is <b>always</b> the responsibility of the caller
   * @return MaterializedList with the given name, or null if no such
   * list exists
   */
  public MaterializedList loadByName(Id listDefinitionId, String name, boolean visibleOnly, Connection con);
  
  /**
   * Check dependencies beofore deleting list
   * @param materializedListId
   * @param con
   * @return the kind of dependency the list has
   */
  MLDependencyType checkDependencies(Id materializedListId, Connection con);
  
  /**
   * Result of checkDependencies. NONE means no dependency was found. Adding a value affects every
   * caller that switches on this type.
   */
  enum MLDependencyType
  {
    DEPLOYMENT,
    RESPONSE,
    NONE
  }
  
  /**
   * Get number of recipients for the specified materialized list Ids.
   * Depending on value of includeChildren, this method will return just the members
   * recorded in the MaterializedList table or calculate the expanded membership of
   * the list by resolving child lists recursively.
   * @param mlIds
   * @param includeChildren Flag indicating whether consider child lists recursively or not
   * @param con optional external database connection
   * @return List of {@link MaterializedListMemberCount}'s for the specified list Ids
   * @throws PersistenceException
   */
  List<MaterializedListMemberCount> getNumberOfRecipients(List<PkId> mlIds, boolean includeChildren, Connection con) 
  throws PersistenceException;
}
