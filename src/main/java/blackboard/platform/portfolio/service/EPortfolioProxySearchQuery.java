/*
 * Finds EPortfolioTemplate rows that have a deployment in a work context other than a reference
 * one. The templates are selected either by a given template's instrument key or by their owning
 * work context. Each constructor validates its input and sets exactly one of the inner query's two
 * fields, and prepareStatement picks its WHERE clause and bindings by which one is set. Templates
 * are joined through the template-deployment table to deployments, and processRow unmarshalls each
 * row with a map unmarshaller made on the first row.
 */
package blackboard.platform.portfolio.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.deployment.service.impl.DeploymentMappingFactory;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.service.impl.EPortfolioTemplateDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This query searches templates sharing the given template's instrument key
 * (or owned by the given work context) that are deployed to another work context.
 *
 */
public class EPortfolioProxySearchQuery
{
  public static final String TEMPLATE_ALIAS = "t";
  public static final String TEMPLATE_DEPLOYMENT_ALIAS = "a";
  public static final String DEPLOYMENT_ALIAS = "d";

  private final SearchQuery _query;

  public EPortfolioProxySearchQuery(EPortfolioTemplate template)
  {
    _query = new SearchQuery(template);
  }

  public EPortfolioProxySearchQuery(Id workContextId)
  {
    _query = new SearchQuery(workContextId);
  }

  public SelectQuery getQuery()
  {
    return _query;
  }

  private class SearchQuery extends UnmarshallSelectQuery
  {
    private EPortfolioTemplate _template;
    private Id _workContextId;

    public SearchQuery(EPortfolioTemplate template)
    {
      // Rejects a null template or one whose id is not set, so a template reaching
      // prepareStatement always has a set id.
      if (template == null || !template.getId().isSet())
      {
        throw new IllegalArgumentException();
      }
      _template = template;
    }

    public SearchQuery(Id workContextId)
    {
      // Same check for the work-context form; after construction exactly one of _template and
      // _workContextId is non-null.
      if (workContextId == null || !workContextId.isSet())
      {
        throw new IllegalArgumentException();
      }
      _workContextId = workContextId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sb = new StringBuilder();
      // No DISTINCT is used, so a template deployed to several other work contexts comes back once
      // per such deployment.
      sb.append("SELECT ");
      String templateColumns = EPortfolioTemplateDbMap.MAP.getSelectColumnListSql(TEMPLATE_ALIAS);
      sb.append(templateColumns);
      sb.append(" FROM ");
      sb.append(EPortfolioTemplateDbMap.MAP.getTableName(TEMPLATE_ALIAS));
      sb.append(" INNER JOIN ");
      sb.append(EPortfolioTemplateDeploymentDbMap.MAP.getTableName(TEMPLATE_DEPLOYMENT_ALIAS));
      sb.append(" ON t.pk1 = a.prtfl_tmplt_pk1 ");
      sb.append(" INNER JOIN ");
      sb.append(DeploymentMappingFactory.getPersisterMap().getTableName(DEPLOYMENT_ALIAS));
      sb.append(" ON a.deployment_pk1 = d.pk1 ");
      // This exclusion sits in the join condition and is therefore the first placeholder, ahead of
      // the one in the WHERE clause.
      sb.append(" AND d.work_ctx_pk1 != ? ");

      if (_template != null)
      {
        sb.append("WHERE t.instrument_key = ? ");
      }
      else
      {
        sb.append("WHERE t.work_ctx_pk1 = ? ");
      }

      int bindIndex = 0;
      PreparedStatement stmt = con.prepareStatement(sb.toString());

      // Template form: exclude deployments in the template's own work context and match its
      // instrument key. Work-context form: the same id is bound twice, excluding deployments to
      // that context and selecting templates it owns.
      if (_template != null)
      {
        Bb5Util.setId(stmt, ++bindIndex, _template.getWorkContextId());
        DbUtil.setString(stmt, ++bindIndex, _template.getInstrumentKey());
      }
      else
      {
        Bb5Util.setId(stmt, ++bindIndex, _workContextId);
        Bb5Util.setId(stmt, ++bindIndex, _workContextId);
      }
      return stmt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // The unmarshaller is created and initialized against the result set on the first row only,
      // then reused for later rows.
      if (_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }

      EPortfolioTemplate ePortfolio = new EPortfolioTemplate();
      ePortfolio = (EPortfolioTemplate) _um.unmarshall();
      addResult(ePortfolio);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(EPortfolioTemplateDbMap.MAP, TEMPLATE_ALIAS);
    }
  }
}
