/*
 * Deletes and saves Instructions rows through NewBaseDbPersister, each method describing its
 * target with InstructionsDbMap and running on the given connection, or on null when called
 * through the overload without one. Deletion works on one row by its id or on every row of a step,
 * both built as a DeleteByIdQuery keyed by a mapped property name.
 */
package blackboard.platform.forms.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.forms.Instructions;
import blackboard.platform.forms.service.InstructionsDbPersister;

import java.sql.Connection;

public class InstructionsDbPersisterImpl extends NewBaseDbPersister<Instructions> implements InstructionsDbPersister
{

  public InstructionsDbPersisterImpl()
  {
    super(false);
  }
  public void deleteById(Id id,Connection con) throws KeyNotFoundException, PersistenceException
  {
    runQuery (new DeleteByIdQuery (InstructionsDbMap.MAP, "id", id),con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
      deleteById(id,null);
  }

  /**
   * "StepId" must match a property name in InstructionsDbMap; the query targets all instructions
   * of the step rather than a single row.
   */
  public void deleteByStepId(Id stepId,Connection con) throws KeyNotFoundException, PersistenceException
  {
    runQuery (new DeleteByIdQuery (InstructionsDbMap.MAP, "StepId", stepId),con);
  }

  public void deleteByStepId(Id stepId) throws KeyNotFoundException, PersistenceException
  {
      deleteByStepId(stepId,null);
  }

  /**
   * How the row is written is left entirely to doPersist, driven by the mappings in
   * InstructionsDbMap.
   */
  public void persist(Instructions instructions, Connection con)throws ValidationException, PersistenceException
  {
    doPersist(InstructionsDbMap.MAP, instructions, con);
  }

  public void persist(Instructions instructions)throws ValidationException, PersistenceException
  {
    persist(instructions,null);
  }

}
