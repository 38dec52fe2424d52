package blackboard.data.course;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

/**
 * Looks up the role and the display name of a course member by the course membership id.
 */
public class CourseMemberNamesCache
{
  private static final CourseMemberNamesCache INSTANCE = new CourseMemberNamesCache();

  public static CourseMemberNamesCache get()
  {
    return INSTANCE;
  }

  public CourseMembership.Role getRole(Id courseUserId)
  {
    return loadMember(courseUserId).getRole();
  }

  /**
   * The member's name, formatted for the current locale.
   */
  public String getLocaleName(Id courseUserId)
  {
    return LocaleManagerFactory.getInstance().getLocale().formatName(loadMember(courseUserId).getUser(),
                                                                     BbLocale.Name.DEFAULT);
  }

  private CourseMembership loadMember(Id courseUserId)
  {
    try
    {
      return CourseMembershipDbLoader.Default.getInstance().loadById(courseUserId, null, true);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
}
