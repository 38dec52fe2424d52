package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.listmanager.CriterionValue;
import blackboard.platform.listmanager.ListCriterion;
import blackboard.platform.listmanager.service.ListCriterionDbLoader;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the criteria of a list definition together with their values in one join query.
 */
public class ListCriterionDbLoaderImpl extends NewBaseDbLoader<ListCriterion> implements ListCriterionDbLoader
{
  private final static String LIST_CRITERION_ALIAS = "c";
  private final static String LIST_CRITERION_VALUE_ALIAS = "v";

  @Override
  public List<ListCriterion> loadByListDefinitionId(Id id, Connection conn)
  {
    // Construct the query
	//Associate alias c to the ListCriterion table to find the list criterion belonging to the input list definition id
	SimpleJoinQuery query = new SimpleJoinQuery(ListCriterionMappingFactory.getMap(), LIST_CRITERION_ALIAS);

    // With an inner join, a criterion that has no value rows is never returned.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, CriterionValueMappingFactory.getMap(), LIST_CRITERION_VALUE_ALIAS, CriterionValueDef.LIST_CRITERION_ID, ListCriterionDef.ID, true);

    //Restrict the query to the criteria of the given list definition
    Criteria crit = query.getCriteria();
    crit.add(crit.equal(ListCriterionDef.LIST_DEFINITION_ID, id));

    try
    {
      // Each row holds a criterion and one of its values. A criterion with three values comes back
      // in three rows, and they are merged into one object.
      List<List<?>> results = new QueryLoader<List<?>>().loadList(this, query, conn);
      Map<Id, ListCriterion> listDefMap = new HashMap<Id, ListCriterion>();
      List<ListCriterion> retList = new ArrayList<ListCriterion>();
      for(List<?> row : results)
      {
    	// Reset for each row; this relies on the ListCriterion column coming before the
    	// CriterionValue column, or addValue would be called on null.
    	ListCriterion thisListCrit = null;  
        for(Object obj : row)
        {
          if(obj instanceof ListCriterion)
          {
            thisListCrit = (ListCriterion)obj;
            //Cache new list criterion objects into maps
            ListCriterion existing = listDefMap.get(thisListCrit.getId());
            // Only the first instance of each id is kept and returned, so later rows add their
            // values to that same object, and retList keeps first-seen order.
            if(null == existing)
            {
              listDefMap.put(thisListCrit.getId(), thisListCrit);
              retList.add(thisListCrit);
            }
            else {
            	//List criterion object already exists so assign it to the local object
            	thisListCrit = existing;
            }
          }
          else if(obj instanceof CriterionValue)
          {
            CriterionValue cVal = (CriterionValue)obj;
            //Add the list criterion value to the existing criterion object
            thisListCrit.addValue(cVal.getValue());
          }
        }
      }

      return retList;
    }
    catch (KeyNotFoundException e)
    {
      throw new ListManagementException("Error loading MaterializedLists", e);
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error loading MaterializedLists", e);
    }
  }

}
