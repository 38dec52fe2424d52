/*
 * Keeps a list item only when it is an Outcome whose course membership, and that membership's
 * user, can both be loaded. passesFilter loads the membership by the outcome's membership id, then
 * the user by the membership's user id. Null, a non-Outcome object, a null membership and an
 * exception from either load all give false.
 */
package blackboard.data.gradebook.impl;

import blackboard.base.ListFilter;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;

/**
 * Passes an Outcome only if its CourseMembership and the member's user can be loaded.
 * This class checks via the CourseMembership.
 *
 */
public class IsCourseUserEnabledFilter extends ListFilter
{
  public static final boolean IS_ENABLED = true;
  public static final boolean IS_NOT_ENABLED = false;

  @Override
  protected boolean passesFilter(final Object object)
  {
    if (null != object)
    {
      if (object instanceof Outcome)
      {
        final Outcome o = (Outcome)object;
        CourseMembership cm = null;
        final Id cmId = o.getCourseMembershipId();
        try
        {
          // Any exception from this load is caught by the outer handler and reads as false.
          cm = CourseMembershipDbLoader.Default.getInstance().loadById(cmId);

          if (cm == null)
          {
            return false;
          }
          else
          {
            final Id userId = cm.getUserId();
            try
            {
              // The loaded user is not inspected; the item passes as long as this call returns
              // without throwing.
              UserDbLoader.Default.getInstance().loadById(userId);
              return true;
            }
            catch (final Exception ex)
            {
              //just swallow , we will return false
            }
            return false;
          }
        }
        catch(final Exception e)
        {
          return false;
        }
      }
      else
      {
        return false;
      }
    }
    else
    {
      return false;
    }
  }
}
