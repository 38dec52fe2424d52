/*
 * Pairs a rubric id with a gradebook id as a plain value holder with no checks. Both start as
 * Id.UNSET_ID, and the two-argument constructor and the setters store whatever they are given,
 * including null.
 */
package blackboard.data.rubric;

import blackboard.persist.Id;

public class CourseRubricAssociation {
    
    private Id rubricId = Id.UNSET_ID;
    private Id gradebookId = Id.UNSET_ID;
    
    public CourseRubricAssociation()
    {
    }
    
    public CourseRubricAssociation(Id rubricId, Id gradebookId)
    {
        this.rubricId = rubricId;
        this.gradebookId = gradebookId;
    }

    public Id getRubricId()
    {
            return rubricId;
    }

    public void setRubricId(Id rubricId)
    {
            this.rubricId = rubricId;
    }

    public Id getGradebookId()
    {
            return gradebookId;
    }

    public void setGradebookId(Id gradebookId)
    {
            this.gradebookId = gradebookId;
    }
    
 
}
