package blackboard.platform.batch.enroll;

import blackboard.data.BbAttributes;
import blackboard.data.IBbObject;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.batch.BatchUtil;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Calendar;

/**
 * Related to importing user enrollments through batch processing.
 */
public class BatchEnrollment implements IBbObject
{

  /** Our one and only DataType */
  public static final DataType DATA_TYPE = new DataType(BatchEnrollment.class);

  private final BbAttributes _bbAttributes;

  /**
   * These names are used as attribute keys here and as header text in BatchEnrollmentEntityHelper.
   * Renaming one changes the header a batch file must use.
   */
  public static final String COURSE_ID = "Course ID";
  public static final String USER_NAME = "User Name";
  public static final String COURSE_ROLE = "Course Role";
  public static final String SYSTEM_AVAILABILITY = "System Availability";
  public static final String COURSE_AVAILABILITY = "Course Availability";

  /**
   * Default constructor, initializes BbAttributes.
   */
  public BatchEnrollment()
  {
    // Both availability flags default to true. A row that omits those columns enrolls the user as
    // available, and the helper then marks the account available system-wide if it was not.
    _bbAttributes = new BbAttributes();
    _bbAttributes.setString(COURSE_ID, null);
    _bbAttributes.setString(USER_NAME, null);
    _bbAttributes.setString(COURSE_ROLE, null);
    _bbAttributes.setBoolean(SYSTEM_AVAILABILITY, true);
    _bbAttributes.setBoolean(COURSE_AVAILABILITY, true);
  }

  /**
   * Retrieves the DataType object for this class.
   *
   * @see blackboard.data.IBbObject#getDataType()
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Retrives the BbAttributes object for this class.  The BbAttributes object contains one value
   * for each parameter in the batch enrollment process.
   */
  public BbAttributes getBbAttributes()
  {
    return _bbAttributes;
  }

  /**
   * Method required by Datatype Framework, not used here.
   * @see blackboard.data.IBbObject#getCreatedDate()
   */
  public Calendar getCreatedDate()
  {
    return null;
  }

  /**
   * Method required by Datatype Framework, not used here.
   * @see blackboard.data.IBbObject#getModifiedDate()
   */
  public Calendar getModifiedDate()
  {
    return null;
  }

  /**
   * Method required by Datatype Framework, not used here.
   */
  public void setCreatedDate(Calendar createdDate)
  {
  }

  /**
   * Method required by Datatype Framework, not used here.
   */
  public void setModifiedDate(Calendar modifiedDate)
  {
  }

  /**
   * Method required by Datatype Framework, not used here.
   */
  public void validate()
  {
  }

  /**
   * Method required by Datatype Framework, not used here.
   */
  public Id getId()
  {
    return null;
  }

  /**
   * Method required by Datatype Framework, not used here.
   */
  public void setId(Id id)
  {
  }

  /**
   * @return the user name as specified in the batch enrollment file.
   */
  public String getRawUserName()
  {
    return _bbAttributes.getString(USER_NAME);
  }

  /**
   * Throws when the user name is missing, or when the lookup fails with a PersistenceException.
   * The failure message carries the raw user name from the file.
   */
  public User getUser() throws ValidationException
  {
    String userName = getRawUserName();
    if(userName == null)
    {
      throw new ValidationException("User name not specified");
    }
    User user;
    try
    {
      UserDbLoader userLoader = UserDbLoader.Default.getInstance();
      user = userLoader.loadByUserName(userName);
    }
    catch(PersistenceException pe)
    {
      throw new ValidationException(BundleManagerFactory.getInstance().getBundle("batch_tools").getString("error.no_user.new", new Object[] { userName }));
    }
    return user;
  }

  /**
   * Gets the course that where this user is intended to be enrolled
   * @return the course ID
   */
  public String getRequestedCourse()
  {
    return _bbAttributes.getString(COURSE_ID);
  }

  /**
   * Returns null for a missing course ID, a failed lookup, or no match alike, so callers cannot
   * tell these apart. The helper reports all three as a missing course or organization.
   */
  public Course getCourse()
  {
    String courseId = getRequestedCourse();
    if(courseId == null)
    {
      return null;
    }
    Course course = null;
    try
    {
      CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
      course = courseLoader.loadByCourseId(courseId);
    }
    catch(PersistenceException pe)
    {
      return null;
    }
    if (course == null)
    {
      return null;
    }
    return course;
  }

  /**
   * Gets the Role with which this user should be enrolled into the course
   * @return the Role as specified in the batch enrollment file
   */
  public String getRawRole()
  {
    String role = _bbAttributes.getString(COURSE_ROLE);
    return role;
  }

  /**
   * Gets the Role with which this user should be enrolled into the course.
   * @return the CourseMembership Role object.
   */
  public CourseMembership.Role getRole(boolean isOrg)
  {
    // The role string is passed through unchanged. A null result is treated by the helper as an
    // invalid role for the course or organization kind given by isOrg.
    return BatchUtil.getRoleFromString(getRawRole(), isOrg);
  }

  /**
   * Determines if the user should enter the course as available or not
   * @return true if the user is available, false if the course is unavailable
   */
  public boolean getCourseAvailable()
  {
    return _bbAttributes.getBoolean(COURSE_AVAILABILITY);
  }

  /**
   * Determine if the system availability of the user should be set as available in the enrollment file or not.
   */
  public boolean getSystemAvailable()
  {
    // This flag applies to the user account, not the membership. The helper persists it only when
    // it differs from the user's current availability.
    return _bbAttributes.getBoolean(SYSTEM_AVAILABILITY);
  }
}
