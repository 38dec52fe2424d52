package blackboard.platform.email;

import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.impl.mapping.MappingUtils;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.impl.UserDbLoaderImpl;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Utility class for loading lists of users, groups, roles.
 */
public class EmailUserLoaderUtil
{
  /**
   * Loads users by the passed in course id are available (both user and course
   * membership record availability flags are set to true)
   *
   * @param courseId the course ID
   * @return a list of Users matching the course ID
   */
  public static List<User> loadByCourseId(Id courseId)
  {
    // All loaders in this class swallow persistence failures and return an empty list, so callers
    // cannot tell an error from "no users".
    try
    {
      UserDbLoaderImpl userLoader = (UserDbLoaderImpl) UserDbLoader.Default.getInstance();
      // The filtered map limits the columns read to email, user name, given name, family name and
      // id.
      return userLoader.loadAvailableByCourseId(courseId, getFilteredMap());
    }
    catch (PersistenceException e)
    {
      return new ArrayList<User>();
    }
  }
  
  /**
   * Loads all available groups by the passed in course id.
   * 
   * @param courseId the course ID
   * @return a list of Groups
   */
  public static List<Group> loadGroupsByCourseId(Id courseId)
  {
    try
    {
      GroupDbLoader groupLoader = GroupDbLoader.Default.getInstance();
      return groupLoader.loadAvailableByCourseId(courseId);
    }
    catch (PersistenceException e)
    {
      return new ArrayList<Group>();
    }
  }

  /**
   * Loads students by the passed in course id.
   * 
   * @param courseId the course ID
   * @return a list of Users with a Student role on the course
   */
  public static List<User> loadStudentsByCourseId(Id courseId)
  {
    return loadAvailableByCourseIdAndRole(courseId, CourseMembership.Role.STUDENT);
  }


  /**
   * Loads instructors by the passed in course id.
   * 
   * @param courseId the course ID
   * @return a list of Users with an Instructor role on the course
   */
  public static List<User> loadInstructorsByCourseId(Id courseId)
  {
    return loadAvailableByCourseIdAndRole(courseId, CourseMembership.Role.INSTRUCTOR);
  }


  /**
   * Loads Teacher's Assistants by the course id.
   * 
   * @param courseId the course ID
   * @return a list of Users with a TA role on the course
   */
  public static List<User> loadTasByCourseId(Id courseId)
  {
    return loadAvailableByCourseIdAndRole(courseId, CourseMembership.Role.TEACHING_ASSISTANT);
  }


  /**
   * Loads Course Observers by the course id.
   * 
   * @param courseId the course ID
   * @return a list of Users with an Observer role on the course
   */
  public static List<User> loadObserversByCourseId(Id courseId)
  {
    try
    {
      UserDbLoaderImpl userLoader = (UserDbLoaderImpl) UserDbLoader.Default.getInstance();
      return userLoader.loadAvailableObserversByCourseId(courseId, getFilteredMap());
    }
    catch (PersistenceException e)
    {
      return new ArrayList<User>();
    }
  }


  /**
   * Loads users by course id and a given role.
   * 
   * @param courseId the id of the course.
   * @param role the role of the user.
   * @return a list of Users.
   */
  private static List<User> loadAvailableByCourseIdAndRole(Id courseId, CourseMembership.Role role)
  {
    try
    {
      UserDbLoaderImpl userLoader = (UserDbLoaderImpl) UserDbLoader.Default.getInstance();
      return userLoader.loadAvailableByCourseIdAndRole(courseId, role, getFilteredMap());
    }
    catch (PersistenceException e)
    {
      return new ArrayList<User>();
    }
  }

  /**
   * If the id passed in is a group, returns list of users in that group. If the id passed in is a group set
   * then the list of users from the groups in that group set is returned.
   *
   * @param groupId - the id of the group or the group set
   * @return list of users as part of the group or group set
   */
  public static List<User> loadByGroupOrGroupSet(Id groupId)
  {
    // Any exception, including a group that does not exist, yields an empty list.
    try
    {
      Group group = GroupDAO.get().loadById(groupId);
      List<User> listOfUsers = new ArrayList<User>();

      // if the group is a group set
      if (group.isGroupSet())
      {
        // A group set is flattened by concatenating its member groups. A user who belongs to
        // several groups appears more than once.
        List<Group> subGroups = group.loadSetGroups();
        if (null != subGroups && !(subGroups.isEmpty()))
        {
          // iterate through the groups in the group set and load the users which are part of that group
          for (Group g : subGroups)
          {
            List<User> listOfUsersInGroup = loadByGroupId(g.getId());
            if (null != listOfUsersInGroup && !(listOfUsersInGroup.isEmpty()))
            {
              for (User u : listOfUsersInGroup)
              {
                listOfUsers.add(u);
              }
            }
          }
        }
        return listOfUsers;
      }
      else
      {
        return loadByGroupId(groupId);
      }
    }
    catch (Exception e) {
      return new ArrayList<User>();
    }
  }

