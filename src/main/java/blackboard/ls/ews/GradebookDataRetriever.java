package blackboard.ls.ews;

import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.Id;

/**
 * To get the data from the gradebook
 *
 */
public abstract class GradebookDataRetriever implements NotificationRuleDataRetriever
{

    private Id _outcomeDefnitionId;
    
    private Id _membershipId;
    
    private Outcome  _outcome;
    
    /**
     * With the no-argument constructor nothing is looked up, so getRuleData returns null until
     * setOutcome is called.
     */
    public GradebookDataRetriever()
    {
        super();
    }

    /**
     * Constructs the GradebookDataRetriever
     *  
     * @param anOutcomeDefnitionId
     * @param aMembershipId
     */
    public GradebookDataRetriever(Id anOutcomeDefnitionId,Id aMembershipId)
    {
        super();
        
        setMembershipId(aMembershipId);
        
        setOutcomeDefnitionId(anOutcomeDefnitionId);
        
        // Ids must be set before this line because findOutcome reads them; the outcome is fetched
        // only once, here.
        setOutcome(findOutcome());
    }

    
    public Outcome getOutcome()
    {
        return _outcome;
    }

    public void setOutcome(Outcome aOutcome)
    {
        this._outcome = aOutcome;
    }

    /** 
     *  The type and amount of data return depends on the rule type
     *  
     *  @return The rule type's value 
     */
    @Override
    public Comparable<?> getRuleData()
    {
        Comparable<?> aRuleData = null;
        
        Outcome anOutcome = getOutcome();
        
        // With no outcome, the subclass hook is never called and null is returned.
        if (anOutcome!=null)
            aRuleData =getRuleData(anOutcome);

        return aRuleData;
    }
    
    
    /** 
     *  The type and amount of data return depends on the rule type
     *  
     * @return The rule type's value 
     */
    protected abstract Comparable<?>  getRuleData(Outcome anOutcome);

    

    /**
     *  A CourseMembership's ID 
     */
    public Id getMembershipId()
    {
        return _membershipId;
    }

    public void setMembershipId(Id aMembershipId)
    {
        this._membershipId = aMembershipId;
    }
    
    /**
     * A GradebookColumn's ID
     */
    public Id getOutcomeDefnitionId()
    {
        return _outcomeDefnitionId;
    }

    public void setOutcomeDefnitionId(Id aOutcomeDefnitionId)
    {
        this._outcomeDefnitionId = aOutcomeDefnitionId;
    }

    
    private Outcome findOutcome()
    {
        Outcome anOutcome=null;
        
        
        try
        {
            anOutcome= NotificationHelper.getOutcome(getOutcomeDefnitionId(), getMembershipId());
        }
        catch (Exception e)
        {
            // Any lookup failure is swallowed and treated as having no outcome.
            return null;
        }

        return anOutcome;
    }
    
    
}
