package blackboard.data.course;

/**
 * The Random Enrollment Options with the members per group being fixed.
 */
class ByMemberRandomization extends RandomEnrollmentOption {

  /**
   * The expected number of members in each group.
   */
  private int membersPerGroup;

  /**
   * The constructor with the expected number of members in each group.
   * 
   * @param membersPerGroup
   *          The number of members per group.
   */
  public ByMemberRandomization(int membersPerGroup) {
    this.membersPerGroup = membersPerGroup;
  }

  @Override
  public int getNumOfGroupsToCreate(int numOfMembers) {
    // Avoids division by zero. Division floors: 23 members at 5 per group gives 4 groups, leaving
    // 3 over.
    if (membersPerGroup == 0) {
      return 0;
    }
    return numOfMembers / membersPerGroup;
  }

}
