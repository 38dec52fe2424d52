/*
 * Reads and writes gradebook columns (gradable items) stored in the gradebook_main table. Most
 * reads build criteria queries over the annotation mapping from getMap; deletes go through the
 * gradebook_main_rm stored procedure; one named external select finds the top position; narrow
 * column updates use hand-written SQL through JdbcQueryHelper, each closed in a finally block.
 * Soft deletion runs through the deleted flag: the live-item lookups filter it out, version-based
 * loads keep deleted rows so callers see removals, and removeSoftDeletedItems purges them for
 * good. The only shared state is static SQL text, so instances hold nothing between calls.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.RowVersion;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import lombok.SneakyThrows;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class GradableItemDAO extends SimpleDAO<GradableItem>
{
  /**
   * Passed as the second SimpleSelectQuery argument by the three position-ordered loaders; the
   * other queries are built without it.
   */
  private static String GRADEBOOK_MAIN = "gm";

  /**
   * Binds the generic DAO support to GradableItem and sets "GradableItem" as the permission target
   * on that support.
   */
  public GradableItemDAO()
  {
    super(GradableItem.class);
    getDAOSupport().setPermissionTarget("GradableItem");
  }

  /**
   * Builds a new DAO on every call; nothing is cached, which is cheap only because instances keep
   * no per-call state.
   */
  public static GradableItemDAO get()
  {
    return (new GradableItemDAO());
  }

  /**
   * The mapping derived from GradableItem's annotations; every criteria, delete and update query
   * in this class starts from it, so property names such as "courseId" must match that mapping.
   */
  public DbObjectMap getMap()
  {
    return AnnotationMappingFactory.getMap(GradableItem.class);
  }

  @Override
  @SneakyThrows
  public void deleteById(final Id itemId)
  {
    // Calls gradebook_main_rm with the item id as p1 and true as soft_delete; the procedure's own
    // logic decides what that flag does to the row.
    getDAOSupport().execute(new StoredProcedureQuery("gradebook_main_rm", new String[] { "p1", "soft_delete" }) {
      @Override
      protected void marshallParams(CallableStatement stmt) throws SQLException {
        Bb5Util.setId(stmt, 1, itemId);
        stmt.setBoolean(2, true);
      }
    });
  }

  /**
   * Removes the course's items by calling the same procedure with only the crsmain_pk1 parameter.
   */
  @SneakyThrows
  public void deleteByCourseId(final Id courseId)
  {
    // A null or unset id is rejected before the procedure runs; for a null id the exception
    // message is itself null.
    if (courseId == null || !courseId.isSet())
      throw new IllegalArgumentException(courseId == null ? null : courseId.toString());

    getDAOSupport().execute(new StoredProcedureQuery("gradebook_main_rm", new String[] { "crsmain_pk1" }) {
      @Override
      protected void marshallParams(CallableStatement stmt) throws SQLException {
        Bb5Util.setId(stmt, 1, courseId);
      }
    });
  }

  /**
   * Returns every item of the course whose deleted flag is not true, in no set order.
   */
  public List<GradableItem> getGradableItemByCourse(Id courseId)
  {
    if (courseId == null || !courseId.isSet())
    {
      throw new IllegalArgumentException("courseId=" + courseId);
    }
    SimpleSelectQuery q = new SimpleSelectQuery(this.getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    c.add(cb.equal("courseId", courseId));
    c.add(cb.notEqual("deleted", true));
    return this.getDAOSupport().loadList(q);
  }

  /**
   * With bookVersionNumber 0 or less this loads the live items; with a positive number, say 42, it
   * returns every item whose version is above 42, deleted ones included, so a caller holding an
   * older copy can apply both changes and removals. Both cases are ordered by position.
   */
  public List<GradableItem> loadCourseGradebook(Id courseId, long bookVersionNumber) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_MAIN);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("courseId", courseId));
    if (bookVersionNumber > 0)
      crit.add(activityBuilder.greaterThan("bookVersionNumber", new RowVersion(bookVersionNumber)));
    else
      crit.add(activityBuilder.equal("deleted", Boolean.FALSE));
    OrderBy ob = q.getOrderBy();
    ob.add(ob.ascending("position"));
    return getDAOSupport().loadList(q);
  }

  /**
   * Loads every item in the category by position; there is no deleted filter, so soft-deleted
   * items come back as well.
   */
  public List<GradableItem> loadCategoryItems(Id gradebookTypeId) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_MAIN);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("categoryId", gradebookTypeId));

    OrderBy ob = q.getOrderBy();
    ob.add(ob.ascending("position"));
    return getDAOSupport().loadList(q);
  }

  /**
   * Same version rule as loadCourseGradebook, restricted to one grading period.
   */
  public List<GradableItem> getGrdableItemByGradingPeriod(Id gradingPeriodId, long bookVersionNumber)
      throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_MAIN);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("gradingPeriodId", gradingPeriodId));
    if (bookVersionNumber > 0)
      crit.add(activityBuilder.greaterThan("bookVersionNumber", new RowVersion(bookVersionNumber)));
    else
      crit.add(activityBuilder.equal("deleted", Boolean.FALSE));
    // Should not include weighted total or total
    Criterion weightedGrade = activityBuilder.notEqual("calculatedInd",
        GradableItem.CalculationType.WEIGHTED_TOTAL);
    // Items of any other calculation type stay in the result; only these two types are dropped.
    Criterion totalGrade = activityBuilder.notEqual("calculatedInd", GradableItem.CalculationType.TOTAL);
    Criterion notIncludeGrade = activityBuilder.and(weightedGrade, totalGrade);
    // and() is given a single criterion here, which wraps the already combined pair of exclusions.
    crit.add(activityBuilder.and(notIncludeGrade));
    OrderBy ob = q.getOrderBy();
    ob.add(ob.ascending("position"));
    return getDAOSupport().loadList(q);
  }

  /**
   * Runs the named select gradebook.get_max_item_position for the course and returns its first
   * column as an int.
   */
  @SneakyThrows
  public int getMaxPosition(Id courseId)
  {
    final ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "gradebook2/gradebook/gradebook.get_max_item_position");
    // The handler keeps only the first row's first value; under JDBC, getInt returns 0 when that
    // value is SQL NULL.
    query.setResultHandler(new ResultHandler() {
      @Override
      public List<Object> processResults(SelectQuery selectQuery, ResultSet rst) throws SQLException
      {
        List<Object> results = new ArrayList<Object>();
        if (rst.next())
          results.add(Integer.valueOf(rst.getInt(1)));
        return results;
      }
    });
    query.setValue("course_id", courseId);
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      // Checked failures from run are rethrown unchecked so callers need no throws clause.
      throw new PersistenceRuntimeException(e);
    }
    List<?> results = query.getResults();
    // No row at all is reported as a NullPointerException carrying the course id rather than as a
    // default value.
    if (results.isEmpty())
      throw new NullPointerException("no book version for " + courseId);
    return ((Integer) results.get(0)).intValue();
  }

  /**
   * Parameter order is position, grading period, category, book visibility, all-terms visibility,
   * then the item's key.
   */
  private static String UPDATE_LAYOUT = "UPDATE gradebook_main SET position = ?, grading_term_pk1 = ?, gradebook_type_pk1 = ?, visible_in_book_ind=?, visible_in_all_terms_ind=?  WHERE pk1 = ?";

  /**
   * Writes all five layout fields in one statement, so every call overwrites each of them, not
   * just those that changed.
   */
  public void updateLayout(Id itemId, Id gradingPeriodId, int position, Id categoryId, boolean visibleInBook,
      boolean visibleInAllGradingPeriods)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_LAYOUT);
    try
    {
      query.setInt(1, position);
      // A null grading period or category is stored as SQL NULL, detaching the item from it.
      if (null == gradingPeriodId)
        query.setNull(2, Types.INTEGER);
      else
        query.setId(2, gradingPeriodId);
      if (null == categoryId)
        query.setNull(3, Types.INTEGER);
      else
        query.setId(3, categoryId);
      // Boolean columns are stored as the strings "Y" and "N".
      query.setString(4, visibleInBook ? "Y" : "N");
      query.setString(5, visibleInAllGradingPeriods ? "Y" : "N");
      query.setId(6, itemId);
      query.executeUpdate();
    }
    finally
    {
      query.close();
    }
  }

  /**
   * Changes only visible_in_book_ind; the student visibility column visible_ind is set by
   * setColumnStudentVisibility.
   */
  private static String UPDATE_VISIBLE_IN_BOOK = "UPDATE gradebook_main SET visible_in_book_ind=? WHERE pk1 = ?";

  public void updateVisibleInBook(Id itemId, boolean visibleInBook)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_VISIBLE_IN_BOOK);
    try
    {
      query.setString(1, visibleInBook ? "Y" : "N");
      query.setId(2, itemId);
      query.executeUpdate();
    }
    finally
    {
      query.close();
    }
  }

  /**
   * The extra <> condition makes the update match nothing when the stored flag already equals the
   * new one.
   */
  private static String UPDATE_LIMITED_ATTENDANCE = "UPDATE gradebook_main SET limited_attendance_ind=? WHERE pk1 = ? AND limited_attendance_ind <> ?";

  /**
   * Sets the item's limited attendance flag; returns whether the stored value changed.
   */
  public boolean setLimitedAttendance(Id itemId, boolean limitedAttendance)
  {
    // Example: stored "Y" and limitedAttendance true means the row fails the <> test, zero rows
    // change and false comes back. Under SQL comparison rules a stored NULL also fails <>, so it
    // is left as is.
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_LIMITED_ATTENDANCE);
    try
    {
      query.setString(1, limitedAttendance ? "Y" : "N");
      query.setId(2, itemId);
      query.setString(3, limitedAttendance ? "Y" : "N");
      return query.executeUpdate() > 0;
    }
    finally
    {
      query.close();
    }
  }

  /**
   * Get maximum gradable item version for items that belong to course
   * @param courseId the course id
   * @return maximum RowVersion, or a zero RowVersion if no row is returned
   */
  public RowVersion getMaxItemVersion(Id courseId)
  {
    // The aggregate gives a course-wide high-water mark that a caller can later pass as
    // bookVersionNumber to loadCourseGradebook.
    JdbcQueryHelper max = new JdbcQueryHelper(
        "SELECT max(i.version) from gradebook_main i where i.crsmain_pk1 = ?");
    max.setId(1, courseId);
    try
    {
      max.executeQuery();
      if (max.next())
        return max.getRowVersion(1);
      else
        return new RowVersion(0L);
    }
    finally
    {
      max.close();
    }
  }

  private static String DELETE_CUSTOM_VIEW_ALIAS = "DELETE gb_custom_view_alias WHERE gradebook_main_pk1 = ?";

  private static String DELETE_FORMULA_ALIAS = "DELETE gradebook_formula_alias WHERE gradebook_main_pk1 = ?";

  /**
   * Deletes the custom-view and formula alias rows that reference the item, as a step before the
   * item itself goes.
   */
  public void preDeleteItem(Id id) throws PersistenceRuntimeException
  {
    JdbcQueryHelper query = new JdbcQueryHelper(DELETE_CUSTOM_VIEW_ALIAS);
    try
    {
      query.setId(1, id);
      query.executeUpdate();
      // The first helper is closed before the variable is reassigned, so the finally block only
      // has to close the second; if the first update throws, finally closes the first instead.
      query.close();
      query = new JdbcQueryHelper(DELETE_FORMULA_ALIAS);
      query.setId(1, id);
      query.executeUpdate();
    }
    finally
    {
      query.close();
    }
  }

  /**
   * call to update grade's version if the item's aggregation model changed
   * 
   */
  public void updateGradeVersionOnAggregationModelChange(GradableItem g)
  {
    // An item that was never saved has no stored row to compare against, so nothing is done.
    if (g.getId() == null || g.getId() == Id.UNSET_ID)
      return;
    // The self-assignment changes no data; it only touches the item's grade rows, and only when
    // the stored aggregation_model differs from the model in g. This must run before the new model
    // is saved, or the subquery finds no difference and touches nothing.
    JdbcQueryHelper update = new JdbcQueryHelper(
        "update gradebook_grade set manual_change_ind = manual_change_ind where gradebook_main_pk1 in ( select pk1 from gradebook_main where pk1=? and aggregation_model <> ?)");
    try
    {
      update.setId(1, g.getId());
      update.setString(2, g.getAggregationModel().getDbValue());
      update.executeUpdate();
    }
    finally
    {
      update.close();
    }
  }

  /**
   * call to delete soft deleted items 
   */
  public void removeSoftDeletedItems(Id courseId)
  {
    // Hard-deletes the course's rows whose deleted flag is true; live items are untouched.
    SimpleDeleteQuery query = new SimpleDeleteQuery(this.getMap());
    query.addWhere("courseId", courseId);
    query.addWhere("deleted", true);
    this.getDAOSupport().delete(query);
  }

  /**
   * Load gradable item by content id
   * @param contentId
   * @return gradable item for content id or null if not found
   * @throws PersistenceRuntimeException
   */
  public GradableItem loadByContentId(Id contentId) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    c.add(cb.equal("courseContentId", contentId));
    c.add(cb.notEqual("deleted", true));

    try
    {
      // load throws KeyNotFoundException when no row matches, which becomes a null result here.
      return (GradableItem) getDAOSupport().load(q);
    }
    catch (KeyNotFoundException ex)
    {
      return null;
    }
  }

  /**
   * Retrieve filtered list of gradable items
   * 
   * @param courseId
   * @param visibleToStudent whether these items are returned only if they are visible to students or not.
   * @param onlyWithDueDate some items may not have due date, use this attribute to retrieve only items with due dates.
   * @param onlyManualColumns whether retrieving only the manual columns or also the test columns
   * @return list of gradable items in a course satisfying the filter parameters
   */
  public List<GradableItem> getGradableItemByCourse(Id courseId, boolean visibleToStudent,
      boolean onlyWithDueDate, boolean onlyManualColumns)
  {
    if (courseId == null || !courseId.isSet())
    {
      throw new IllegalArgumentException("courseId=" + courseId);
    }

    // The visibility filter is an equality test: passing false returns only items hidden from
    // students, not all items.
    SimpleSelectQuery query = new SimpleSelectQuery(this.getMap());
    query.addWhere("courseId", courseId);
    query.addWhere("visibleToStudents", visibleToStudent);
    if (onlyWithDueDate)
    {
      // Names the column due_date directly, while the other filters use mapped property names.
      query.addNotNullWhere("due_date");
    }
    if (onlyManualColumns)
    {
      // Items with no course content link are the manually created columns.
      query.addNullWhere("courseContentId");
    }
    query.addWhere("deleted", false);

    return this.getDAOSupport().loadList(query);
  }

  /**
   * updates the LinkId for a gradebook item
   * 
   * @param itemId
   * @param linkId
   * @throws PersistenceRuntimeException 
   */
  public void updateLinkIdById(Id itemId, String linkId) throws PersistenceRuntimeException
  {
    // Sets linkId on the row whose id matches, whether or not that item is soft-deleted.
    GenericUpdateQuery query = new GenericUpdateQuery(this.getMap());

    query.set("linkId", linkId);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", itemId));

    //Update the LinkId field for the gradebook item
    this.getDAOSupport().execute(query);

  }

  /**
   * The live item of the course with this link reference (the id its tool keeps for it); null
   * when there is none.
   */
  public GradableItem getGradableItemByCourseIdAndLinkRefId(Id courseId, String linkRefId) throws PersistenceRuntimeException
  {
    // KeyNotFoundException from load is turned into null below, as in the other single-item
    // lookups.
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    c.add(cb.equal("courseId", courseId));
    c.add(cb.equal("linkId", linkRefId));
    c.add(cb.notEqual("deleted", true));
    try
    {
      return (GradableItem) getDAOSupport().load(q);
    }
    catch (KeyNotFoundException ex)
    {
      return null;
    }
  }

  /**
   * The live item of this assessment; null when there is none.
   */
  public GradableItem getGradableItemByAssessmentId(Id assessmentId) throws PersistenceRuntimeException
  {
    // Live means the deleted flag is not true; a soft-deleted item for the assessment is treated
    // as absent.
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    c.add(cb.equal("assessmentId", assessmentId));
    c.add(cb.notEqual("deleted", true));
    try
    {
      return (GradableItem) getDAOSupport().load(q);
    }
    catch (KeyNotFoundException ex)
    {
      return null;
    }
  }

  /**
   * The live items of the course whose scores come from a score provider.
   */
  public List<GradableItem> getGradableItemsWithScoreProvider(Id courseId)
  {
    // A non-null score_provider_handle marks the items whose scores are supplied by a score
    // provider.
    SimpleSelectQuery query = new SimpleSelectQuery(this.getMap());
    query.addWhere("courseId", courseId);
    query.addNotNullWhere("score_provider_handle");
    query.addWhere("deleted", false);
    return this.getDAOSupport().loadList(query);
  }

  /**
   * All live items of the course in position order, for calculating grades.
   */
  public List<GradableItem> loadCourseGradebookForCalculation(Id courseId) throws PersistenceRuntimeException
  {
    // Passing 0 selects the live-items branch of loadCourseGradebook, ordered by position.
    return loadCourseGradebook(courseId, 0L);
  }

  private static String UPDATE_VISIBLE_TO_STUDENTS = "UPDATE gradebook_main SET visible_ind=? WHERE pk1 = ?";

  /**
   * Writes visible_ind as "Y" or "N" for one item.
   */
  public void setColumnStudentVisibility(Id itemId, boolean visible)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_VISIBLE_TO_STUDENTS);
    try
    {
      query.setString(1, visible ? "Y" : "N");
      query.setId(2, itemId);
      query.executeUpdate();
    }
    finally
    {
      query.close();
    }
  }

  /**
   * The references a column keeps to the tool that owns it: link, score provider, content,
   * assessment and the tool's urls. Clearing them hands the column to the Grade Center.
   */
  private static String CLEAR_EXTERNAL_REFERENCES = "UPDATE gradebook_main SET linkrefid = NULL, score_provider_handle = NULL, "
      + "course_contents_pk1 = NULL, qti_asi_data_pk1 = NULL, ext_asmt_analysis_url = NULL, ext_atmpt_handler_url = NULL ";

  /**
   * The constant ends with a space so the WHERE clause can be appended directly; this overload
   * clears one item by key.
   */
  public void clearExternalReferences(Id itemId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(CLEAR_EXTERNAL_REFERENCES + "WHERE pk1 = ?");
    try
    {
      query.setId(1, itemId);
      query.executeUpdate();
    }
    finally
    {
      query.close();
    }
  }

  /**
   * Clears every item of the course carrying this link reference, so several rows may change,
   * soft-deleted ones included.
   */
  public void clearExternalReferences(Id courseId, String linkRefId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(CLEAR_EXTERNAL_REFERENCES + "WHERE crsmain_pk1 = ? AND linkrefid = ?");
    try
    {
      query.setId(1, courseId);
      query.setString(2, linkRefId);
      query.executeUpdate();
    }
    finally
    {
      query.close();
    }
  }
}
