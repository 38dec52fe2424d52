package blackboard.platform.gradebook2.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads gradebook grade records. get() returns a new instance on each call; the only state shared
 * between instances is the static comment-free map.
 */
public final class GradeDAO extends SimpleDAO<GradeWithAttemptScore>
{

    /** All GradeBook grades object map without any comments.*/
    private static DbObjectMap ALL_GRADEBOOK_GRADES_WITHOUT_COMMENTS;


    public GradeDAO()
    {
        super(GradeWithAttemptScore.class, "Grade");
    }

    public static GradeDAO get()
    {
        return new GradeDAO();
    }

    /**
     * Build or retrieve DAOSupport with dbObjectMap without any comments for All GradeBook
     *
     * @return DAOSupport<GradeWithAttemptScore>  daoSupportWithOUTComments without any comments
     */
    private DAOSupport<GradeWithAttemptScore> getGradeBookGradesWithOUTComments()
    {
        // build the shared map if it was not created yet
        if (ALL_GRADEBOOK_GRADES_WITHOUT_COMMENTS == null)
        {
            // now remove comments and flags
            DbObjectMap map = (DbObjectMap) getDAOSupport().getMap().clone();

            // With these four mappings gone, the comment and feedback fields are left unset on
            // grades loaded through this map.
            map.removeMapping("instructorComments");
            map.removeMapping("studentFeedbackComment");
            map.removeMapping("attemptFeedback");
            map.removeMapping("attemptFeedbackPublic");

            ALL_GRADEBOOK_GRADES_WITHOUT_COMMENTS = map;
        }
        return new DAOSupport<GradeWithAttemptScore>(ALL_GRADEBOOK_GRADES_WITHOUT_COMMENTS);
    }

    public List<GradeWithAttemptScore> getAllGradesByGrabableItem(Id gradableItemId) throws PersistenceRuntimeException
    {
        final SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
        Criteria crit = q.getCriteria();
        CriterionBuilder activityBuilder = crit.createBuilder();
        crit.add(activityBuilder.equal("gradableItemId", gradableItemId));
        return getDAOSupport().loadList(q);
    }

    /**
     * When queried against a grade book item it return the list of all grades in the item
     *
     * @param gradableItemId
     * @param showComments enable/disable grade comments
     *
     * @return list of grades for book item
     */
    public List<GradeWithAttemptScore> getGradeBookGradesForItem(Id gradableItemId, boolean showComments)  throws PersistenceRuntimeException
    {
        // Version 0 disables the version filter, so every grade of the item is returned.
        return this.getGradeBookGradesForItem(gradableItemId, showComments, 0);
    }

    public List<GradeWithAttemptScore> getGradeBookGradesForItem(Id gradableItemId, boolean showComments, long version)  throws PersistenceRuntimeException
    {
        DbObjectMap map = null;

        if (! showComments)
        {
            // all associated persistent fields not required
            DAOSupport<GradeWithAttemptScore> daoSupportWithOUTComments = getGradeBookGradesWithOUTComments();
            map = daoSupportWithOUTComments.getMap();
        }
        else
        {
            map = getDAOSupport().getMap();
        }

        final SimpleSelectQuery q = new SimpleSelectQuery(map);
        Criteria crit = q.getCriteria();
        CriterionBuilder activityBuilder = crit.createBuilder();
        crit.add(activityBuilder.equal("gradableItemId", gradableItemId));
        // only grades changed after the given version
        if (version > 0)
        {
            // Strictly greater: passing version 42 returns only grades whose version is 43 or
            // higher.
            crit.add(activityBuilder.greaterThan("version", version));
        }

        // return the queried dao support
        return getDAOSupport().loadList(q);
    }

    /**
     * When queried against a grade book it return the list of all grades in the book
     *
     * @param bookId
     * @return list of grades for book
     */
    public List<GradeWithAttemptScore> getAllGradesForGradeBook(Id bookId, long version)  throws PersistenceRuntimeException
    {
        // Version 0 loads every grade of the book across all grading periods. Any other value
        // loads only changed grades, without comments.
        if (version == 0)
        {
            return this.getAllGradesForGradeBook(bookId, (Id)null);
        }
        else
        {
            // Load delta
            String queryName = "gradebook2/gradebook/gradebook.get_modified_grades_mssql";
            // Every database other than Oracle uses the mssql variant of the query.
            if (BbDatabase.getDefaultInstance().isOracle())
            {
                queryName = "gradebook2/gradebook/gradebook.get_modified_grades_oracle";
            }
            ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(queryName);
            // The book id is bound as the query's course_id parameter.
            query.setValue("course_id", bookId);
            query.setValue("version", version);
            query.addMap(getGradeBookGradesWithOUTComments().getMap());
            try
            {
                query.run();
            }
            catch (PersistenceException e)
            {
                // The checked exception is rethrown unchecked, so callers only see
                // PersistenceRuntimeException.
                throw new PersistenceRuntimeException(e);
            }

            QueryLoader<GradeWithAttemptScore> loader = new QueryLoader<GradeWithAttemptScore>();
            return loader.getResults(query);
        }
    }

