/*
 * Loads steps through NewBaseDbLoader using StepDbMap, either one by its id or all steps of a
 * form. Overloads without a connection delegate with null. loadByFormId sorts by each step's
 * getOrder value before returning, so callers such as FormUtil.deleteFormChildren receive steps in
 * display order; for example, steps stored with orders 3, 1, 2 come back as 1, 2, 3.
 */
package blackboard.platform.forms.service.impl;

import blackboard.base.GenericFieldComparator;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.forms.Step;
import blackboard.platform.forms.service.StepDbLoader;

import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StepDbLoaderImpl extends NewBaseDbLoader<Step> implements StepDbLoader
{

  public Step loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id,null);
  }

  public Step loadById(Id id,Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(StepDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query,con);
  }

  public List<Step> loadByFormId(Id formId) throws KeyNotFoundException, PersistenceException
  {
    return loadByFormId(formId,null);
  }

  public List<Step> loadByFormId(Id formId,Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(StepDbMap.MAP);
    // "FormId" is the StepDbMap property mapped to the form_pk1 column.
    query.addWhere("FormId", formId);
    List<Step> l = loadList(query,con);
    Comparator<Step> cmp = new GenericFieldComparator<>("getOrder", Step.class);
    Collections.sort(l, cmp);
    return l;
  }

}
