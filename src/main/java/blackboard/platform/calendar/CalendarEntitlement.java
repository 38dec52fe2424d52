/*
 * Lists the calendar event permissions, each bound to an entitlement uid. Each IEntitlement method
 * forwards to the constant's own EntitlementDelegate.
 */
package blackboard.platform.calendar;

import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.impl.EntitlementDelegate;

public enum CalendarEntitlement
  implements IEntitlement
{
  ENTITLEMENT_CREATE_COURSE_EVENT ("course.calendar-entry.CREATE"),
  ENTITLEMENT_MODIFY_COURSE_EVENT ("course.calendar-entry.MODIFY"),
  /**
   * Delete and modify-or-delete use the same MODIFY uid as modify, so all three give one result
   * for course events.
   */
  ENTITLEMENT_DELETE_COURSE_EVENT ("course.calendar-entry.MODIFY"),
  ENTITLEMENT_MODIFY_OR_DELETE_COURSE_EVENT ("course.calendar-entry.MODIFY"),
  /**
   * All four institution constants resolve to the same EXECUTE uid, so a check cannot tell them
   * apart.
   */
  ENTITLEMENT_CREATE_INSTITUTION_EVENT ("system.calendar-item.EXECUTE"),
  ENTITLEMENT_MODIFY_INSTITUTION_EVENT ("system.calendar-item.EXECUTE"),
  ENTITLEMENT_DELETE_INSTITUTION_EVENT ("system.calendar-item.EXECUTE"),
  ENTITLEMENT_MODIFY_OR_DELETE_INSTITUTION_EVENT ("system.calendar-item.EXECUTE");


  private final EntitlementDelegate _delegate;

  private CalendarEntitlement(String uid)
  {
    // Each constant builds its delegate once, when the enum class is initialized.
    _delegate = new EntitlementDelegate(uid);
  }

  @Override
  public boolean isEntitled()
  { 
    return _delegate.isEntitled();
  }

  @Override
  public void checkEntitlement()
  {
    _delegate.checkEntitlement();
  }

  @Override
  public void checkEntitlement(String msg)
  {
    _delegate.checkEntitlement(msg);
  }
  
  @Override
  public Entitlement getEntitlement()
  {
    return _delegate.getEntitlement();
  }

  @Override
  public String getEntitlementUid()
  {
    return _delegate.getEntitlementUid();
  }

}
