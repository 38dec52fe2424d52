package blackboard.data.content;

import blackboard.data.BbObjectDef;

/**
 * Data definition class.  This specific type is used to determine the user review status of an aggregate.
 */
public interface AggregateReviewStatusDef extends BbObjectDef 
{
    /** Id of the user this status was for.*/
    public static final String USER_ID = "UserId";
    /**
     * The course id
     */
    public static final String COURSE_ID = "CourseId";
    /** Amount of items in this aggregate that can be reviewed*/
    public static final String REVIEWABLE_COUNT = "ReviewableCount";
    /** Amount of items in this aggregate that have been reviewed*/
    public static final String REVIEWED_COUNT = "ReviewedCount";
}
