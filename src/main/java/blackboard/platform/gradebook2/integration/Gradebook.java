/*
 * Holds one course's gradebook in memory: settings, gradable items, types, grading periods,
 * grading schemas, student info layouts, formulae and custom views, plus per-user data: grade
 * details grouped by gradable item id, attempts grouped by grade id, grade history and hidden
 * course user ids. An instance is built in one of two ways. The public constructor makes it empty,
 * and the add methods then fill it. getInstance loads every part for one course from its DAO in a
 * single call. Getters return the internal collections themselves, not copies. clearMemory drops
 * every reference and must be the last call made on an instance.
 */
package blackboard.platform.gradebook2.integration;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.gradebook2.GradebookCustomView;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.impl.CourseUserInformationDAO;
import blackboard.platform.gradebook2.impl.CumulativeGradingFormulaDAO;
import blackboard.platform.gradebook2.impl.FullAttempt;
import blackboard.platform.gradebook2.impl.FullAttemptDAO;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.GradeHistoryDAO;
import blackboard.platform.gradebook2.impl.GradebookCustomViewDAO;
import blackboard.platform.gradebook2.impl.GradebookSettingsDAO;
import blackboard.platform.gradebook2.impl.GradebookStudentInfoLayoutDAO;
import blackboard.platform.gradebook2.impl.GradebookTypeDAO;
import blackboard.platform.gradebook2.impl.GradingPeriodDAO;
import blackboard.platform.gradebook2.impl.GradingSchemaDAO;

import java.util.List;
import java.util.Map;

public class Gradebook {
    /**
     * Starts as UNSET_ID on both construction paths; getInstance rejects an unset id, but
     * setCourseId accepts any value, null included.
     */
    private Id _courseId = Id.UNSET_ID;
    private GradebookSettings _gradebookSettings = null;

    private List<GradableItem> _gradableItems;
    private List<GradebookType> _types;
    private List<GradingPeriod> _gradingPeriods;
    private List<GradingSchema> _gradingSchemas;
    /**
     * Keyed by gradable item id; each list keeps grade details in the order they were added.
     */
    private Map<Id, List<GradeDetail>> _gradeDetails;
    /**
     * Keyed by the grade id that addAttempt receives, not by gradable item id; each list keeps
     * attempts in the order added.
     */
    private Map<Id, List<FullAttempt>> _attemptDetails;

    private List<GradeHistoryEntry> _gradeHistoryEntries;

    private List<Id> _hiddenCourseUsers;

    private List<GradebookStudentInfoLayout> _studentInfoLayouts;
    private List<CumulativeGradingFormula> _formulae;
    private List<GradebookCustomView> _views;

    /**
     * Maps grade detail id to user id. The field initializer creates it on both construction
     * paths, but only addCourseUser fills it, so after getInstance it is still empty.
     */
    private Map<Id, Id> _courseUserMap = new java.util.HashMap<Id, Id>();

    /**
     * Passes true so every collection starts as an empty mutable ArrayList or HashMap, ready for
     * the add methods; settings stay null and the course id stays UNSET_ID.
     */
    public Gradebook() {
        this(true);
    }

    /**
     * Afterwards every getter returns null, getCourseUserId and every add method throw
     * NullPointerException, and even the course id is null rather than UNSET_ID.
     */
    public void clearMemory() {
        _attemptDetails = null;
        _courseId = null;
        _courseUserMap = null;
        _formulae = null;
        _gradableItems = null;
        _gradebookSettings = null;
        _gradeDetails = null;
        _gradeHistoryEntries = null;
        _gradingPeriods = null;
        _gradingSchemas = null;
        _hiddenCourseUsers = null;
        _studentInfoLayouts = null;
        _types = null;
        _views = null;
    }

    /**
     * With false the collection fields stay null, and getInstance assigns each of them itself;
     * with true each gets a fresh empty mutable collection.
     */
    private Gradebook(boolean initialize) {
        if (initialize) {
            _gradableItems = new java.util.ArrayList<GradableItem>();
            _types = new java.util.ArrayList<GradebookType>();
            _gradingPeriods = new java.util.ArrayList<GradingPeriod>();
            _gradingSchemas = new java.util.ArrayList<GradingSchema>();
            _gradeDetails = new java.util.HashMap<Id, List<GradeDetail>>();
            _attemptDetails = new java.util.HashMap<Id, List<FullAttempt>>();

            _gradeHistoryEntries = new java.util.ArrayList<GradeHistoryEntry>();
            _hiddenCourseUsers = new java.util.ArrayList<Id>();

            _studentInfoLayouts = new java.util.ArrayList<GradebookStudentInfoLayout>();
            _formulae = new java.util.ArrayList<CumulativeGradingFormula>();
            _views = new java.util.ArrayList<GradebookCustomView>();
        }
    }

