/*
 * Loads Instructions rows through the generic NewBaseDbLoader, building each query from
 * InstructionsDbMap so the property names "id" and "StepId" are resolved to columns by that map.
 * Each overload without a connection delegates with null; loadById returns one object through
 * loadObject and loadByStepId a list through loadList.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.forms.Instructions;
import blackboard.platform.forms.service.InstructionsDbLoader;

import java.sql.Connection;
import java.util.List;

public class InstructionsDbLoaderImpl extends NewBaseDbLoader<Instructions> implements InstructionsDbLoader
{

  public Instructions loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id,null);
  }

  public Instructions loadById(Id id,Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(InstructionsDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query,con);
  }

  public List<Instructions> loadByStepId(Id StepId) throws KeyNotFoundException, PersistenceException
  {
    return loadByStepId(StepId,null);
  }

  /**
   * Results are not sorted here; FormUtil.loadStepElementsByStepId merges them with fields and
   * orders them by getOrder.
   */
  public List<Instructions> loadByStepId(Id StepId,Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(InstructionsDbMap.MAP);
    query.addWhere("StepId", StepId);
    return loadList(query,con);
  }

}
