package blackboard.ls.ews;

/**
 * Course Last Access
 * 
 */
public class CourseLastAccessRuleType extends NotificationRuleType
{

    /**
     * Holds an Integer; setRuleValue casts, so any other Comparable type throws
     * ClassCastException.
     */
    private Integer _daysSinceLastCourseAccess;
    
    
    public CourseLastAccessRuleType()
    {
        super();
    }

    public CourseLastAccessRuleType(RuleOperator aRuleOperator, Comparable<?> aThreshold)
    {
        super(aRuleOperator, aThreshold);
    }

    
    
    /***
     *   Number of days that the user hasn't accessed your course (Integer).
     */
    @Override
    public Comparable<?> getRuleValue()
    {
        return _daysSinceLastCourseAccess;
    }

    @Override
    public void setRuleValue(Comparable<?> aComparable)
    {
        _daysSinceLastCourseAccess=(Integer)aComparable;
    }

    
}
