package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.persist.LayoutFamilyDbPersister;

import java.sql.Connection;

/**
 * Persists LayoutFamily rows through LayoutFamilyDbMap.
 */
public class LayoutFamilyDbPersisterImpl extends NewBaseDbPersister<LayoutFamily> implements LayoutFamilyDbPersister
{
  /** This method will perform an INSERT if the LayoutFamily does not have an Id, or an UPDATE if
    * the LayoutFamily does have an Id. This method does not return the LayoutFamily with the Id
    *
    * @param target LayoutFamily to persist
    */
  public void persist(LayoutFamily target) throws ValidationException, PersistenceException
  {
    // Null lets the base persister supply the connection.
    persist(target, null);
  }


  public void persist(LayoutFamily target, Connection con) throws ValidationException,
      PersistenceException
  {
    // Insert versus update follows from whether the target already has an Id.
    super.doPersist(LayoutFamilyDbMap.MAP, target, con);
  }
}
