package blackboard.ls.ews;

import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.Id;

/**
 * Get the grade book's Grade from the Gradebook
 * 
 */
public class GradebookItemGradeRetriever extends GradebookDataRetriever
{

  
    public GradebookItemGradeRetriever()
    {
        super();
    }

    /**
     * Constructs the GradebookItemGradeRetriever
     *  
     * @param anOutcomeDefinitionId
     * @param oCourseMembershipId
     */
    public GradebookItemGradeRetriever(Id anOutcomeDefinitionId,Id oCourseMembershipId)
    {
        super(anOutcomeDefinitionId,oCourseMembershipId);
        
    }

    
    
    @Override
    protected Comparable<?>  getRuleData(Outcome anOutcome)
    {
        // Returns the outcome's score; the base class calls this only when an outcome exists.
        return anOutcome.getScore();
    }

}