    /**
     * This method gets the list of grades for all grade book items and grading periods for a given grade book.
     *
     * @param bookId The id of the grade book for which all grades should be loaded. Cannot be {@code null}.
     * @param gradingPeriodId The id of the grading period for which all grades should be loaded. If {@code null} all
     *            grades for the whole grade book are loaded.
     * @return The list of all grades of the grade book for the specified grading period. Never {@code null}, but may be
     *         empty.
     */
    public List<GradeWithAttemptScore> getAllGradesForGradeBook(Id bookId, Id gradingPeriodId) throws PersistenceRuntimeException
    {
        return getAllGradesForGradeBook(bookId, gradingPeriodId, false);
    }

    public List<GradeWithAttemptScore> getGradesForCalculatedGradesRefresh(Id bookId) throws PersistenceRuntimeException
    {
        // Sets the onlyIfNeedsCalcGradeUpdate switch of the query and always covers all grading
        // periods.
        return getAllGradesForGradeBook(bookId, null, true);
    }

    public List<GradeWithAttemptScore> getAllGradesForGradeBook(final Id bookId, final Id gradingPeriodId,
      boolean forComputedGradeRefresh) throws PersistenceRuntimeException
    {
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.get_all_grades");

        // Set up query parameters.
        query.setValue("course_id", bookId);

        // A null or invalid grading period id means grades from all grading periods are loaded.
        if (Id.isValid(gradingPeriodId))
        {
            query.setVariable("with_grading_period", true);
            query.setValue("grading_period_id", gradingPeriodId);
        }
        else
        {
            query.setVariable("with_grading_period", false);
        }

        query.setVariable("onlyIfNeedsCalcGradeUpdate", forComputedGradeRefresh);

        // Set up result handler.
        final List<GradeWithAttemptScore> listOfGrades = new ArrayList<GradeWithAttemptScore>(100);
        query.setResultHandler(new ResultHandler() {
            @Override
            public List<Object> processResults(SelectQuery query, ResultSet rst)
            {
                // Columns are read by position 1 to 17, so the order must match the select list of
                // the get_all_grades query.
                JdbcQueryHelper getAllGrades = new JdbcQueryHelper(rst);
                while (getAllGrades.next())
                {
                    GradeWithAttemptScore grade = new GradeWithAttemptScore();
                    // The book id is not read from the result set; it is copied from the argument
                    // onto every grade.
                    grade.setBookPk1(bookId);
                    grade.setId(getAllGrades.getId(1, GradeWithAttemptScore.DATA_TYPE));
                    grade.setGradableItemId(getAllGrades.getId(2, GradableItem.DATA_TYPE));
                    grade.setGradingPeriod(getAllGrades.getId(3, GradingPeriod.DATA_TYPE));
                    grade.setCourseUserId(getAllGrades.getId(4, CourseUserInformation.DATA_TYPE));
                    grade.setAttemptId(getAllGrades.getId(5, AttemptDetail.DATA_TYPE));
                    grade.setStatus(getAllGrades.getString(6));
                    grade.setAttemptScore(getAllGrades.getDouble(7));
                    grade.setAttemptGrade(getAllGrades.getString(8));
                    grade.setLastAttemptDate(getAllGrades.getCalendar(9));
                    grade.setManualScore(getAllGrades.getDouble(10));
                    grade.setManualGrade(getAllGrades.getString(11));
                    grade.setOverrideDate(getAllGrades.getCalendar(12));
                    grade.setExempt(getAllGrades.getYesNo(13));
                    grade.setExcluded(getAllGrades.getYesNo(14));
                    grade.setHasExemptAttempt(getAllGrades.getYesNo(15));
                    grade.setAttemptCardinality(getAllGrades.getString(16));
                    grade.setVersion(getAllGrades.getRowVersion(17));

                    listOfGrades.add(grade);
                }

                // An empty list is returned because the grades are handed back through
                // listOfGrades, not through the query's own results.
                return Collections.emptyList();
            }
        });

        // Ensure the results are loaded.
        try
        {
            query.run();
        }
        catch (PersistenceException e)
        {
            // Wrapped in a plain RuntimeException, not PersistenceRuntimeException as the other
            // methods here do.
            throw new RuntimeException(e);
        }

        return listOfGrades;
    }

