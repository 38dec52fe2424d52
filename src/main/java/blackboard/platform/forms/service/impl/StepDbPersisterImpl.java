/*
 * Saves and deletes step rows through NewBaseDbPersister with StepDbMap, on the given connection
 * or with null from the overloads without one. Steps are deleted one at a time by id; FormUtil
 * removes a step's instructions and fields before it calls deleteById for that step.
 */
package blackboard.platform.forms.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.forms.Step;
import blackboard.platform.forms.service.StepDbPersister;

import java.sql.Connection;

public class StepDbPersisterImpl extends NewBaseDbPersister<Step> implements StepDbPersister
{

  public StepDbPersisterImpl()
  {
    super(false);
  }
  public void deleteById(Id id,Connection con) throws KeyNotFoundException, PersistenceException
  {
    runQuery(new DeleteByIdQuery (StepDbMap.MAP, "id", id),con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
      deleteById(id,null);
  }

  /**
   * FormId should be set before this call, as FormUtil does, because StepDbMap maps it to the
   * form_pk1 column.
   */
  public void persist(Step step, Connection con)throws ValidationException, PersistenceException
  {
    doPersist(StepDbMap.MAP, step,con);
  }

  public void persist(Step step)throws ValidationException, PersistenceException
  {
    persist(step,null);
  }

}
