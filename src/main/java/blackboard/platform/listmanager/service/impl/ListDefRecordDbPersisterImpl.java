/*
 * Writes list definition records to the list_definition table through the table map and maintains
 * the rows that link a list definition to work contexts. Every method runs its queries on the
 * caller's connection. The list forms of add and remove loop over the single-id forms, so a list
 * of n ids runs n separate statements in list order.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.WorkContextListDefinitionMapping;
import blackboard.platform.listmanager.service.ListDefRecordDbPersister;

import java.sql.Connection;
import java.util.List;

public class ListDefRecordDbPersisterImpl extends NewBaseDbPersister<ListDefRecord>
  implements ListDefRecordDbPersister
{
  public ListDefRecordDbPersisterImpl()
  {
    super(false);
  }

  public void deleteById(Id id, Connection con)
    throws PersistenceException
  {
    // Deletes by the id property, which the table map ties to pk1; this query touches only the
    // definition table, not the work context link rows.
    SimpleDeleteQuery query = new SimpleDeleteQuery(ListDefRecordDbMap.MAP);
    query.addWhere("id", id);
    super.runQuery(query, con);
  }

  public void persist(ListDefRecord listDefinition, Connection con)
    throws ValidationException, PersistenceException
  {
    // Uses the table map, so only the definition's own columns are written, not the
    // materialized-list fields loaded through the view.
    super.doPersist(ListDefRecordDbMap.MAP, listDefinition, con);
  }

  public void addWorkContextMapping(Id listDefId, List<Id> workContextIds, Connection con)
    throws PersistenceException
  {
    for (Id workCtxId : workContextIds)
      addWorkContextMapping(listDefId, workCtxId, con);
  }

  public void addWorkContextMapping(Id listDefId, Id workContextId, Connection con)
    throws PersistenceException
  {
    // Builds one mapping row from the two ids and inserts it through the mapping table's map.
    WorkContextListDefinitionMapping mapping = new WorkContextListDefinitionMapping(listDefId, workContextId);
    runQuery(new InsertQuery(WorkContextListDefinitionMappingDbMapFactory.getMap(), mapping), con);
  }

  public void removeWorkContextMapping(Id listDefId, List<Id> workContextIds, Connection con)
    throws PersistenceException
  {
    for (Id workCtxId : workContextIds)
      removeWorkContextMapping(listDefId, workCtxId, con);
  }

  public void removeWorkContextMapping(Id listDefId, Id workContextId, Connection con)
    throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(WorkContextListDefinitionMappingDbMapFactory.getMap());
    // Both conditions must match, so only the link between this definition and this one work
    // context is removed.
    query.addWhere("listDefinitionId", listDefId);
    query.addWhere("workContextId", workContextId);
    super.runQuery(query, con);
  }
}
