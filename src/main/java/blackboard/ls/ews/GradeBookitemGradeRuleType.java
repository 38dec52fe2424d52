package blackboard.ls.ews;

/**
 * Grade Book Item Grade
 * 
 */
public class GradeBookitemGradeRuleType extends NotificationRuleType
{

  
    /**
     * Holds a Float; setRuleValue casts, so a Double or Integer value throws ClassCastException.
     */
    private Float _gradeBookitemGrade;
    

    public GradeBookitemGradeRuleType()
    {
        super();
    }

    public GradeBookitemGradeRuleType(RuleOperator aRuleOperator, Comparable<?> aThreshold)
    {
        super(aRuleOperator, aThreshold);
    }

    
    /**
     *  The grade a user obtained for a specific grade book item (Float).
     */
    @Override
    public Comparable<?> getRuleValue()
    {
        return _gradeBookitemGrade;
    }

    @Override
    public void setRuleValue(Comparable<?> aComparable)
    {
        _gradeBookitemGrade=(Float)aComparable;
    }
    

}
