/*
 * Describes the five-column enrollment file to the batch framework and turns its rows into course
 * memberships. The static block fills the header array and the attribute definition map in column
 * order; only Course ID and User Name are required. load looks up an existing membership for a
 * row's course ID and user name, and persist creates a new membership from a BatchEnrollment. Both
 * share a BatchEnrollmentExtraInfo across rows: load stores the user it fetched there, and both
 * reuse that user only when its name matches the row's, ignoring case. Removal and symbolic
 * references are not supported.
 */
package blackboard.platform.batch.enroll;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.batch.BatchSuccess;
import blackboard.platform.batch.BatchUtil;
import blackboard.platform.batch.feed.DataRow;
import blackboard.platform.batch.helper.EntityHelper;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.CourseRoleDbLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EntityHelper for BatchEnrollment
 * 
 */
public class BatchEnrollmentEntityHelper implements EntityHelper
{
  /**
   * Keyed by header name, filled once by the static block and shared by every instance.
   */
  private static final Map<String,PropertyAttributeDefinition> attrdefs = new HashMap<String,PropertyAttributeDefinition>();
  private static final int COURSE_ID_COLUMN = 0;
  private static final int USER_NAME_COLUMN = 1;
  private static final int COURSE_ROLE_COLUMN = 2;
  private static final int SYSTEM_AVAILABILITY = 3;
  private static final int COURSE_AVAILABILITY = 4;
  private static final int NUMBER_OF_COLUMNS = 5;
  /**
   * The user name is the key column, not the course ID, even though the course ID comes first in
   * each row.
   */
  private static final int KEY_COLUMN = USER_NAME_COLUMN;
  /**
   * Indexed by column number, so headers[0] is "Course ID" and headers[4] is "Course
   * Availability".
   */
  private static final String[] headers = new String[NUMBER_OF_COLUMNS];
  
  private static void addColumn(int num, String name, PropertyAttributeDefinition.ValueType vt, boolean required)
  {
    BasePropertyDefinition d = new BasePropertyDefinition();
    d.setName(name);
    d.setValueType(vt);
    d.setSystemRequired(required);
    attrdefs.put(name, d);
    // The column number decides the header's position, so each constant above must be a distinct
    // index below NUMBER_OF_COLUMNS.
    headers[num] = name;
  }
  

  static
  {
    addColumn(COURSE_ID_COLUMN, BatchEnrollment.COURSE_ID, PropertyAttributeDefinition.ValueType.ShortString, true);
    addColumn(USER_NAME_COLUMN, BatchEnrollment.USER_NAME, PropertyAttributeDefinition.ValueType.ShortString, true);
    addColumn(COURSE_ROLE_COLUMN, BatchEnrollment.COURSE_ROLE, PropertyAttributeDefinition.ValueType.ShortString, false);
    addColumn(SYSTEM_AVAILABILITY, BatchEnrollment.SYSTEM_AVAILABILITY, PropertyAttributeDefinition.ValueType.Boolean, false);
    addColumn(COURSE_AVAILABILITY, BatchEnrollment.COURSE_AVAILABILITY, PropertyAttributeDefinition.ValueType.Boolean, false);
  }

  

  public void init()
  {
  }

  public String[] getFixedHeaderRow()
  {
    // Hands out a copy so a caller cannot reorder or overwrite the shared static header array.
    return (String[])headers.clone();
  }

  public int minimumColumns()
  {
    // Two matches the two required columns, Course ID and User Name, which sit at positions 0 and
    // 1.
    return 2;
  }

  public boolean variableLineLengthAllowed()
  {
    return true;
  }

  public String mapToSymbolicReference(Id id, PropertyAttributeDefinition def)
  {
    return null;
  }

  public Id mapFromSymbolicReference(String val, PropertyAttributeDefinition def)
  {
    // no supported symbolic refs.
    return null;
  }

  public boolean isUniqueAttributeKeyExists()
  {
    return false;
  }

