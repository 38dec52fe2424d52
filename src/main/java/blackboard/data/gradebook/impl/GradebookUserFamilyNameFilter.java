package blackboard.data.gradebook.impl;

import blackboard.base.ListFilter;
import blackboard.data.course.CourseMembership;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

/**
 * Gradebook user filter by the start of the family name
 *
 */
public class GradebookUserFamilyNameFilter
  extends ListFilter
{
  private String _familyNameTarget = null;
  public static final boolean INCLUDE_IF_UNKNOWN = false;

  /**
   * Constructs the GradebookUserFamilyNameFilter object using the given family name as target
   *
   * @param familyNameTarget  Gives the start of the family name to keep
   */
  public GradebookUserFamilyNameFilter(String familyNameTarget)
  {
    _familyNameTarget = familyNameTarget;
  }

  /**
   * Using the target family name determines if the filter passes or not.
   *
   * @see blackboard.base.ListFilter#passesFilter(Object)
   */
  @Override
  protected boolean passesFilter(Object object)
  {
    if (object instanceof CourseMembership)
    {
      // A null or empty target keeps every membership.
      if ((_familyNameTarget == null) || (_familyNameTarget.length() == 0))
      {
        return (true);
      }

      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      // The lower-cased target is stored back into the field, so it is converted again on each
      // call; case is folded with the current user's locale.
      _familyNameTarget = _familyNameTarget.toLowerCase(locale.getLocaleObject());
      // Assumes the membership has a user with a non-null family name, otherwise this throws
      // NullPointerException.
      String familyNameSource = ((CourseMembership)object).getUser().getFamilyName().toLowerCase(locale.getLocaleObject());
      return (familyNameSource.startsWith(_familyNameTarget));
    }

    // Objects that are not course memberships are always dropped.
    return (false);
  }
}
