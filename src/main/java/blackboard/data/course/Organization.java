package blackboard.data.course;

import blackboard.persist.DataType;

/**
 * An organization: a course whose service level is COMMUNITY.
 */
public class Organization extends Course
{
  public static final DataType DATA_TYPE = new DataType(Organization.class);

  /**
   * create a new Organization with default values assigned
   */
  public Organization()
  {
    setServiceLevelType(ServiceLevel.COMMUNITY);
  }
}
