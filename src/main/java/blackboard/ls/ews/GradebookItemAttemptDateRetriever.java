/*
 * Reads the date of one gradebook attempt for a membership. The superclass constructor looks up
 * the Outcome for the column and membership. getRuleData then picks the first or last attempt
 * according to the AttemptSelection and returns its attempted date, or null when there is no
 * outcome, no selection, or no matching attempt.
 */
package blackboard.ls.ews;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Get the grade book's  Attempt Date from the Gradebook
 * 
 */
public class GradebookItemAttemptDateRetriever extends GradebookDataRetriever
{

    /**
     * @return First or last attempt depending on the rule settings
     */
    public NotificationRule.AttemptSelection getWhichAttemptSelected()
    {
        return _whichAttemptSelected;
    }

    public void setWhichAttemptSelected(NotificationRule.AttemptSelection aWhichAttemptSelected)
    {
        this._whichAttemptSelected = aWhichAttemptSelected;
    }

    /**
     * Null when the two-argument constructor is used, in which case no attempt is chosen and the
     * rule data is null.
     */
    private NotificationRule.AttemptSelection _whichAttemptSelected;

    public GradebookItemAttemptDateRetriever()
    {
        super();
    }

    /**
     * Constructs the GradebookItemAttemptDateRetriever
     *  
     * @param anOutcomeDefnitionId
     * @param aMembershipId
     */
    public GradebookItemAttemptDateRetriever(Id anOutcomeDefnitionId, Id aMembershipId)
    {
        super(anOutcomeDefnitionId, aMembershipId);

    }

    public GradebookItemAttemptDateRetriever(Id anOutcomeDefnitionId, Id aMembershipId,
            NotificationRule.AttemptSelection whichAttemptSelected)
    {
        // The Outcome is looked up by the superclass before the selection is set; this is fine
        // because the selection is read only later, in getRuleData.
        this(anOutcomeDefnitionId, aMembershipId);

        setWhichAttemptSelected(whichAttemptSelected);
    }

    private Attempt getAttempt(Outcome anOutcome)
    {
        Attempt anAttempt = null;

        try
        {
            NotificationRule.AttemptSelection whichAttemptSelected = getWhichAttemptSelected();

            // With three attempts, FIRST reads index 0 and LAST reads index 2.
            if (whichAttemptSelected == NotificationRule.AttemptSelection.FIRST)
            {
                anAttempt = anOutcome.getAttempt(0);
            } else if (whichAttemptSelected == NotificationRule.AttemptSelection.LAST)
            {
                // The count comes from the stored Outcome, while the attempt comes from the
                // argument; through the superclass getRuleData they are the same object.
                int attemptCounts = getOutcome().getAttemptCount();

                // With zero attempts the index is -1, the call throws, and the catch below leaves
                // the result null.
                anAttempt = anOutcome.getAttempt(attemptCounts - 1);
            }
        }
        catch (Exception e)
        {
            // Do nothing
        }

        // Any exception while choosing the attempt yields null instead of propagating.
        return anAttempt;
    }

    @Override
    protected Comparable<?> getRuleData(Outcome anOutcome)
    {
        Calendar attemptDate = null;

        Attempt anAttempt = getAttempt(anOutcome);

        // No attempt means no date, so the result stays null.
        if (anAttempt != null)
            attemptDate = anAttempt.getAttemptedDate();

        return attemptDate;
    }

}
