package blackboard.data.course;

/**
 * The randomization options based on the number of groups.
 */
class ByGroupRandomization extends RandomEnrollmentOption {

  /**
   * The expected number of groups to create.
   */
  private int numberOfGroups;

  /**
   * Constructs an instance with the number of groups to create
   * 
   * @param numberOfGroups
   *          The number of groups to create.
   */
  ByGroupRandomization(int numberOfGroups) {
    // Only the upper bound is checked; zero or negative counts are kept, and the count is returned
    // unchanged whatever the member count.
    if (numberOfGroups > CourseGroupManager.MAX_GROUPS_IN_SET) {
      throw new IllegalArgumentException(
          "Maximum number of groups that can initially be created for a set is "
              + CourseGroupManager.MAX_GROUPS_IN_SET);
    }
    this.numberOfGroups = numberOfGroups;
  }

  @Override
  public int getNumOfGroupsToCreate(int numOfMembers) {
    return numberOfGroups;
  }
}
