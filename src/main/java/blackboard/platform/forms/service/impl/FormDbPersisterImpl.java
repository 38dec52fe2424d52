/*
 * Writes and deletes Form rows through the shared FormDbMap mapping, offering each operation with
 * and without a Connection, where the variant without one passes null to the other.
 */
package blackboard.platform.forms.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.service.FormDbPersister;

import java.sql.Connection;

public class FormDbPersisterImpl
extends NewBaseDbPersister<Form>
implements FormDbPersister
{
  public FormDbPersisterImpl()
  {
    super(false);
  }

  public void deleteById(Id id, Connection con)
  throws KeyNotFoundException,
    PersistenceException
  {
    // Deletion is keyed on the mapped "id" property, which FormDbMap ties to the pk1 column.
    runQuery(new DeleteByIdQuery(FormDbMap.MAP, "id", id), con);
  }

  public void deleteById(Id id)
  throws KeyNotFoundException,
    PersistenceException
  {
    deleteById(id, null);
  }

  public void persist(Form form, Connection con)
  throws ValidationException,
    PersistenceException
  {
    doPersist(FormDbMap.MAP, form, con);
  }

  public void persist(Form form)
  throws ValidationException,
    PersistenceException
  {
    persist(form, null);
  }
}
