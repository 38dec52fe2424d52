/*
 * Loads the deployment_mat_list rows that link a deployment to materialized lists, and can turn
 * those links into fully loaded RecipientList objects. The plain lookups filter by deploymentId
 * alone. The non-affiliation lookup joins each link to its materialized_list row and keeps only
 * links whose list has a list definition.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.RecipientList;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.RecipientListDbLoader;
import blackboard.platform.listmanager.service.RecipientListMappingDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class RecipientListMappingDbLoaderImpl extends NewBaseDbLoader<RecipientListMapping> implements RecipientListMappingDbLoader
{

  /**
   * The aliases tie the join and each criterion to the right table, so the names given to
   * createBuilder must match the ones used when building the query.
   */
  private static final String RECIPIENT_LIST_MAPPING_ALIAS = "r";
  private static final String MATERIALIZED_LIST_ALIAS = "m";
  
  private static final ArrayList<RecipientListMapping> EMPTY_LIST = new ArrayList<RecipientListMapping>();
  
  @Override
  public List<RecipientList> loadRecipientListsByDeploymentId(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    List<RecipientListMapping> mappings = loadMappingsByDeploymentId(deploymentId, con);
    List<RecipientList> list = new ArrayList<RecipientList>();
    for(RecipientListMapping mapping : mappings)
    {
      // Each link costs a list query plus a recipient query: three mappings lead to one mapping
      // query and six further queries, and the lists come back in mapping order.
      list.add(RecipientListDbLoader.Default.getInstance().loadById(mapping.getRecipientListId(), con));
    }
    return list;
  }

  @Override
  public List<RecipientListMapping> loadMappingsByDeploymentId(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException
  { 
    SimpleSelectQuery query = new SimpleSelectQuery(RecipientListMappingDbMap.MAP, RECIPIENT_LIST_MAPPING_ALIAS);
    query.addWhere("deploymentId", deploymentId);
    List<RecipientListMapping> lists = super.loadList(query, con);
    return lists;    
  }

  @Override
  public List<RecipientListMapping> loadNonAffiliationMappingsByDeploymentId(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(RecipientListMappingDbMap.MAP, RECIPIENT_LIST_MAPPING_ALIAS);
    // Joins materialized_list, read through the map from MaterializedListMappingFactory, on its id
    // equal to the mapping's recipientListId.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, MaterializedListMappingFactory.getMap(), MATERIALIZED_LIST_ALIAS, "id", "recipientListId", false);
    
    Criteria crit = query.getCriteria();
    CriterionBuilder builder = crit.createBuilder(MATERIALIZED_LIST_ALIAS);
    crit.add(builder.isNotNull("parentListDefinitionId"));
    
    builder = crit.createBuilder(RECIPIENT_LIST_MAPPING_ALIAS);
    crit.add(builder.equal("deploymentId", deploymentId));
    
    // QueryLoader returns a list of lists here; only the first inner list is returned, and null or
    // no results give the shared EMPTY_LIST instance.
    List<List<RecipientListMapping>> results = new QueryLoader<List<RecipientListMapping>>().loadList(this, query, con);
    if(results != null && results.size() > 0)
    {
      return results.get(0);
    }
    else
    {
      return EMPTY_LIST;
    }
  }
}