  /**
   * Loads all available users by the passed in group id.
   * 
   * @param groupId the group ID
   * @return a list of Users in this group
   */
  public static List<User> loadByGroupId(Id groupId)
  {
    try
    {
      UserDbLoaderImpl userLoader = (UserDbLoaderImpl) UserDbLoader.Default.getInstance();
      return userLoader.loadAvailableForEmailByGroupId(groupId, getFilteredMap());
    }
    catch (Exception e)
    {
      return new ArrayList<User>();
    }
  }
  
 /**
  * Load available users by group id.
  * 
  * @param groupIdStr
  *          the group ID string
  * @return a list of available Users in this group
   */
  public static List<User> loadByGroupId(String groupIdStr) 
  {
    try
    {
      // If the string cannot be turned into a Group id, the exception is caught and an empty list
      // is returned.
      Id groupId = Id.generateId(Group.DATA_TYPE, groupIdStr);

      UserDbLoaderImpl userLoader = (UserDbLoaderImpl) UserDbLoader.Default.getInstance();
      return userLoader.loadAvailableForEmailByGroupId(groupId, getFilteredMap());
    }
    catch(Exception e)
    {
    	return new ArrayList<User>();
    }
  }

  /**
   * Loads all available users by the passed in list of user ids.
   * 
   * @param strUserIds
   *          the list of user id strings
   * @return a list of Users matching the user ids
   */
  public static List<User> loadByUserIds(List<String> strUserIds)
  {
    // Each id is handled independently. A bad or missing id is skipped silently, and users that
    // are not available are left out.
    Iterator<String> iterator = strUserIds.iterator();
    List<User> listOfUsers = new ArrayList<User>();
    while (iterator.hasNext())
    {
      try
      {
        // The loader is fetched again on every iteration. The result preserves the input order of
        // the ids that loaded.
        UserDbLoader userLoader =  UserDbLoader.Default.getInstance();
        Id id = Id.generateId(User.DATA_TYPE, iterator.next());
        User user = userLoader.loadById(id);
        if (null != user && user.getIsAvailable() == true)
        {
          listOfUsers.add(user);
        }
      }
      catch (Exception e)
      {
      }
    }
    return listOfUsers;
  }

  /**
   * Loads all available (user.rowstatus == 0) users' emails, full names, last names, first names 
   * 
   * @return a list of available Users formatted as InternetAddresses 
   * @throws PersistenceException
   */
  public static List<InternetAddress> loadSystemAvailableInternetAddresses() throws PersistenceException
  {
       InternetAddressCustomHandler handler = new InternetAddressCustomHandler();

       SimpleSelectQuery query = new SimpleSelectQuery(getFilteredMap(), handler);
       BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
       // RowStatus 0 together with IsAvailable true selects users who are active and not deleted
       // across the whole system.
       query.addWhere("RowStatus", 0);
       query.addWhere("IsAvailable", Boolean.TRUE);
       bbPm.runDbQuery(query);
       
       return handler.getAddresses();
  }
  
  /**
   * Loads all system available users (by JOINing with crsrole and crsmain) by a given course role as internet address
   * 
   * @param role
   * @return a list of formatted internet addresses
   * @throws PersistenceException
   */
  public static List<InternetAddress> loadSystemAvailableInternetAddressesByRole(CourseMembership.Role role) throws PersistenceException
  {
    InternetAddressCustomHandler handler = new InternetAddressCustomHandler();
    // Both the query and the handler are single-use, and the handler holds the results after
    // runDbQuery.
    LoadAvailableByRoleQuery query = new LoadAvailableByRoleQuery(role, handler);
    
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    bbPm.runDbQuery(query);
    
    return handler.getAddresses();
  }
  
  /**
   * Loads a system admin designate email address
   * @return InternetAddress
   * @throws PersistenceException
   * @throws AddressException if the SystemRegistry email is not a valid email address
   */
  public static InternetAddress loadSystemAdminDesignateInternetAddress() throws PersistenceException, AddressException
  {
    //load system admin designate email address from SystemRegistry table
    SystemRegistryEntryDbLoader srl = SystemRegistryEntryDbLoader.Default.getInstance();
    // If the registry entry is missing, this will likely fail before validation. Otherwise, an
    // invalid stored value throws AddressException.
    String designatedEmail = srl.loadByKey("sysadmin_email_designate").getValue();
    // this may throw exceptions
    InternetAddress a = AddressUtil.getValidAddress(designatedEmail);

    return a;
  }

  /**
   * Common utility method to create the db mapping
   * 
   * @return FilteredDbObjectMap
   */
  private static final FilteredDbObjectMap getFilteredMap()
  {
    // These are the only columns that are mapped. The handler reads Email, GivenName and
    // FamilyName, so all three must stay in this list.
    String[] fields = new String[]
    { "Email", "UserName", "GivenName", "FamilyName", "id" };
    FilteredDbObjectMap map = new FilteredDbObjectMap(UserDbMap.MAP, fields);

    return map;
  }

