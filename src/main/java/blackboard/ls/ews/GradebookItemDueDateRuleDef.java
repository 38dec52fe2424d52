package blackboard.ls.ews;

import java.util.Calendar;

/**
 * Grade Book itemDueDateRule
 * 
 */
public class GradebookItemDueDateRuleDef extends GradebookItemRuleDef
{

  
    public GradebookItemDueDateRuleDef()
    {
        super();
    }
    

    public GradebookItemDueDateRuleDef(NotificationRule aNotificationRule)
    {
        super(aNotificationRule);
    }

    
    @Override
    protected Comparable<?> convertThreshold()
    {
        // The due date rule's value is relative to the grade book item's due date
        Calendar adjustedDueDate=adjustDueDateThreshold(getNotificationRule().getRuleValue());
        
        // Caches the adjusted date as the rule's threshold.
        setThreshold(adjustedDueDate);
        
        return adjustedDueDate;
    }

    


    private Calendar adjustDueDateThreshold(String aDueDateThreshold)
    {
        return NotificationHelper.adjustDueDateThreshold(aDueDateThreshold, NotificationHelper.loadDueDate(getRuleItemId()));
    }
}