    /**
     * Same as the three-argument form with includeGradeHistory set to true, so grade history is
     * loaded whenever user data is.
     */
    public static final Gradebook getInstance(Id courseId, boolean includeUserData) {
        return getInstance(courseId, includeUserData, true);
    }

    /**
     * Course-wide parts are always loaded; per-user parts are loaded only when includeUserData is
     * true, and history only when both flags are true.
     */
    public static final Gradebook getInstance(Id courseId, boolean includeUserData, boolean includeGradeHistory) {
        if (courseId == null || !courseId.isSet())
            throw new IllegalArgumentException("courseId");

        // Passing false skips allocating collections, since every collection field is assigned
        // below on both branches.
        Gradebook gb = new Gradebook(false);
        gb._courseId = courseId;

        gb._gradebookSettings = GradebookSettingsDAO.get().getSettingsForCourse(courseId);
        gb._gradableItems = GradableItemDAO.get().getGradableItemByCourse(gb._courseId);
        gb._types = GradebookTypeDAO.get().getGradebookTypeByCourse(gb._courseId);
        gb._gradingPeriods = GradingPeriodDAO.get().getGradingPeriodByCourse(gb._courseId);
        gb._gradingSchemas = GradingSchemaDAO.get().getGradingSchemaByCourse(gb._courseId);
        gb._studentInfoLayouts = GradebookStudentInfoLayoutDAO.get().getGradebookStudentInfoLayoutByCourse(
                gb._courseId);
        gb._formulae = CumulativeGradingFormulaDAO.get().loadByCourseId(gb._courseId);
        gb._views = GradebookCustomViewDAO.get().getCustomViews(gb._courseId, 0L);

        if (includeUserData) {
            List<GradeDetail> gradeList = GradeDetailDAO.get().getGradeDetailByCourse(gb._courseId);
            // A fresh HashMap is needed here because the private constructor left the field null.
            // addGradeDetail throws IllegalArgumentException for a grade whose item id is null or
            // unset, which aborts the whole load.
            gb._gradeDetails = new java.util.HashMap<Id, List<GradeDetail>>();
            // Grades g1 and g2 on item A and g3 on item B give the map {A: [g1, g2], B: [g3]}.
            gradeList.forEach(grade -> { gb.addGradeDetail(grade.getGradableItemId(), grade); });

            List<FullAttempt> attemptList = FullAttemptDAO.get().getFullAttemptByCourse(gb._courseId);
            gb._attemptDetails = new java.util.HashMap<Id, List<FullAttempt>>();
            // Groups attempts by getGradeId, so all attempts on one grade detail share a list; a
            // null or unset grade id makes addAttempt throw and ends the load.
            attemptList.forEach(attempt -> { gb.addAttempt(attempt.getGradeId(), attempt); });

            // When history is skipped the field gets a new empty list here, so it is never null.
            if (includeGradeHistory)
                gb._gradeHistoryEntries = GradeHistoryDAO.get().getGradeHistoryEntryByCourse(gb._courseId);
            else
                gb._gradeHistoryEntries = new java.util.ArrayList<GradeHistoryEntry>();

            // Assigned directly from the DAO; addHiddenCourseUser later appends to whatever list
            // the DAO returned.
            gb._hiddenCourseUsers = CourseUserInformationDAO.get().getHiddenCourseUserIdByCourse(gb._courseId);
        }
        else {
            // These are immutable empty collections. Calling addGradeDetail, addAttempt,
            // addGradeHistoryEntry or addHiddenCourseUser on such an instance throws
            // UnsupportedOperationException.
            gb._gradeDetails = java.util.Collections.emptyMap();
            gb._attemptDetails = java.util.Collections.emptyMap();
            gb._gradeHistoryEntries = java.util.Collections.emptyList();
            gb._hiddenCourseUsers = java.util.Collections.emptyList();
        }

        return gb;
    }

    public Id getCourseId() {
        return _courseId;
    }

    public void setCourseId(Id courseId) {
        _courseId = courseId;
    }

    public GradebookSettings getGradebookSettings() {
        return _gradebookSettings;
    }

    public void setGradebookSettings(GradebookSettings gradebookSettings) {
        _gradebookSettings = gradebookSettings;
    }

    public List<GradebookType> getTypes() {
        return _types;
    }

    public List<GradableItem> getGradableItems() {
        return _gradableItems;
    }

