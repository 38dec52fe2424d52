/*
 * Parses the rule's stored string value as a Float grade threshold, records it with setThreshold,
 * and returns it.
 */
package blackboard.ls.ews;

/**
 * Grade Book item's Grade  Rule
 * 
 */
public class GradebookItemGradeRuleDef extends GradebookItemRuleDef
{

    public GradebookItemGradeRuleDef()
    {
        super();
    }
    
    public GradebookItemGradeRuleDef(NotificationRule aNotificationRule)
    {
        super(aNotificationRule);
    }


    @Override
    protected Comparable<?> convertThreshold()
    {
        String aGradeThreshold = getNotificationRule().getRuleValue();
        
        Float aGradeThresholdValue=null;

        try
        {
            // For example, "72.5" becomes 72.5f, while "A" raises NumberFormatException, which is
            // rethrown as IllegalArgumentException. A null value makes Float.valueOf throw
            // NullPointerException, which this catch does not handle.
            aGradeThresholdValue= Float.valueOf(aGradeThreshold);
        }
        catch (NumberFormatException nfe)
        {
            throw new IllegalArgumentException(aGradeThreshold +"is not a Float",nfe);
        }
        
        setThreshold(aGradeThresholdValue);
        
        return aGradeThresholdValue;
    }

}
