package blackboard.platform.evidencearea.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EvidenceAreaPickerSearch
{
  private final SearchQuery _query;

  /**
   *
   * @return The select query
   */
  public SelectQuery getQuery()
  {
    return _query;
  }

  /**
   * The user id is required; an unset or null id throws IllegalArgumentException at construction
   * rather than at query time.
   */
  public EvidenceAreaPickerSearch(Id userId)
  {
    _query = new SearchQuery(userId);
  }

  /**
   * Method to add a criteria with the supplied operator, data and field
   *
   * @param field The Search field
   * @param operator The operator, meaning depends on the field
   * @param value The data, type depends on the field
   */
  public void addCriteria(EASearchField field, SearchOperator operator, Object value)
  {
    Criteria c = _query.getCriteria();
    // Criteria are built against alias "e", which must match the EVIDENCE_AREA alias registered in
    // SearchQuery.
    SearchUtil.addCriteria(c, c.createBuilder("e"), field.getSearchFieldDefinition(), operator, value);
  }

  /**
   * The search fields for this search.
   */
  public static enum EASearchField
  {
    /**
     * The field names must be columns mapped by EvidenceAreaDbMap, since criteria are resolved
     * through the map registered for alias "e".
     */
    TITLE(new SearchUtil.SearchFieldDefinition("title", SearchUtil.SearchFieldDefinition.DataType.STRING)),
    DESCRIPTION(new SearchUtil.SearchFieldDefinition("description", SearchUtil.SearchFieldDefinition.DataType.STRING));

    private SearchUtil.SearchFieldDefinition _searchFieldDefinition;

    private EASearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }

    /**
     * getSearchFieldDefinition
     * @return FieldDefinition
     */
    public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
  }

  /**
   * This class is the SelectQuery used to do the actual search.
   */
  private class SearchQuery extends UnmarshallSelectQuery
  {
    /** Keyword for the query alias used for the evidnc table */
    public static final String EVIDENCE_AREA = "e";

    private Id _userId;

    /**
     * Constructs this query with the specified parameters.
     *
     * @param userId The key of the user to restrict results to
     */
    public SearchQuery(Id userId)
    {
      if(userId == null || !userId.isSet())
      {
        throw new IllegalArgumentException();
      }

      _userId = userId;
      // Registering the map under "e" lets criteria added through addCriteria resolve field names
      // to columns of this table.
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      qc.registerMap(EVIDENCE_AREA, EvidenceAreaDbMap.MAP);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Statement prepareStatement(Connection con)
      throws SQLException
    {
      StringBuilder sb = new StringBuilder();

      sb.append("SELECT ");
      // LIST_VIEW_MAP drives both the selected columns and the unmarshaller, so the two must stay
      // the same map or the row reads fail.
      String eaColumns = EvidenceAreaDbMap.LIST_VIEW_MAP.getSelectColumnListSql(EVIDENCE_AREA);
      sb.append(eaColumns);

      sb.append(" FROM ");
      sb.append(EvidenceAreaDbMap.LIST_VIEW_MAP.getTableName(EVIDENCE_AREA));
      sb.append(" WHERE ");

      // restrict the search to a specific user
      sb.append(" e.users_pk1 = ? ");
      // Keeps top-level areas and copies that were submitted; unsubmitted copies, which have a
      // parent, are left out.
      sb.append(" AND (e.parent_pk1 IS NULL ");
      sb.append(" OR (e.parent_pk1 IS NOT NULL ");
      sb.append(" AND e.submission_ind = 'Y' )) ");

      //add criteria
      if (getQuerySupport().containsCriteria())
      {
        // Criteria SQL follows the fixed user filter, so its placeholders come after the single
        // users_pk1 bind.
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }

      // prepare the query
      int bindIndex = 0;
      PreparedStatement stmt = con.prepareStatement(sb.toString());
      bindIndex++;
      Bb5Util.setId(stmt, bindIndex, _userId);

      if (getQuerySupport().containsCriteria())
      {
        // The user id takes index 1, so criteria binding starts at 2; adding a placeholder before
        // this point needs a matching shift.
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }

      return stmt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processRow(ResultSet rst)
      throws SQLException, PersistenceException
    {
      // The unmarshaller is built on the first row and kept for the rest, as column positions do
      // not change within one result set.
      if (_um == null)
      {
        _um = createUnmarshaller();
        // Initialize the unmarshaller.
        _um.init(getContainer(), rst);
      }

      /*
       * creating a view object for each new result row
       * This way when the result object gets set, it can store a local current object and can't be overwritten
       * by a new row.
       */
      EvidenceAreaView eaView = new EvidenceAreaView();
      eaView.setEvidenceArea((EvidenceArea) _um.unmarshall());

      addResult(eaView);
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(EvidenceAreaDbMap.LIST_VIEW_MAP, EVIDENCE_AREA);
    }
  }
}
