package blackboard.data.calendar;

import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;

/**
 * This enum contains all entitlement checks related to Calendar.
 */
public enum CalendarEntitlement
{
  /**
   * The entitlement to create a course-level calendar entry
   */
  ENTITLEMENT_CREATE_COURSE_EVENT("course.calendar-entry.CREATE"),
  /**
   * The entitlement to modify a course-level calendar entry
   */
  ENTITLEMENT_MODIFY_COURSE_EVENT("course.calendar-entry.MODIFY"),
  /**
   * The entitlement to delete a course-level calendar entry
   */
  ENTITLEMENT_DELETE_COURSE_EVENT("course.calendar-entry.MODIFY"),
  /**
   * The entitlement to create an institution-level calendar entry
   */
  ENTITLEMENT_CREATE_INSTITUTION_EVENT("system.calendar-item.EXECUTE"),
  /**
   * The entitlement to modify an institution-level calendar entry
   */
  ENTITLEMENT_MODIFY_INSTITUTION_EVENT("system.calendar-item.EXECUTE"),
  /**
   * The entitlement to delete an institution-level calendar entry
   */
  ENTITLEMENT_DELETE_INSTITUTION_EVENT("system.calendar-item.EXECUTE");
  
  /**
   * Several constants share one UID, so a check for delete is the same check as for modify;
   * changing a UID here changes every constant that uses it.
   */
  private String _uid;

  CalendarEntitlement(String uid)
  {
    _uid = uid;
  }
  
  /**
   * Test method to determine whether or not the current user has the capability specified
   * by this enum.
   * 
   * @return true if the current user is entitled to the capability represented by this enum
   */
  public boolean isEntitled()
  {
    // Checks the current user only; the result depends on whoever is bound to the running request.
    return SecurityUtil.userHasEntitlement(_uid);
  }
  
  /**
   * Ensures that the current user is entitled to perform the capabilities represented by
   * this enum.
   * 
   * @param errMsg a human-consumable, internationalized message describing the missing entitlement
   */
  public void checkEntitlement(String errMsg)
  {
    // Delegates the failure behaviour to SecurityUtil; errMsg is passed through as given.
    SecurityUtil.checkEntitlement(_uid, errMsg);
  }
  
  /**
   * Gets the Entitlement object encapsulated by this instance
   * 
   * @return the Entitlement object encapsulated by this instance
   */
  public Entitlement getEntitlement()
  {
    // Returns a new Entitlement on every call, so callers may not rely on identity between calls.
    return new Entitlement(_uid);
  }

  /**
   * Getter method for the backend UID of the <code>Entitlement</code> object from which this
   * enum was generated.
   * 
   * @return the backend UID of the <code>Entitlement</code> object from which this
   * enum was generated
   */
  public String getEntitlementUid()
  {
    return _uid;
  }
}
