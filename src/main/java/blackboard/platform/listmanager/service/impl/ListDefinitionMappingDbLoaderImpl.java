/*
 * Loads deployment-to-list-definition mappings from the deployment_list_def table, either all rows
 * for one deployment or as a yes/no check for a list. The check runs a hand-written count query
 * joining deployment and keeps only whether that count was positive. Both paths use the map from
 * ListDefinitionMappingDbMapFactory, whose property names the where clauses must match.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.ListDefinitionMapping;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * ListDefinitionMappingDbLoader implementation
 */
public class ListDefinitionMappingDbLoaderImpl extends DefaultIdentifiableDbLoader<ListDefinitionMapping>
    implements ListDefinitionMappingDbLoader
{
  /**
   * constructor method
   */
  public ListDefinitionMappingDbLoaderImpl()
  {
    super(ListDefinitionMappingDbMapFactory.getMap());
  }

  /** 
   * {@inheritDoc}
   */
  public List<ListDefinitionMapping> loadByDeploymentId(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Filters by the mapped deploymentId property; every matching row is returned, and the list is
    // empty when there are none.
    SimpleSelectQuery query = new SimpleSelectQuery(ListDefinitionMappingDbMapFactory.getMap(), "ldm");
    query.addWhere("deploymentId", deploymentId);
    return super.loadList(query, con);
  }

  /**
   * {@inheritDoc}
   */
  public List<ListDefinitionMapping> loadByDeploymentId(Id deploymentId) throws KeyNotFoundException, PersistenceException
  {
    // Passes a null connection, leaving the choice of connection to loadList.
    return loadByDeploymentId(deploymentId, null);
  }

  /**
   * {@inheritDoc}
   */
  public boolean hasUnstartedDeployments(Id listDefinitionId) throws PersistenceException
  {
    // The query object holds its own result; it is read only after runDbQuery has run it, here
    // with a null connection.
    UnstartedDeploymentsQuery unstartedDeploymentsQuery = new UnstartedDeploymentsQuery(listDefinitionId);
    _pm.runDbQuery(unstartedDeploymentsQuery, null);
    return unstartedDeploymentsQuery.hasUnstartedDeployments();
  }

  /**
   * Counts the mapping rows for one list whose joined deployment has status 'CR'.
   */
  private static class UnstartedDeploymentsQuery extends SelectQuery
  {
    // @formatter:off
    private static final String SQL =
        "SELECT count(*) count " +
        "FROM deployment_list_def dld " +
             "INNER JOIN deployment d ON dld.deployment_pk1 = d.pk1 " +
        "WHERE (dld.list_definition_pk1 = ?) " +
        "AND (d.status = 'CR')";
    // @formatter:on
    private Id _listDefId;
    /**
     * Starts false and stays false if no row is processed.
     */
    private boolean _hasUnstartedDeployments;

    private UnstartedDeploymentsQuery(Id listDefId)
    {
      _listDefId = listDefId;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(SQL);
      // Binds the list definition id to the single placeholder.
      Bb5Util.setId(stmt, 1, _listDefId);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      int count = rst.getInt("count");
      // Any positive count sets the flag, so 1 and 5 give the same result, and 0 gives false.
      if (count > 0)
      {
        _hasUnstartedDeployments = true;
      }
      else
      {
        _hasUnstartedDeployments = false;
      }
    }

    protected boolean hasUnstartedDeployments()
    {
      return _hasUnstartedDeployments;
    }

  }

}