    public Map<Id, List<FullAttempt>> getAttemptDetails() {
        return _attemptDetails;
    }

    public Map<Id, List<GradeDetail>> getGradeDetails() {
        return _gradeDetails;
    }

    public List<GradingPeriod> getGradingPeriods() {
        return _gradingPeriods;
    }

    public List<GradingSchema> getGradingSchemas() {
        return _gradingSchemas;
    }

    public List<GradeHistoryEntry> getGradeHistoryEntries() {
        return _gradeHistoryEntries;
    }

    public List<Id> getHiddenCourseUsers() {
        return _hiddenCourseUsers;
    }

    public List<GradebookStudentInfoLayout> getStudentInfoLayouts() {
        return _studentInfoLayouts;
    }

    public List<CumulativeGradingFormula> getFormulae() {
        return _formulae;
    }

    public List<GradebookCustomView> getViews() {
        return _views;
    }

    /**
     * Returns null when addCourseUser was never called for this grade detail id.
     */
    public Id getCourseUserId(Id gradeDetailId) {
        return _courseUserMap.get(gradeDetailId);
    }

    /**
     * Rejects a null or unset id and a null attempt, then gets or creates the list for that id and
     * appends. Adding attempts a1 and a2 to grade G gives {G: [a1, a2]}.
     */
    public void addAttempt(Id gradeDetailId, FullAttempt attempt) {
        if (gradeDetailId == null || !gradeDetailId.isSet() || attempt == null)
            throw new IllegalArgumentException();

        List<FullAttempt> list = null;

        if (_attemptDetails.containsKey(gradeDetailId)) {
            list = _attemptDetails.get(gradeDetailId);
        }
        else {
            // The assignment inside put stores the new list in the map and keeps a reference to
            // it, so the append below lands in the stored list.
            _attemptDetails.put(gradeDetailId, list = new java.util.ArrayList<FullAttempt>());
        }

        list.add(attempt);
    }

    /**
     * Same get-or-create grouping as addAttempt, keyed by gradable item id; getInstance relies on
     * it to build the grade detail map.
     */
    public void addGradeDetail(Id gradableItemId, GradeDetail grade) {
        if (gradableItemId == null || !gradableItemId.isSet() || grade == null)
            throw new IllegalArgumentException();

        List<GradeDetail> list = null;

        if (_gradeDetails.containsKey(gradableItemId)) {
            list = _gradeDetails.get(gradableItemId);
        }
        else {
            _gradeDetails.put(gradableItemId, list = new java.util.ArrayList<GradeDetail>());
        }

        list.add(grade);
    }

    /**
     * Both ids must be non-null and set; a second call with the same grade detail id replaces the
     * earlier user id.
     */
    public void addCourseUser(Id gradeDetailId, Id userId) {
        if (gradeDetailId == null || !gradeDetailId.isSet() || userId == null || !userId.isSet())
            throw new IllegalArgumentException();

        _courseUserMap.put(gradeDetailId, userId);
    }

    /**
     * This and the add methods below reject only null and append without checking for duplicates,
     * so adding the same object twice lists it twice.
     */
    public void addType(GradebookType value) {
        if (value == null)
            throw new IllegalArgumentException();
        _types.add(value);
    }

    public void addGradableItem(GradableItem value) {
        if (value == null)
            throw new IllegalArgumentException();
        _gradableItems.add(value);
    }

    /**
     * Unlike addCourseUser, an unset Id is accepted here; only null is rejected.
     */
    public void addHiddenCourseUser(Id value) {
        if (value == null)
            throw new IllegalArgumentException();
        _hiddenCourseUsers.add(value);
    }

    public void addFormula(CumulativeGradingFormula value) {
        if (value == null)
            throw new IllegalArgumentException();
        _formulae.add(value);
    }

    public void addView(GradebookCustomView value) {
        if (value == null)
            throw new IllegalArgumentException();
        _views.add(value);
    }

    public void addGradingSchema(GradingSchema value) {
        if (value == null)
            throw new IllegalArgumentException();
        _gradingSchemas.add(value);
    }

    public void addGradingPeriod(GradingPeriod value) {
        if (value == null)
            throw new IllegalArgumentException();
        _gradingPeriods.add(value);
    }

    public void addGradeHistoryEntry(GradeHistoryEntry value) {
        if (value == null)
            throw new IllegalArgumentException();
        _gradeHistoryEntries.add(value);
    }

    public void addStudentInfoLayout(GradebookStudentInfoLayout value) {
        if (value == null)
            throw new IllegalArgumentException();
        _studentInfoLayouts.add(value);
    }
}
