/*
 * Loads materialized lists and the data around them. The two public finders build a
 * SimpleJoinQuery with criteria and hand it to the private load. Without counts, load reads plain
 * lists; with counts, it joins the member-count map and pairs each list with the count found in
 * the same result row. getNumberOfRecipients picks one of two SQL count queries. checkDependencies
 * runs a deployment count and then a response count, and stops at the first one it finds. load and
 * checkDependencies rethrow persistence errors as ListManagementException.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.MaterializedListMemberCount;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.listmanager.service.MaterializedListDbLoader;
import blackboard.platform.listmanager.service.MaterializedListManager;
import blackboard.platform.listmanager.service.MaterializedListSearch;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class MaterializedListDbLoaderImpl extends DefaultIdentifiableDbLoader<MaterializedList>
                                          implements MaterializedListDbLoader
{
  /**
   * Table alias for the materialized list map in join queries.
   */
  private static final String MATERIALIZED_LIST_ALIAS = "l";
  /**
   * Alias for the joined member-count map; it must differ from the list alias so that the column
   * names stay apart.
   */
  private static final String MEMBER_COUNT_ALIAS = "c";
  
  public MaterializedListDbLoaderImpl()
  {
    super(MaterializedListMappingFactory.getMap());
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.listmanager.service.MaterializedListDbLoader#loadByListDefinitionId(blackboard.persist.Id, blackboard.platform.listmanager.service.MaterializedListSearch, boolean, java.sql.Connection)
   */
  public List<MaterializedList> loadByListDefinitionId(Id id, MaterializedListSearch search,
                                                       boolean withRecipientCount, Connection conn)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(MaterializedListMappingFactory.getMap(), MATERIALIZED_LIST_ALIAS);
    Criteria crit = query.getCriteria();
    
    // A null search adds no text filter, so every list under the definition is returned.
    if (search != null)
    {
      SearchOperator op = search.getSearchOperator();
      String searchKey = search.getSearchKey().getDefString();
      
      Criterion searchCriterion = op.buildCriteria(crit, searchKey, search.getSearchString());
      crit.add(searchCriterion);
    }

    // The parent-definition filter is always added, so the results are limited to one list
    // definition.
    crit.add(crit.equal(MaterializedListDef.PARENT_LIST_DEFINITION_ID, id));
    
    return load(query, withRecipientCount, conn);
  }
  
  /**
   * 
   * {@inheritDoc}
   * @see blackboard.platform.listmanager.service.MaterializedListDbLoader#loadByName(blackboard.persist.Id, java.lang.String, boolean, java.sql.Connection)
   */
  public MaterializedList loadByName(Id listDefinitionId, String name, boolean withRecipientCount,
                                     Connection conn)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(MaterializedListMappingFactory.getMap(), MATERIALIZED_LIST_ALIAS);
    Criteria crit = query.getCriteria();

    crit.add(crit.equal(MaterializedListDef.PARENT_LIST_DEFINITION_ID, listDefinitionId));
    crit.add(crit.equal(MaterializedListDef.NAME, name));
    
    List<MaterializedList> list = load(query, withRecipientCount, conn);
    // Exactly one match is returned; two or more throw; none falls through and returns null.
    if (list.size() == 1)
    {
      return list.get(0);
    }
    else if (list.size() > 1)
    {
      throw new ListManagementException("More than one materialized list with name [" +
                                        name + "] exists for list definition [" +
                                        listDefinitionId + "]");
    }

    return null;
  }
  
  /**
   * Loads the materialized lists with the specified query, including recipient counts if required
   * 
   * @param query
   * @param withRecipientCount
   * @param conn
   * @return the loaded materialized lists
   */
  private List<MaterializedList> load(SimpleJoinQuery query, boolean withRecipientCount,
                                      Connection conn)
  {
    try
    {
      if (withRecipientCount)
      {
        // An inner join on the list's id against the count's materializedListId, so a list with no
        // row in the member-count map is left out of the result.
        query.addJoin(SimpleJoinQuery.JoinType.Inner, MaterializedListMemberCountDbMap.MAP, MEMBER_COUNT_ALIAS, 
                      "materializedListId", "id", true);
        
        QueryLoader<List<?>> loader = new QueryLoader<List<?>>();
        // Each result row is a list holding the objects mapped from that row, here a
        // MaterializedList and its MaterializedListMemberCount.
        List<List<?>> results = loader.loadList(this, query, conn);
        
        List<MaterializedList> retList = new ArrayList<MaterializedList>();
        MaterializedList thisML;
        for (List<?> row : results)
        {
          // Reset for each row so that a count is only applied to the list read from the same row.
          thisML = null;
          
          for (Object obj : row)
          {
            if (obj instanceof MaterializedList)
            {
              thisML = (MaterializedList) obj;
              retList.add(thisML);
            }
            else if (obj instanceof MaterializedListMemberCount)
            {
              MaterializedListMemberCount count = (MaterializedListMemberCount) obj;
              // Copies the count onto the list seen earlier in this row, so the list must come
              // before its count in the row.
              thisML.setNumberOfRecipients(count.getMemberCount());
            }
          }
        }
           
        return retList;
      }
      else
      {
        // Without the join, single-object mode makes each row yield just the MaterializedList,
        // which the inherited loadList returns.
        query.setSingleObject(true);
        return super.loadList(query, conn);
      }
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
  
   /* (non-Javadoc)
   * @see blackboard.platform.listmanager.service.MaterializedListDbLoader#getNumberOfRecipients(java.util.List, boolean, java.sql.Connection)
   */
  public List<MaterializedListMemberCount> getNumberOfRecipients(List<PkId> mLIdList, boolean withScrubbing, Connection con)
      throws PersistenceException
  {
    SimpleSelectQuery query;
    // With scrubbing, counts are computed live from the member tables. Without it, counts are read
    // from the precomputed count view.
    if(withScrubbing)
      query = new MaterializedListDbLoaderImpl.GetRecipientCountsQueryWithScrubbing(mLIdList);
    else
      query = new MaterializedListDbLoaderImpl.GetRecipientCountsQuery(mLIdList);
    
    QueryLoader<MaterializedListMemberCount> loader = new QueryLoader<MaterializedListMemberCount>();

    return loader.loadList(this, query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.listmanager.service.MaterializedListDbLoader#checkDependencies(blackboard.persist.Id, java.sql.Connection)
   */
  public MaterializedListManager.MLDependencyType checkDependencies(Id mLId, Connection con)
  { 
    try
    {
      //Check for existing Deployments 
      String mLIdStr = Integer.toString(((PkId)mLId).getPk1());
      MaterializedListDbLoaderImpl.CheckDeploymentsQuery deploymentsQuery = new MaterializedListDbLoaderImpl.CheckDeploymentsQuery(mLIdStr);
      // Executing the query drives processRow, which sets the deployment flag that is read next.
      _pm.runDbQuery(deploymentsQuery, con);
      // Deployments are checked first, so a list that has both deployments and responses reports
      // DEPLOYMENT.
      if(deploymentsQuery.hasDeployments())
      {
        return MaterializedListManager.MLDependencyType.DEPLOYMENT;
      }
      //Check for existing Responses 
      MaterializedListDbLoaderImpl.CheckResponsesQuery responsesQuery = new MaterializedListDbLoaderImpl.CheckResponsesQuery(mLIdStr);
      _pm.runDbQuery(responsesQuery, con);
      if(responsesQuery.hasResponses())
      {
        return MaterializedListManager.MLDependencyType.RESPONSE;
      }
      
    }
    catch(PersistenceException e)
    {
      throw new ListManagementException("Error checking Materialized List for Removability", e);
    }
    
    // Reached only when both counts are zero.
    return MaterializedListManager.MLDependencyType.NONE;
  }
  
  /**
   * Counts the deployment_mat_list rows that reference one list. The query yields a single row,
   * which processRow turns into a flag.
   */
  private static class CheckDeploymentsQuery extends SelectQuery
  {
    private String  _mLId;
    /**
     * Stays false if no row is processed.
     */
    private boolean _hasDeployments;
    private CheckDeploymentsQuery(String mLId)
    {
      _mLId = mLId;
    }
    
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = "select count(*) count from deployment_mat_list where materialized_list_pk1 = " + _mLId;
      PreparedStatement stmt = con.prepareStatement(sql);
      return stmt;
    }
    
    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // Reads the column by the alias "count" given in the SQL.
      int count = rst.getInt("count");
      if(count > 0) 
      {
        _hasDeployments = true;
      }
      else
      {
        _hasDeployments = false;
      }
    }
    
    protected boolean hasDeployments()
    {
      return _hasDeployments;
    }
  }

  /**
   * Same pattern as CheckDeploymentsQuery, counting deployment_response rows for the list.
   */
  private static class CheckResponsesQuery extends SelectQuery
  {
    String  _mLId;
    private boolean _hasResponses;
    private CheckResponsesQuery(String mLId)
    {
      _mLId = mLId;
    }
        
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = "select count(*) count from deployment_response where materialized_list_pk1 = " + _mLId;
      PreparedStatement stmt = con.prepareStatement(sql);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      int count = rst.getInt("count");
      if(count > 0) 
      {
        _hasResponses = true;
      }
      else
      {
        _hasResponses = false;
      }
    }
    
    protected boolean hasResponses()
    {
      return _hasResponses;
    }
  }
  
  /**
   * Reads stored counts from material_list_mem_count_vw. A list id with no row in the view
   * produces no result entry.
   */
  public static class GetRecipientCountsQuery extends SimpleSelectQuery
  {
    List<PkId> _mLIdList;
    
    public GetRecipientCountsQuery(List<PkId> mLIdList)
    {
      super(MaterializedListMemberCountDbMap.MAP);

      _mLIdList = mLIdList;
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT materialized_list_pk1, num_members");
      sql.append(" FROM material_list_mem_count_vw ");
      sql.append(" WHERE ");
      sql.append(" materialized_list_pk1 in (");

      // Writes a comma before every id except the first; for ids 3 and 7 the clause becomes "in
      // (3,7)".
      boolean first = true;
      for (PkId mLId : _mLIdList)
      {
        if (first)
        {
          first = false;
        }   
        else
        {
          sql.append(",");
        }
        
        sql.append(mLId.getPk1());
      }

      sql.append(")");

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      return stmt;
    }
  }
  
  /**
   * Counts members live. Only members whose person row has a user_pk1 are counted, and there is
   * one row per requested list.
   */
  public static class GetRecipientCountsQueryWithScrubbing extends SimpleSelectQuery
  {
    List<PkId> _mLIdList;
    
    public GetRecipientCountsQueryWithScrubbing(List<PkId> mLIdList)
    {
      super(MaterializedListMemberCountDbMap.MAP);

      _mLIdList = mLIdList;
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      StringBuffer idList = new StringBuffer();
      
      boolean first = true;
      for (PkId mLId : _mLIdList)
      {
        if (first)
        {
          first = false;
        }   
        else
        {
          idList.append(",");
        }
        
        idList.append(mLId.getPk1());
      }

      // count(p.pk1) ignores null person keys from the outer join. For example, 3 members, one of
      // whose persons has a null user_pk1, gives 2.
      sql.append(" select l.pk1 materialized_list_pk1, count(p.pk1) num_members ");
      sql.append("from materialized_list l ");
      // The left joins keep every list; the user_pk1 not-null filter sits in the join, so lists
      // with no matching members return a zero count.
      sql.append(" left outer join clp_ml_member m on l.pk1 = m.materialized_list_pk1");
      sql.append(" left outer join clp_person p on m.clp_person_pk1 = p.pk1 and p.user_pk1 is not null "); 
      sql.append(" where l.pk1 in (").append(idList).append(") ");
      // Grouping by list id yields one count row per requested list that exists in
      // materialized_list.
      sql.append(" group by l.pk1"); 
      
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      return stmt;
    }
  }
}
