/*
 * Loads the CriterionValue rows of one list criterion by building a select over the
 * criterion_value mapping, filtered on the criterion id, and running it through the base loader.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.CriterionValue;
import blackboard.platform.listmanager.service.CriterionValueDbLoader;
import blackboard.platform.listmanager.service.ListManagementException;

import java.sql.Connection;
import java.util.List;

public class CriterionValueDbLoaderImpl extends NewBaseDbLoader<CriterionValue> implements CriterionValueDbLoader
{
  // *************************************************************************************
  // implement CriterionValueDbLoader methods...

    @Override
    public List<CriterionValue> loadByListCriterionId(Id id, Connection conn)
    {
      // The shared static map from CriterionValueMappingFactory supplies the table and columns, so
      // every mapped column is selected.
      SimpleSelectQuery query = new SimpleSelectQuery(CriterionValueMappingFactory.getMap());
      // listCriterionId maps to the list_criterion_pk1 column, so only values of the given
      // criterion match.
      query.addWhere(CriterionValueDef.LIST_CRITERION_ID, id);
      try
      {
        return super.loadList(query, conn);
      }
      catch (KeyNotFoundException e)
      {
        // Both checked failures are rethrown as the unchecked ListManagementException with the
        // same message, so callers declare nothing and cannot tell the two causes apart.
        throw new ListManagementException("Error loading Criterion Value", e);
      }
      catch (PersistenceException e)
      {
        throw new ListManagementException("Error loading Criterion Value", e);
      }
    } 

}
