/*
 * Saves an object through a DbObjectMap, choosing between an insert and an update and checking the
 * matching permission first. doPersist validates BbObject targets, then asks PersistUtil whether
 * an insert is needed; inserts use a stored-procedure query or a plain insert query, depending on
 * the constructor flag, and both paths run through the inherited runQuery.
 */
package blackboard.persist.impl;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public abstract class NewBaseDbPersister<E> extends AbstractBaseDbPersister
{
  public NewBaseDbPersister()
  {
    super();
  }

  public NewBaseDbPersister(boolean useInsertProcedure)
  {
    super(useInsertProcedure);
  }

  public void doPersist(DbObjectMap map, E target, Connection con)
      throws ValidationException, PersistenceException
  {
    if (target instanceof BbObject)
    {
      ((BbObject)target).validate();
    }

    if (PersistUtil.willRequireInsert(_pm.getContainer(), target, map))
    {
      // A null permission skips the check; the update branch below follows the same rule.
      if (_createPermission != null)
      {
        SecurityUtil.checkPermission(_createPermission);
      }
      doInsert(map, target, con);
      // After the insert, the map's id property must hold an id the container accepts as valid; if
      // it does not, the save fails even though the query ran.
      if (!_pm.getContainer().isValidId((Id)map.getTargetValue(target, "id")))
      {
        String errorMsg = buildString("db.persist.err.id.unset");
        throw new PersistenceException(errorMsg);
      }
    }
    else
    {
      if (_modifyPermission != null)
      {
        SecurityUtil.checkPermission(_modifyPermission);
      }
      doUpdate(map, target, con);
    }
  }

  protected void doInsert(DbObjectMap map, E target, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    Query query = null;
    if (_useInsertProcedure)
    {
      query = new InsertProcedureQuery(map, target);
    }
    else
    {
      query = new InsertQuery(map, target);
    }
    runQuery(query, con);
  }

  protected void doUpdate(DbObjectMap map, E target, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    UpdateQuery query = new UpdateQuery(map, target);
    runQuery(query, con);
  }
}
