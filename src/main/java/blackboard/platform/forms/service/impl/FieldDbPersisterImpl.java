/*
 * Writes and deletes Field rows through the base persister, using FieldDbMap.MAP for every query.
 * Each operation has a form taking a connection and a shorter form that passes a null connection,
 * leaving the connection choice to the base class.
 */
package blackboard.platform.forms.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.service.FieldDbPersister;

import java.sql.Connection;

/**
 * The database persister for fields
 * 
 */
public class FieldDbPersisterImpl
    extends NewBaseDbPersister<Field>
    implements FieldDbPersister
{

  /**
   * Default constructor
   */
  public FieldDbPersisterImpl()
  {
    super(false);
  }

  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException,
      PersistenceException
  {
    this.runQuery(new DeleteByIdQuery(FieldDbMap.MAP, "id", id), con);
  }

  public void deleteById(Id id)
    throws KeyNotFoundException,
      PersistenceException
  {
    deleteById(id,null);   
  }
  
  public void deleteByStepId(Id stepId, Connection con)
    throws KeyNotFoundException,
      PersistenceException
  {
    // Uses the same delete-by-key query as deleteById but keys on StepId, so every field of the
    // given step is removed, not just one row.
    this.runQuery(new DeleteByIdQuery(FieldDbMap.MAP, "StepId", stepId),
                  con);
  }

  public void deleteByStepId(Id stepId)
      throws KeyNotFoundException,
        PersistenceException
    {
      deleteByStepId(stepId,null);   
    }

  
  public void persist(Field field, Connection con)
    throws ValidationException,
      PersistenceException
  {
    // Column handling comes entirely from FieldDbMap.MAP, so a new Field property is written only
    // once it is mapped there.
    doPersist(FieldDbMap.MAP, field, con);
  }

  public void persist(Field field)
  throws ValidationException,
    PersistenceException
  {
    persist(field,null);
  }


}
