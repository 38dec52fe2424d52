/*
 * Builds and runs a SQL search over top-level ePortfolio templates (rows whose parent_pk1 is null)
 * and turns each row into an EPortfolioTemplate. The user id is fixed when the inner SearchQuery
 * is constructed. Callers may add name or description conditions through addCriteria, then run the
 * query taken from getQuery(). prepareStatement assembles the SQL from the template map, an
 * optional work-context join and any criteria, and binds values in placeholder order. processRow
 * unmarshalls each row.
 */
package blackboard.platform.portfolio.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.service.impl.EPortfolioTemplateDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This query searches top-level ePortfolio templates.
 */
public class EPortfolioInstrumentSearchQuery
{
  /**
   * Alias the template map is registered under; prepareStatement also writes t literally in its
   * SQL, so the two must stay equal.
   */
  public static final String TEMPLATE_ALIAS = "t";
  public static final String WORK_CONTEXT_USER_ALIAS = "w";

  private final SearchQuery _query;

  public EPortfolioInstrumentSearchQuery(Id userId)
  {

    _query = new SearchQuery(userId);
  }

  public SelectQuery getQuery()
  {
    return _query;
  }

  /**
   * Adds one condition to the inner query's criteria, which prepareStatement appends with AND and
   * binds after its own parameters. Any field other than DESCRIPTION maps to the name column,
   * because NAME is the starting value and only the DESCRIPTION branch changes it.
   */
  public void addCriteria(InstrumentManager.SearchField field, SearchOperator operation, String value)
  {
    SearchField localFieldName = SearchField.NAME;

    if (field.equals(InstrumentManager.SearchField.NAME))
    {
      localFieldName = SearchField.NAME;
    }
    else if (field.equals(InstrumentManager.SearchField.DESCRIPTION))
    {
      localFieldName = SearchField.DESCRIPTION;
    }

    SearchOperator localSearchOperator = operation;

    Criteria c = _query.getCriteria();

    SearchUtil.addCriteria(c, c.createBuilder(), localFieldName.getSearchFieldDefinition(), localSearchOperator, value);
  }

  public enum SearchField
  {
    NAME(new SearchUtil.SearchFieldDefinition("name", SearchUtil.SearchFieldDefinition.DataType.STRING)),
    DESCRIPTION(new SearchUtil.SearchFieldDefinition("description", SearchUtil.SearchFieldDefinition.DataType.STRING));

    private SearchUtil.SearchFieldDefinition _searchFieldDefinition;

    SearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }

    public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
  }

  private class SearchQuery extends UnmarshallSelectQuery
  {
    private Id _userId;

    public SearchQuery(Id userId)
    {
      _userId = userId;

      // Registering the map under t lets criteria added later through addCriteria resolve their
      // columns against the template table alias.
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      qc.registerMap(TEMPLATE_ALIAS, EPortfolioTemplateDbMap.MAP);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sb = new StringBuilder();
      // DISTINCT collapses duplicate template rows that the outer join can yield, such as a public
      // template matched through several work-context user rows.
      sb.append("SELECT DISTINCT ");
      String templateColumns = EPortfolioTemplateDbMap.MAP.getSelectColumnListSql(TEMPLATE_ALIAS);
      sb.append(templateColumns);
      sb.append(" FROM ");
      sb.append(EPortfolioTemplateDbMap.MAP.getTableName(TEMPLATE_ALIAS));

      // Without this entitlement, results are limited to templates whose work context lists the
      // user or whose public flag equals the bound value. With it, every top-level template that
      // has a work context qualifies.
      if (!EPortfolioTemplateManagerExFactory.getInstance().isSystemViewEntitled())
      //if not system view context
      {
        sb.append(" LEFT OUTER JOIN ");
        sb.append(" clp_work_ctx_user ");
        sb.append(WORK_CONTEXT_USER_ALIAS);
        sb.append(" ON t.work_ctx_pk1 = w.work_ctx_pk1 ");
        sb.append("WHERE (w.user_pk1 = ? ");
        sb.append("OR t.public_ind = ?) ");
        sb.append(" AND (t.parent_pk1 IS NULL ) ");
      }
      else
      {
        sb.append(" WHERE (t.parent_pk1 IS NULL AND t.work_ctx_pk1 IS NOT NULL ) ");
      }

      if (getQuerySupport().containsCriteria())
      {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }

      // Values are bound in placeholder order. Without entitlement and with one criterion, the
      // user id goes to 1, the flag to 2 and the criteria start at 3. With entitlement, the
      // criteria start at 1.
      int bindIndex = 0;
      PreparedStatement stmt = con.prepareStatement(sb.toString());

      // Must give the same answer as the check above, or the bound values would not line up with
      // the placeholders.
      if (!EPortfolioTemplateManagerExFactory.getInstance().isSystemViewEntitled())
      //if not system view context
      {
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        DbUtil.setChar(stmt, ++bindIndex, 'Y'); //get value of t.public_ind, indicating if template is public.
      }

      if (getQuerySupport().containsCriteria())
      {
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }
      return stmt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      if (_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }

      Instrument ePortfolio = new EPortfolioTemplate();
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
