/*
 * Saves ListCriterion objects into list_criterion and deletes criteria either by their own id or
 * by their list definition. Every operation uses the shared mapping from
 * ListCriterionMappingFactory on a caller-supplied connection.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.ListCriterion;
import blackboard.platform.listmanager.service.ListCriterionDbPersister;

import java.sql.Connection;

public class ListCriterionDbPersisterImpl extends NewBaseDbPersister<ListCriterion> implements ListCriterionDbPersister
{
  public ListCriterionDbPersisterImpl()
  {
    super(false);
  }

  /**
   * Deletes all criteria of a list definition in one statement. No delete is issued against
   * criterion_value here, so values pointing at these criteria need deleteByCriteriaId as a
   * separate step.
   */
  public void deleteByListDefId(Id id, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(ListCriterionMappingFactory.getMap());//create database delete statement
    query.addWhere(ListCriterionDef.LIST_DEFINITION_ID, id);
    super.runQuery(query, con);
  }

  public void persist(ListCriterion listCriterion, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(ListCriterionMappingFactory.getMap(), listCriterion, con);//persist listCriterion instance into database
  }

   /**
    * Matches on the pk1 primary key, so at most one row is removed.
    */
   public void deleteById(Id id, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(ListCriterionMappingFactory.getMap());//create database delete statement
    query.addWhere(ListCriterionDef.ID, id);
    super.runQuery(query, con);
  }

}
