package blackboard.data.course;

/**
 * Callbacks fired after a course membership is persisted; BaseCourseMembershipPersistListener
 * gives empty defaults for both.
 */
public interface CourseMembershipPersistListener
{
  /**
   * Extension point id under which implementations of this listener are registered.
   */
  String PERSIST_EXTENSION_POINT = "blackboard.platform.courseMembershipPersistListener"; //$NON-NLS-1$

  /**
   * Called when a new course membership is inserted.
   *
   * @param courseMembership
   *          the inserted membership
   */
  void onInsertCourseMembership(CourseMembership courseMembership);

  /**
   * Called when a course membership is updated.
   *
   * @param oldCourseMembership
   *          original membership object
   * @param newCourseMembership
   *          updated membership object
   */
  void onUpdateCourseMembership(CourseMembership oldCourseMembership, CourseMembership newCourseMembership);
}