    /**
     * This method gets the attempt status of the grades in the given course.
     *
     * @param courseId The id of the course whose grades should be checked.
     * @param version If greater than 0, only grades changed after this version are checked.
     * @return Returns A map with the grade ids as keys and their attempt status as value.
     */
    public Map<Id, AttemptStatus> getAttemptStatus(Id courseId, long version) throws PersistenceRuntimeException
    {
        return this.getAttemptStatus(courseId, version, null, null);
    }

    public AttemptStatus getGradeAttemptStatus(Id itemId, Id studentId) throws PersistenceRuntimeException
    {
        // The item id takes precedence, so course_id is not bound. With version 0 and a valid
        // student, the statuses of that student's grade on the item are returned.
        Map<Id, AttemptStatus> statuses = this.getAttemptStatus(null, 0, studentId, itemId);
        if (statuses.isEmpty())
        {
            return null;
        }

        // Only the first entry is returned. If rows for several grades come back, which one comes
        // first follows HashMap iteration order.
        return statuses.values().iterator().next();
    }

    public Map<Id, AttemptStatus> getAttemptStatus(Id courseId, Id studentId) throws PersistenceRuntimeException
    {
        return this.getAttemptStatus(courseId, 0, studentId, null);
    }

    private Map<Id, AttemptStatus> getAttemptStatus(Id courseId, long version, Id studentId, Id itemId) throws PersistenceRuntimeException
    {
        String queryKey = "gradebook2/gradebook/gradebook.get_attempt_status_by_course";
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(queryKey);
        // course_id is bound only when no valid item id is given.
        if (Id.isValid(itemId))
        {
            query.setVariable("forSingleItem", true);
            query.setValue("item_id", itemId);
        }
        else
        {
            query.setValue("course_id", courseId);
        }

        // A positive version takes precedence over the student. In delta mode the forSingleStudent
        // switch is never set and student_id is not bound.
        if (version > 0)
        {
            query.setValue("version", version);
            query.setVariable("delta", true);
        }
        else if (Id.isValid(studentId))
        {
            query.setVariable("delta", false);
            query.setVariable("forSingleStudent", true);
            query.setValue("student_id", studentId);
        }
        else
        {
            query.setVariable("delta", false);
            query.setVariable("forSingleStudent", false);
        }

        query.setResultHandler(new ResultHandler() {
            // The AttemptDetail mapping is used only to unmarshall the status column of each row.
            DbObjectMap _objectMap = AnnotationMappingFactory.getMap(AttemptDetail.class);

            @Override
            public List<Object> processResults(SelectQuery innerQuery, ResultSet rst) throws SQLException, PersistenceException
            {
                Map<Id, AttemptStatus> result = new HashMap<Id, AttemptStatus>();
                while (rst.next())
                {
                    AttemptStatus status = (AttemptStatus)(_objectMap.getMapping("status")).unmarshall(null,rst,"");
                    // A grade can appear in several rows, so statuses are merged per grade id.
                    Id gradeId = Id.generateId(GradeWithAttemptScore.DATA_TYPE, rst.getInt("pk1"));
                    AttemptStatus prevStatus = result.get(gradeId);
                    // once a grade needs grading, that status is kept
                    if (null != prevStatus && prevStatus.equals(AttemptStatus.NEEDS_GRADING))
                    {
                        continue;
                    }

                    result.put(gradeId, status);
                }

                List<Object> results = new ArrayList<Object>();
                // The map is returned as the single element of the list so QueryLoader can hand it
                // back.
                results.add(result);
                return results;
            }
        });

        try
        {
            query.run();
        }
        catch (Exception e)
        {
            throw new PersistenceRuntimeException(e);
        }

        QueryLoader<Map<Id, AttemptStatus>> loader = new QueryLoader<Map<Id, AttemptStatus>>();
        List<Map<Id, AttemptStatus>> results = loader.getResults(query);
        if (null == results || results.isEmpty())
        {
            // Returns null, not an empty map, when the loader yields nothing.
            return null;
        }

        return results.get(0);
    }

    public GradeWithAttemptScore getGrade(Id gradeableItemId, Id courseUserId) throws KeyNotFoundException
    {
        final SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
        Criteria crit = q.getCriteria();
        CriterionBuilder activityBuilder = crit.createBuilder();
        crit.add(activityBuilder.equal("gradableItemId", gradeableItemId));
        crit.add(activityBuilder.equal("courseUserId", courseUserId));
        // Declared to throw KeyNotFoundException when no grade matches the item and membership
        // pair.
        return getDAOSupport().load(q);
    }

