package blackboard.ls.ews;

/**
 * Course Last Access Rule
 * 
 */
public class CourseLastAccessRuleDef extends RuleDef
{

    public CourseLastAccessRuleDef()
    {
        super();
    }
    
    public CourseLastAccessRuleDef(NotificationRule aNotificationRule)
    {
        super(aNotificationRule);
    }


    
    @Override
    protected Comparable<?> convertThreshold()
    {
        String aCourseLastAccessThreshold = getNotificationRule().getRuleValue();
        
        Integer aCourseLastAccessThresholdValue = null;
        
        try
        {
            // For example, "14" becomes 14, while "14 days" or a null value raises
            // NumberFormatException, which is rethrown as IllegalArgumentException carrying the
            // original cause.
            aCourseLastAccessThresholdValue = Integer.valueOf(aCourseLastAccessThreshold);
        }
        catch (NumberFormatException nfe)
        {
            throw new IllegalArgumentException(aCourseLastAccessThreshold +"is not an number",nfe);
        }
        
        // The parsed value is stored on the rule def as well as returned, so later getThreshold
        // calls see the same number.
        setThreshold(aCourseLastAccessThresholdValue);
        
        return aCourseLastAccessThresholdValue;
    }

}
