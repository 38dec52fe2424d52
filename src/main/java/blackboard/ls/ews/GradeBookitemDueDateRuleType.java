package blackboard.ls.ews;

import java.util.Calendar;

/**
 * Grade Book Item Due Date
 * 
 */
public class GradeBookitemDueDateRuleType extends NotificationRuleType
{

  
    /**
     * Holds a Calendar; setRuleValue casts, so any other type throws ClassCastException.
     */
    private Calendar _gradeBookitemDueDate;
    

    public GradeBookitemDueDateRuleType()
    {
        super();
    }

    public GradeBookitemDueDateRuleType(RuleOperator aRuleOperator, Comparable<?> aThreshold)
    {
        super(aRuleOperator, aThreshold);
    }
    

    /**
     *  The date that a grade book item is due (date).
     */
    @Override
    public Comparable<?> getRuleValue()
    {
        return _gradeBookitemDueDate;
    }

    @Override
    public void setRuleValue(Comparable<?> aComparable)
    {
        _gradeBookitemDueDate=(Calendar)aComparable;
    }

   
}