    public Id getGradeId(Id courseUserId, Id itemId)
    {
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.get_grade_id");
        query.setResultHandler(new ResultHandler() {
            @Override
            public List<Object> processResults(SelectQuery innerQuery, ResultSet rst) throws SQLException
            {
                List<Object> results = new ArrayList<Object>();
                // Only the first row is used; any further rows are ignored.
                if (rst.next())
                {
                    results.add(rst.getInt(1));
                }
                return results;
            }
        });
        query.setValue("item_id", itemId);
        query.setValue("course_user_id", courseUserId);
        try
        {
            query.run();
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e);
        }
        QueryLoader<Integer> loader = new QueryLoader<Integer>();
        List<Integer> results = loader.getResults(query);
        // Returns null when the membership has no grade record for the item.
        if (results.isEmpty())
        {
            return null;
        }
        try
        {
            // The returned Id is typed with GradeDetail.DATA_TYPE.
            return Id.generateId(GradeDetail.DATA_TYPE, results.get(0));
        }
        catch (PersistenceException e)
        {
            throw new PersistenceRuntimeException(e);
        }
    }

    public List<GradeWithAttemptScore> getStudentGrades(Id studentId, boolean showComments)
    {
        final SimpleSelectQuery q;
        DbObjectMap map;

        if (! showComments)
        {
            // all associated persistent fields not required
            map = getGradeBookGradesWithOUTComments().getMap();
        }
        else
        {
            map = getDAOSupport().getMap();
        }

        q = new SimpleSelectQuery(map);

        Criteria crit = q.getCriteria();
        CriterionBuilder activityBuilder = crit.createBuilder();
        // studentId is matched against courseUserId, so it must be a course membership id.
        crit.add(activityBuilder.equal("courseUserId", studentId));
        return getDAOSupport().loadList(q);
    }

    public boolean hasAttemptInProgress(Id gradeId)
    {
        JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from attempt where gradebook_grade_pk1=? and status<>6 and status<>7");
        query.setId(1, gradeId);

        return query.getFirstInt(0) > 0;
    }

    public boolean hasGrades(Id gradableItemId) {
        // A grade counts when it has an attempt, an exempt attempt, a manual grade or exempt_ind
        // 'Y'.
        JdbcQueryHelper query = new JdbcQueryHelper("select count( 1 ) from gradebook_grade where gradebook_main_pk1 = ? and ( last_attempt_pk1 is not null or exempt_attempt_ind = 'Y' or manual_grade is not null or exempt_ind = 'Y' )");
        query.setId(1, gradableItemId);

        return query.getFirstInt(0) > 0;
    }

    /**
     * Checks the State of a given grade record.
     *
     * @param gradeId The Grade Id to check.
     * @return true if this grade is exempt; otherwise false.
     */
    public boolean isExempted(Id gradeId)
    {
        JdbcQueryHelper query = new JdbcQueryHelper("select exempt_ind from gradebook_grade where pk1 = ?");
        query.setId(1, gradeId);
        return query.getFirstYesNo(false);
    }

    /**
     * Checks if the course membership belongs to the course _and_ if the gradable item (not calculated, not deleted)
     * belongs to the course.
     * @param courseId
     * @param gradableItemId
     * @param courseMembershipId
     * @return true if the combination is valid
     */
    public boolean isValidCombination(Id courseId, Id gradableItemId, Id courseMembershipId)
    {
        // True only when the item is neither calculated nor deleted, belongs to the course, and
        // the membership is in that same course.
        JdbcQueryHelper query = new JdbcQueryHelper(" select gm.pk1 " +
         " from gradebook_main gm" +
         " where gm.pk1 = ? and calculated_ind = 'N' and deleted_ind= 'N'  and" +
         " gm.crsmain_pk1 = ? and" +
         " gm.crsmain_pk1 in" +
         " ( select crsmain_pk1 from course_users cu where cu.pk1=? )");

        // The bind order must follow the placeholders: item, then course, then membership.
        query.setId(1, gradableItemId);
        query.setId(2, courseId);
        query.setId(3, courseMembershipId);

        try
        {
            query.executeQuery();
            return query.next();
        }
        finally
        {
            // Closing in finally releases the statement even when next throws.
            query.close();
        }
    }

    /**
     * Counts the grade records of the item that have an attempt, a manual grade or an exemption indicator.
     *
     * @param itemId
     * @return the number of grade records
     */
    public int getCountOfGradeRecords(Id itemId){
        // Any non-null exempt_ind counts here, 'N' included, whereas hasGrades requires 'Y'.
        JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from gradebook_grade where gradebook_main_pk1=? " +
                        "and (last_attempt_pk1 is not null or manual_grade is not null or exempt_ind is not null)");
        query.setId(1,itemId);
        try
        {
            query.executeQuery();
            // A count query always returns exactly one row, so the result of next is not checked.
            query.next();
            return query.getInt(1);
        }
        finally
        {
            query.close();
        }
    }

}
