/*
 * A mutable bean holding one rule's settings for a course: its id, name, type, comparison value
 * and comparator, attempt selection, item id, availability, course id and last refresh date. Every
 * constructor first applies the defaults from the no-argument constructor, and the two others then
 * set the course. The nested enums carry the short codes used when they are persisted. Each
 * RuleType also supplies the NotificationRuleFactory that builds formatters and status renderers
 * for rules of that type.
 */
package blackboard.ls.ews;

import blackboard.data.Identifiable;
import blackboard.data.course.Course;
import blackboard.ls.ews.impl.CourseLastAccessRuleFactory;
import blackboard.ls.ews.impl.GradebookItemDueDateRuleFactory;
import blackboard.ls.ews.impl.GradebookItemGradeRuleFactory;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Calendar;

/**
 * Represents a notification rule.
 */
public class NotificationRule implements Identifiable
{
    public static final DataType DATA_TYPE = new DataType(NotificationRule.class);
    /**
     * Default comparator set by the no-argument constructor, paired there with the default
     * CourseLastAccess type.
     */
    public static final RuleComparatorType COURSE_ACCESS_COMPARATOR = RuleComparatorType.GT;

    // Persisted data
    private Id                    _id;               // Rule PK
    private String                _name;             // User created name of the rule
    private RuleType              _ruleType;         // Enum type of the rule
    /**
     * Stored as text whatever the rule type, and compared using _ruleComparatorType.
     */
    private String                _ruleValue;        // Value used as the comparator in the rule
    private RuleComparatorType    _ruleComparatorType;// Comparator type to compare the rule value against
    private AttemptSelection      _attemptSelection; // First or last attempt selection
    private Id                    _ruleItemId;
    private boolean               _isAvailable;      // Is this rule available
    private Id                    _courseId;         // Course to which this belongs to
    /**
     * Stays null until setLastRefreshDate is called, because no constructor assigns it.
     */
    private Calendar              _lastRefreshDate;

    /**
     * Loaded per instance, but only the course-key constructor reads it, to localize its error
     * message.
     */
    private final BbResourceBundle  _bundle;

    /**
     * Defaults: unset ids, a CourseLastAccess rule with GT, no attempt selection, and available.
     * The name and rule value stay null.
     */
    public NotificationRule() {
        this._bundle = BundleManagerFactory.getInstance().getBundle("ews");
        _id = Id.UNSET_ID;
        _courseId = Id.UNSET_ID;
        _ruleItemId = Id.UNSET_ID;
        _attemptSelection = AttemptSelection.NOT_APPLICABLE;
        _ruleComparatorType = COURSE_ACCESS_COMPARATOR;
        _ruleType = RuleType.CourseLastAccess;
        _isAvailable = true;
    }


    /**
     * Chains to this() first so that the defaults exist before the course is set.
     */
    public NotificationRule(Id courseId) {
        this();
        this.setCourseId(courseId);
    }

    /**
     * Parses the key into a Course-typed Id. Because no throws clause is declared, a
     * PersistenceException surfaces as the unchecked NotificationSystemException, with the
     * original exception as its cause.
     */
    public NotificationRule(String coursePkString) {
        this();
        try
        {
            this.setCourseId(Id.generateId(Course.DATA_TYPE, coursePkString));
        }
        catch (PersistenceException e)
        {
            String courseIdError = _bundle.getString("error.ews.badCourseId");
            // Joins the localized bad-course text and the exception message through the shared
            // "common.pair.colon" pattern.
            String idError = BundleManagerFactory.getInstance().getBundle("common").getString("common.pair.colon", courseIdError, e.getMessage());
            throw new NotificationSystemException(idError, e);
        }
    }

    public Id getCourseId() {
        return _courseId;
    }

    public void setCourseId(Id _courseId) {
        this._courseId = _courseId;
    }

    @Override
    public Id getId() {
        return _id;
    }

    @Override
    public void setId(Id _ruleId) {
        this._id = _ruleId;
    }

    public boolean isAvailable() {
        return _isAvailable;
    }

    public void setAvailable(boolean _isAvailable) {
        this._isAvailable = _isAvailable;
    }

    public Calendar getLastRefreshDate() {
        return _lastRefreshDate;
    }

    public void setLastRefreshDate(Calendar lastRefreshDate)
    {
        this._lastRefreshDate = lastRefreshDate;

    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public RuleComparatorType getRuleComparatorType() {
        return _ruleComparatorType;
    }

    public void setRuleComparatorType(RuleComparatorType comparisonType) {
        _ruleComparatorType = comparisonType;
    }

    public AttemptSelection getAttemptSelection() {
        return _attemptSelection;
    }

    public void setAttemptSelection(AttemptSelection attemptSelection) {
        _attemptSelection = attemptSelection;
    }

    public Id getRuleItemId() {
        return _ruleItemId;
    }

    public void setRuleItemId(Id ruleId) {
        this._ruleItemId = ruleId;
    }

    public RuleType getRuleType() {
        return _ruleType;
    }

    public void setRuleType(RuleType ruleType)
    {
        this._ruleType = ruleType;
    }

    public String getRuleValue() {
        return _ruleValue;
    }

    public void setRuleValue(String ruleValue) {
        _ruleValue = ruleValue;
    }

    @Override
    public DataType getDataType() {
        return DATA_TYPE;
    }

    /**
     * Codes match the constants by position: GradebookItemGrade is GG, GradebookItemDueDate is GD,
     * CourseLastAccess is LA and GradebookItemPercent is GP. Reordering either the constants or
     * the array changes what is stored.
     */
    @EnumValueMapping(values = {"GG",         "GD",          "LA",          "GP"       })
    public enum RuleType
    {
        // GradebookItemPercent gets its own instance of the same grade factory class that
        // GradebookItemGrade uses.
        GradebookItemGrade(new GradebookItemGradeRuleFactory()),
        GradebookItemDueDate(new GradebookItemDueDateRuleFactory()),
        CourseLastAccess(new CourseLastAccessRuleFactory()),
        GradebookItemPercent(new GradebookItemGradeRuleFactory());

        // Assigned once in the constructor, so each constant keeps one shared factory for its
        // lifetime.
        private NotificationRuleFactory _factory;

        RuleType(NotificationRuleFactory factory)
        {
            _factory = factory;
        }

        public NotificationRuleFactory getFactory(){
            return _factory;
        }
    }

    /**
     * Persisted codes are the same as the constant names, matched by position.
     */
    @EnumValueMapping(values = {"GT",     "GE",     "EQ",     "LE",     "LT"    })
    public enum RuleComparatorType {GT, GE, EQ, LE, LT}

    /**
     * FIRST is stored as F, LAST as L, and NOT_APPLICABLE as "-".
     */
    @EnumValueMapping(values = {"F",      "L",       "-"})
    public enum AttemptSelection {FIRST, LAST, NOT_APPLICABLE}
}
