/*
 * Writes CriterionValue objects to criterion_value and deletes all values of one list criterion.
 * Both operations use the shared mapping from CriterionValueMappingFactory on a connection the
 * caller provides.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.CriterionValue;
import blackboard.platform.listmanager.service.CriterionValueDbPersister;

import java.sql.Connection;

public class CriterionValueDbPersisterImpl extends NewBaseDbPersister<CriterionValue> implements CriterionValueDbPersister
{
  public CriterionValueDbPersisterImpl()
  {
    super(false);
  }

  public void persist(CriterionValue criterionValue, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(CriterionValueMappingFactory.getMap(), criterionValue, con);//persist criterionValue instance into database
  }

  /**
   * Issues one delete for every row whose list_criterion_pk1 equals id. When no rows match,
   * nothing is removed and no error is raised by this method.
   */
  public void deleteByCriteriaId(Id id, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(CriterionValueMappingFactory.getMap());//create database delete statement
    query.addWhere(CriterionValueDef.LIST_CRITERION_ID, id);
    super.runQuery(query, con);
  }

}
