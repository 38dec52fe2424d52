package blackboard.data.course;

/**
 * How members are spread at random over the groups of a new group set, and what happens to the
 * members left over when they do not divide evenly.
 */
public abstract class RandomEnrollmentOption {

  /**
   * What to do with the members left over after each group got its even share.
   */
  public static enum ReminderOption {
    /** One leftover member goes to each group in turn. */
    DISTRIBUTE,
    /** The leftover members go to one extra group. */
    EXTRA_GROUP
  }

  private ReminderOption reminderOption;

  /**
   * @param numOfMembers
   *          The number of members to enroll.
   * @return The number of groups to create.
   */
  public abstract int getNumOfGroupsToCreate(int numOfMembers);

  /**
   * The even share of members per group; zero when no group is to be created.
   * 
   * @param numOfMembers
   *          The number of members to enroll.
   * @return The number of members each group gets.
   */
  public int getNumOfMembersPerGroup(int numOfMembers) {
    int numOfGroups = getNumOfGroupsToCreate(numOfMembers);
    if (numOfGroups == 0) {
      return 0;
    }
    return numOfMembers / numOfGroups;
  }

  public ReminderOption getReminderOption() {
    return reminderOption;
  }

  public void setReminderOption(ReminderOption reminderOption) {
    this.reminderOption = reminderOption;
  }
}
