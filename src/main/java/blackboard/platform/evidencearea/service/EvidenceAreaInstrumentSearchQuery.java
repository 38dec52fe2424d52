/*
 * Builds and runs a search over evidence area templates that returns only top-level templates,
 * those whose parent_pk1 is null, as EvidenceAreaTemplate results. The outer class wraps an inner
 * UnmarshallSelectQuery: callers create it with a user id, add conditions through addCriteria,
 * then run the object returned by getQuery. If the current user lacks system-view entitlement, the
 * SQL joins work-context membership and keeps only templates the user belongs to or that are
 * public. Otherwise every top-level template qualifies. Criteria SQL is appended after these fixed
 * conditions, so criteria parameters are bound after the user and public parameters.
 */
package blackboard.platform.evidencearea.service;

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
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.EvidenceAreaTemplateDef;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EvidenceAreaInstrumentSearchQuery
{
  /**
   * The SQL strings below and createUnmarshaller also write this alias literally as "t", so
   * changing only this constant would break the query.
   */
  public final static String TEMPLATE_ALIAS = "t";
  public final static String WORK_CONTEXT_USER_ALIAS = "w";

  private final SearchQuery _query;

  public enum SearchField
  {
    NAME(new SearchUtil.SearchFieldDefinition(EvidenceAreaTemplateDef.TITLE, SearchUtil.SearchFieldDefinition.DataType.STRING)),
    DESCRIPTION(new SearchUtil.SearchFieldDefinition(EvidenceAreaTemplateDef.DESCRIPTION, SearchUtil.SearchFieldDefinition.DataType.STRING)),
    INSTANT_EVAL_IND(new SearchUtil.SearchFieldDefinition(EvidenceAreaTemplateDef.INSTANT_EVAL_IND, SearchUtil.SearchFieldDefinition.DataType.STRING))
    ;
      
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

    public SearchQuery(final Id userId)
    {
      _userId = userId;
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      // Registers the template map under the alias so that criteria added later can generate SQL
      // against t's columns.
      qc.registerMap(TEMPLATE_ALIAS, EvidenceAreaTemplateDbMap.MAP);
    }

    @Override
    protected Statement prepareStatement(final Connection con) throws SQLException
    {
      StringBuilder buffer = new StringBuilder();
      // DISTINCT collapses duplicates, because the outer join gives a public template one row for
      // each work-context user row that matches it.
      buffer.append("SELECT DISTINCT ");

      //add template table columns
      final String templateColumns = EvidenceAreaTemplateDbMap.MAP.getSelectColumnListSql(TEMPLATE_ALIAS);

      buffer.append(templateColumns);
      buffer.append(" FROM ");
      buffer.append(EvidenceAreaTemplateDbMap.MAP.getTableName(TEMPLATE_ALIAS));

      // Without system-view entitlement, results are limited to the user's work contexts plus
      // public templates.
      if(!EvidenceAreaTemplateManagerExFactory.getInstance().isSystemViewEntitled())
      {
        buffer.append(" LEFT OUTER JOIN ");
        buffer.append(" clp_work_ctx_user ");
        buffer.append(WORK_CONTEXT_USER_ALIAS);
        buffer.append(" ON t.work_ctx_pk1 = w.work_ctx_pk1 ");

        // The parentheses keep the OR from absorbing the parent_pk1 condition that follows.
        buffer.append("WHERE (w.user_pk1 = ? ");
        buffer.append("OR t.public_ind = ?) ");
        buffer.append(" AND (t.parent_pk1 is null ) ");
      }
      else
      {
        buffer.append(" WHERE (t.parent_pk1 is null ) ");
      }

      //do criteria check
      if(getQuerySupport().containsCriteria())
      {
        // Criteria are always joined with AND, so they can only narrow the fixed conditions.
        buffer.append(" AND ");
        buffer.append(getQuerySupport().getCriteria().generateSql());
      }

      // JDBC indexes start at 1, and pos counts the parameters already bound.
      int pos = 0;

      PreparedStatement stmt = con.prepareStatement(buffer.toString());

      // This must give the same answer as the check above, or the bound values will not line up
      // with the placeholders.
      if(!EvidenceAreaTemplateManagerExFactory.getInstance().isSystemViewEntitled())
      {
        pos++;
        Bb5Util.setId(stmt, pos,_userId);
        pos++;
        DbUtil.setChar(stmt, pos, 'Y');
      }

      //bind criteria
      if (getQuerySupport().containsCriteria())
      {
        // Example: a user without entitlement leaves pos at 2, so criteria bind from index 3; an
        // entitled user starts criteria at index 1.
        getQuerySupport().bind(stmt, new BindIndex(++pos));
      }

      return stmt;
    }

    @Override
    protected void processRow(final ResultSet rst) throws SQLException, PersistenceException
    {
      // The unmarshaller is created on the first row because init needs the ResultSet, and it is
      // reused for the rows after that.
      if(_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }
      
      Instrument evidenceArea = new EvidenceAreaTemplate();
      evidenceArea = (EvidenceAreaTemplate)_um.unmarshall();

      addResult(evidenceArea);
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias must match the one used in the SELECT column list.
      return new DbBbObjectMapUnmarshaller(EvidenceAreaTemplateDbMap.MAP, "t");
    }
  }


  public EvidenceAreaInstrumentSearchQuery(final Id userId)
  {
    _query = new SearchQuery(userId);
  }

  public SelectQuery getQuery()
  {
    return _query;
  }

  public void addCriteria(InstrumentManager.SearchField field, SearchOperator operation, Object value)
  {
    // NAME is the default, so any field other than the three mapped here searches the title.
    SearchField localFieldName = SearchField.NAME;
    if (field.equals(InstrumentManager.SearchField.NAME)) {
      localFieldName = SearchField.NAME;
    } else if (field.equals(InstrumentManager.SearchField.DESCRIPTION)) {
      localFieldName = SearchField.DESCRIPTION;
    } else if (field.equals(InstrumentManager.SearchField.INSTANT_EVAL_IND)) {
      localFieldName = SearchField.INSTANT_EVAL_IND;
    }

    SearchOperator localSearchOperator = operation;

    Criteria c = _query.getCriteria();
    // Adds the condition to the inner query's criteria, which prepareStatement later appends and
    // binds after the fixed WHERE clause.
    SearchUtil.addCriteria(c, c.createBuilder(), localFieldName.getSearchFieldDefinition(), localSearchOperator, value);
  }
}