  public String getUniqueAttributeKey()
  {
    return null;
  }

  public Object load(String[] line, Object obExtras) throws KeyNotFoundException, PersistenceException
  {
    String rawCourseId = line[COURSE_ID_COLUMN];
    String rawUserId = line[USER_NAME_COLUMN];
    User user = null;
    BatchEnrollmentExtraInfo extras = null;
    // Without extras, or with extras of another type, the user is always loaded from the database
    // below.
    if(obExtras != null && obExtras instanceof BatchEnrollmentExtraInfo)
    {
      extras = (BatchEnrollmentExtraInfo)obExtras;
      user = extras.getCachedUser();
      if(user != null)
      {
        // A cached "JSmith" is reused for a row naming "jsmith"; a row for any other name drops it
        // and forces a fresh lookup.
        if(!(user.getUserName().equalsIgnoreCase(rawUserId)))
        {
          user = null;
        }
      }
    }
    
    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
    Course course = courseLoader.loadByCourseId(rawCourseId);
    if(course == null)
    {
      // A missing course gives null, which exists reports as false.
      return null;
    }
    Id courseId = course.getId();

    UserDbLoader userLoader = UserDbLoader.Default.getInstance();
    
    
    if(user == null)
    {
      user = userLoader.loadByUserName(rawUserId);
      if(user == null)
      {
        return null;
      }
      // Only a freshly loaded user is cached, so the next row for the same user name skips the
      // user lookup.
      if(extras != null)
      {
        extras.setCachedUser(user);
      }
    }    
    Id userId = user.getId();
    CourseMembershipDbLoader loader = CourseMembershipDbLoader.Default.getInstance();
    CourseMembership courseMembership = loader.loadByCourseAndUserId(courseId, userId);
    // Null when the user has no membership in the course.
    return courseMembership;

  }

