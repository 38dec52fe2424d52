/*
 * Pairs a course membership id with the number of times it was warned; both values are set only by
 * the constructor.
 */
package blackboard.ls.ews;

import blackboard.persist.Id;

public class CourseMembershipWarnedCount
{

  protected Id _courseMembershipId;
  
  protected int _warnedCount;
  
  public CourseMembershipWarnedCount(Id courseMembershipId, int warnedCount)
  {
    _courseMembershipId=courseMembershipId;
    
    _warnedCount=warnedCount;
  }

  public Id getCourseMembershipId()
  {
    return _courseMembershipId;
  }

  public int getWarnedCount()
  {
    return _warnedCount;
  }
  
  
  
}
