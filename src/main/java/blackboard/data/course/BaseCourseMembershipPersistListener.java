/*
 * Gives course membership persist listeners empty insert and update callbacks, so a subclass
 * overrides only the ones it needs. It also adds a helper that tells whether an update changed the
 * member's role.
 */
package blackboard.data.course;

public abstract class BaseCourseMembershipPersistListener implements CourseMembershipPersistListener
{

  @Override
  public void onInsertCourseMembership(final CourseMembership courseMembership)
  {
  }

  @Override
  public void onUpdateCourseMembership(final CourseMembership oldCourseMembership,
      final CourseMembership newCourseMembership)
  {
  }

  protected boolean roleChanged(final CourseMembership oldCourseMembership,
      final CourseMembership newCourseMembership)
  {
    return !(oldCourseMembership.getRole().equals(newCourseMembership.getRole()));
  }

}