  public BatchSuccess persist(Object target, Object obExtras) throws PersistenceException, ValidationException
  {
    BatchSuccess success = null;
    // Any other target type makes persist return null without doing anything.
    if(target instanceof BatchEnrollment)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("batch_tools");
      // Stays false unless extras say otherwise, so a row is treated as a course enrollment by
      // default.
      boolean isOrg = false;

      User user = null;
      BatchEnrollment batch = (BatchEnrollment) target;
      if(obExtras != null && obExtras instanceof BatchEnrollmentExtraInfo)
      {
        BatchEnrollmentExtraInfo extras = (BatchEnrollmentExtraInfo)obExtras;
        isOrg = extras.isOrg();
        user = extras.getCachedUser();
        if(user != null)
        {
          if(!(user.getUserName().equalsIgnoreCase(batch.getRawUserName())))
          {
            user = null;
          }
        }
      }
      
      
      if(user == null)
      {
        user = batch.getUser();
      }
      User ctxUser = ContextManagerFactory.getInstance().getContext().getUser();
      
      
      if(ctxUser != null && user != null)
      {
        // A context user who is not a system administrator may not enroll a system administrator.
        // The check is skipped when either user is null.
        if(!RoleUtil.isUserSystemAdmin(ctxUser) && RoleUtil.isUserSystemAdmin(user))
        {
          throw new ValidationException(bundle.getString("error.admin.permission"));
        }
      }
      CourseMembership mem = new CourseMembership();
      Course course = batch.getCourse();
      
      if(course == null)
      {
        String noCourseKey = isOrg ? "error.no_course.organization.new" : "error.no_course.course.new"; 
        throw new ValidationException(bundle.getString(noCourseKey, new Object[] {batch.getRequestedCourse()}));
      }
      
      // Rejects a mismatch in either direction. For example, an organization ID in a course run
      // fails with the course form of the message.
      if(course.isOrganization() != isOrg)
      {
        String noCourseKey = isOrg ? "error.not_thing.organization.new" : "error.not_thing.course.new";
        throw new ValidationException(bundle.getString(noCourseKey, new Object[] {batch.getRequestedCourse()}));
      }
      
      mem.setCourseId(course.getId());
      if(user == null)
      {
        user = batch.getUser();
      }
      Id userId = user.getId();
      mem.setUserId(userId);
      CourseMembership.Role myRole = batch.getRole(isOrg);
      if(myRole == null)
      {
        // The message lists the roles allowed for this mode next to the raw role that failed to
        // match.
        throw new ValidationException(BundleManagerFactory.getInstance().getBundle("batch_tools").getString("error.invalid.role.new", new Object[] { batch.getRawRole(), BatchUtil.getRoleList(true, isOrg) }));
      }
      mem.setRole(myRole);
      mem.setIsAvailable(batch.getCourseAvailable());
      CourseMembershipDbPersister persister = CourseMembershipDbPersister.Default.getInstance();
      // The membership is saved before the user's availability changes, so an exception in the
      // user update leaves the enrollment in place.
      persister.persist(mem);



      boolean systemAvailable = batch.getSystemAvailable();
      // The user is written only when the file's System Availability differs from the stored
      // value, which avoids an update on every row.
      if(user.getIsAvailable() != systemAvailable)
      {
        UserDbPersister userPersister = UserDbPersister.Default.getInstance();
        user.setIsAvailable(systemAvailable);
        userPersister.persist(user);
      }


      CourseRoleDbLoader loader = CourseRoleDbLoader.Default.getInstance();
      CourseRole role = loader.loadByIdentifier(myRole.getIdentifier());

      // The same role has separate display names for organizations and courses, and isOrg picks
      // which one is used.
      String roleName = isOrg ? role.getOrgName() : role.getCourseName();
      success = new BatchSuccess(bundle.getString(isOrg ? "enrollment.success.organization" : "enrollment.success.course",
          new Object[] { user.getUserName(), batch.getRequestedCourse(), roleName }));

      success.setIsBatchEnrollment(true);
      // Marks the success as an enrollment and records the course, so callers can collect the IDs
      // of affected courses.
      success.setAffectedCourseId(course.getId());
    }
    return success;

  }

  public BatchSuccess remove(String[] line, Object extras)
  {
    // not supported.
    return null;
  }

  public BatchSuccess previewRemove(String[] line, Object extras)
  {
    // not supported.
    return null;
  }

  public boolean exists(String[] line, Object extras)
  {
    try
    {
      // Any lookup failure counts as not existing, and the exception is dropped.
      return load(line, extras) != null;
    }
    catch(KeyNotFoundException e)
    {
    }
    catch(PersistenceException e)
    {
    }
    return false;
  }

  public List<PropertyAttributeDefinition> getAttributeDefinitions()
  {
    List<PropertyAttributeDefinition> list = new ArrayList<PropertyAttributeDefinition>();
    list.addAll(attrdefs.values());
    return list;
  }

  public Map<String, PropertyAttributeDefinition> getAttributeDefinitionsMap()
  {
    // Returns the shared static map itself rather than a copy.
    return attrdefs;
  }

  public int getKeyColumn()
  {
    return KEY_COLUMN;
  }

  public String getKeyColumnId(String[] line)
  {
    // Reads the same column as KEY_COLUMN.
    return line[USER_NAME_COLUMN];
  }

  public List<PropertyAttributeDefinition> getSupportedAttributes()
  {
    return getAttributeDefinitions();
  }

  public void processKeyColumn(String[] header, Map<String, PropertyAttributeDefinition> defMap)
  {
    //nop
  }

  /**
   * BatchEnrollment requires both a Course ID and a User Name, so there are no default values.
   * @return always null
   */
  public String getDefaultValue(DataRow row, PropertyAttributeDefinition def)
  {
    // Required columns have no default, and the optional ones get their defaults from
    // BatchEnrollment's constructor, not from here.
    return null;
  }
}