  /**
   * This handler is used to convert database row into a formatted InternetAddresses with full names and handle
   * sql exceptions while trying to convert into InternetAddress
   */
  private static class InternetAddressCustomHandler implements UnmarshallSelectQuery.CustomResultHandler
  {
    /**
     * The list accumulates one address per row that parsed. It is returned directly rather than
     * copied.
     */
    private List<InternetAddress> internetAddresses = null;

    public InternetAddressCustomHandler()
    {
      internetAddresses = new ArrayList<InternetAddress>();
    }

    public void process(Container container, ResultSet rst) throws SQLException
    {
        String USER_EMAIL_ALIAS_COL = UserDbMap.MAP.getMapping("Email").getColumns()[0];
        String USER_GIVENNAME_ALIAS_COL = UserDbMap.MAP.getMapping("GivenName").getColumns()[0];
        String USER_FAMILYNAME_ALIAS_COL = UserDbMap.MAP.getMapping("FamilyName").getColumns()[0];
        
        try {
            // Plain queries expose the unaliased column names, but the role query prefixes them
            // with "u". A failed lookup switches all three names to the aliased form.
            rst.findColumn(USER_EMAIL_ALIAS_COL);
        } catch(SQLException e) {
            USER_EMAIL_ALIAS_COL = MappingUtils.buildColumnAlias("u", UserDbMap.MAP.getMapping("Email").getColumns()[0]);
            USER_GIVENNAME_ALIAS_COL = MappingUtils.buildColumnAlias("u", UserDbMap.MAP.getMapping("GivenName").getColumns()[0]);
            USER_FAMILYNAME_ALIAS_COL = MappingUtils.buildColumnAlias("u", UserDbMap.MAP.getMapping("FamilyName").getColumns()[0]);
        }

      String email = rst.getString(USER_EMAIL_ALIAS_COL);
      String givenName = rst.getString(USER_GIVENNAME_ALIAS_COL);
      String familyName = rst.getString(USER_FAMILYNAME_ALIAS_COL);
      // The personal name uses the SHORT format with empty middle-name and title parts.
      String personal = LocaleManagerFactory.getInstance().getLocale().formatName(givenName, "", familyName, "", BbLocale.Name.SHORT);
      
      // A row with an unparseable or null email is dropped silently, so the result can be shorter
      // than the row count.
      try {
        InternetAddress ia = new InternetAddress(email);
        ia.setPersonal(personal);
        internetAddresses.add(ia);
      }
      catch(Exception e) {
      }
    }

    public List<InternetAddress> getAddresses()
    {
      return internetAddresses;
    }
  }

  private static class LoadAvailableByRoleQuery extends UnmarshallSelectQuery
  {
    CourseMembership.Role _role = CourseMembership.Role.DEFAULT;
    DbObjectMap _map = null;

    private final static String USER_TABLE_ALIAS = "u";

    /**
     * The role is bound as the single parameter of the query. The handler receives each row
     * instead of unmarshalled objects.
     */
    private LoadAvailableByRoleQuery(CourseMembership.Role role, UnmarshallSelectQuery.CustomResultHandler handler)
    {
      super();
      _role = role;
      _map = getFilteredMap();
      this.setCustomResultHandler(handler);
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias must match USER_TABLE_ALIAS so that the select columns unmarshal correctly.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_map, USER_TABLE_ALIAS);
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws PersistenceException, SQLException
    {
      StringBuffer sql = new StringBuffer();

      // DISTINCT stops a user who holds the role in several courses from being returned more than
      // once.
      sql.append("SELECT DISTINCT " + _map.getSelectColumnListSql(USER_TABLE_ALIAS));
      sql.append(" FROM " + UserDbMap.MAP.getTableName() + " " + USER_TABLE_ALIAS + ", "
                  + CourseMembershipDbMap.MAP.getTableName() + " cu, " + CourseDbMap.MAP.getTableName() + " c");
      sql.append(" WHERE " + USER_TABLE_ALIAS + ".pk1 = cu.users_pk1");
      sql.append("       AND " + USER_TABLE_ALIAS + ".sos_id_pk2 = cu.users_sos_id_pk2");
      sql.append("       AND c.pk1 = cu.crsmain_pk1");
      // The guest account is excluded. User, membership and course must all be active (row_status
      // 0) and available.
      sql.append("       AND " + USER_TABLE_ALIAS + ".user_id <> 'guest'");
      sql.append("       AND " + USER_TABLE_ALIAS + ".row_status = 0");
      sql.append("       AND " + USER_TABLE_ALIAS + ".available_ind = 'Y'");
      sql.append("       AND cu.row_status = 0");
      sql.append("       AND cu.available_ind = 'Y'");
      sql.append("       AND c.row_status = 0");
      sql.append("       AND c.available_ind = 'Y'");
      sql.append("       AND cu.role = ?");
      sql.append(" ORDER BY " + USER_TABLE_ALIAS + ".user_id");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // This binds the role to parameter index 1, which is the only "?" in the statement.
      CourseMembershipDbMap.MAP.getMapping("Role").marshall(this.getContainer(), stmt, 1, _role);

      return stmt;
    }
  }
}
