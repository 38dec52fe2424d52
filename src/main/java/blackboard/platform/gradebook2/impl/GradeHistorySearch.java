/*
 * Builds the SQL that loads gradebook history for one course, joining each log row to its
 * gradebook item. Rows are kept when they are logged after a given time, optionally narrowed to
 * one item, and are ordered by log date. Each result row is split into a GradeHistoryEntry and a
 * GradableItem, and the item's title and display title are copied onto the entry before it is
 * added to the results. The outer class only creates and configures the nested query, and only the
 * six-argument constructor turns paging on.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.BbObjectDef;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseSearch;
import blackboard.persist.impl.ChainedDbUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.PagedUnmarshallSelectQuery;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeHistoryEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class GradeHistorySearch extends BaseSearch
{
  private interface GradeBookMainDef extends BbObjectDef
  {
    public static final String TITLE = "title";
    public static final String DISPLAY_TITLE = "display_title";
  }

  public GradeHistorySearch(Id courseId, Id gradableItemId, Calendar since)
  {
    _query = new GradeHistorySearchQuery(courseId, gradableItemId, since);
  }

  public GradeHistorySearch(Id courseId, Id gradableItemId, Calendar since, boolean ascending, int currentPage, int resultsPerPage) {
    // Filters come from the three-argument constructor; only this path sets sort order and page
    // values and enables paging.
    this(courseId, gradableItemId, since);
    _query.setAscending(ascending);
    _query.setCurrentPage(currentPage);
    _query.setPageSize(resultsPerPage);
    _query.setUsePaging(true);
  }

  public SelectQuery getQuery()
  {
    return _query;
  }

  private static class GradeHistorySearchQuery extends PagedUnmarshallSelectQuery
  {
    private static final String GRADEHISTORY_TABLE_ALIAS = "lo";
    private static final String GRADEBOOK_MAIN_ALIAS = "it";

    private Id _courseId;
    private Id _gradableItemId;
    private Calendar _sinceDate;

    public GradeHistorySearchQuery(Id courseId, Id gradableItemId, Calendar sinceDate)
    {
      _courseId = courseId;
      _gradableItemId = gradableItemId;
      _sinceDate = sinceDate;
    }

    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // The unmarshaller is built on the first row because its init needs the live ResultSet;
      // later rows reuse it.
      if (_um == null) {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }
      // Each row holds the history entry followed by its gradebook item
      List result = (List)_um.unmarshall();

      // Index 0 is the history entry and index 1 the item, matching the order of the chained
      // unmarshallers in createUnmarshaller.
      GradeHistoryEntry lo = (GradeHistoryEntry)result.get(0);
      GradableItem it = (GradableItem)result.get(1);

      lo.setItemTitle(it.getTitle());
      lo.setItemDisplayTitle(it.getDisplayTitle());
      addResult(lo);
    }
    protected String generateFromClause() {
      // Produces " from gradebook_log lo inner join gradebook_main it on
      // (it.pk1=lo.gradebook_main_pk1) ", so log rows without a matching item are dropped.
      StringBuilder fromClause = new StringBuilder(" from gradebook_log ");
      fromClause.append(GRADEHISTORY_TABLE_ALIAS).append(" ");
      fromClause.append("inner join gradebook_main ");
      fromClause.append(GRADEBOOK_MAIN_ALIAS).append(" ");
      fromClause.append("on (");
      fromClause.append(GRADEBOOK_MAIN_ALIAS).append(".pk1");
      fromClause.append("=");
      fromClause.append(GRADEHISTORY_TABLE_ALIAS).append(".gradebook_main_pk1");
      fromClause.append(") ");

      return fromClause.toString();
    }

    protected String generateOrderByClause()
    {
      // Without ascending, the newest entries come first.
      return _ascending ? "order by lo.date_logged asc" : "order by lo.date_logged desc";
    }

    protected String generateSelectColumns()
    {
      // Column order must match createUnmarshaller: history columns under "lo", then the filtered
      // item columns under "it".
      return String.format("select %s, %s ", new Object[] { GRADE_HISTORY_MAP.getSelectColumnListSql("lo"), GRADE_ITEM_MAP.getSelectColumnListSql("it") });
    }

    protected String generateWhereClause()
    {
      // Bind values are added in the order their placeholders appear: course id, since date, then
      // the optional item id; a null since date throws NullPointerException at getTime.
      String whereClause = " where it.crsmain_pk1 = ? and lo.date_logged > ?";
      this._bindList.add(this._courseId);
      this._bindList.add(this._sinceDate.getTime());

      // When Id.isValid rejects the item id, the whole course's history is returned.
      if (Id.isValid(this._gradableItemId)) {
        this._bindList.add(this._gradableItemId);
        whereClause = whereClause + " and it.pk1 = ?";
      }

      return whereClause;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new ChainedDbUnmarshaller(GRADE_HISTORY_MAP.getUnmarshaller("lo"), GRADE_ITEM_MAP.getUnmarshaller("it"));
    }

    private static final DbObjectMap GRADE_HISTORY_MAP = AnnotationMappingFactory.getMap(GradeHistoryEntry.class);

    private static String[] FIELDS = { "title", "display_title" };
    /**
     * The item mapping is limited to the FIELDS columns, the only item values processRow copies
     * onto each entry.
     */
    private static final DbObjectMap GRADE_ITEM_MAP = new FilteredDbObjectMap(AnnotationMappingFactory.getMap(GradableItem.class), FIELDS);
  }
}
