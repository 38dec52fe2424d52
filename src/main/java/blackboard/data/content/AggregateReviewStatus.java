package blackboard.data.content;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Review status counts of an aggregate for a user in a course.
 */
public class AggregateReviewStatus extends BbObject 
{
    /**
     * Shared by every instance and returned by getDataType; it is not final, so reassigning it
     * would change the type for all instances.
     */
    public static DataType DATA_TYPE = new DataType(AggregateReviewStatus.class);
    
    public DataType getDataType()
    {
        return DATA_TYPE;
    }

    public AggregateReviewStatus() {
        // Both ids start unset until the status is loaded for a particular user and course.
        _bbAttributes.setId("UserId", Id.UNSET_ID);
        _bbAttributes.setId("CourseId", Id.UNSET_ID);
        // Counts start at zero so an aggregate with no items reads as 0 of 0 reviewed, not as
        // missing values.
        _bbAttributes.setInteger("ReviewableCount", 0);
        _bbAttributes.setInteger("ReviewedCount", 0);
    }
    
    /**
     * Returns the amount of reviewable items in the aggregate with this status
     * @return Reviewable count
     */
    public int getReviewableCount() {
        return _bbAttributes.getSafeInteger("ReviewableCount");
    }
        
    /**
     * Returns the amount of items in this aggregate that have been reviewed
     * @return Reviewed count
     */
    public int getReviewedCount() {
        return _bbAttributes.getSafeInteger("ReviewedCount");
    }
        
    /**
     * The user this status object is for
     * @return The user id
     */
    public Id getUserId() {
        // Uses getId rather than getSafeId, unlike the count getters, which use the safe
        // accessors.
        return _bbAttributes.getId("UserId");
    }
        
    /**
     * The course this status object is for
     * @return The course id
     */
    public Id getCourseId() {
        return _bbAttributes.getId("CourseId");
    }
}
