/*
 * Models one user's membership in one course as a BbObject whose values live in the inherited
 * _bbAttributes map under string keys, which the constructor seeds with defaults and the getters
 * and setters read and write. The nested Role class gives each course role a precedence and a role
 * identifier, linking it to CourseRole records and entitlements loaded from the database, while
 * RoleBucket and CourseMembershipCount are small helper types. setUser keeps the user object and
 * UserId in step, and validate rejects a membership whose course or user id is still unset.
 */
package blackboard.data.course;

import blackboard.base.BbEnum;
import blackboard.base.BbList;
import blackboard.data.Available;
import blackboard.data.BbFile;
import blackboard.data.BbLink;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.Entitled;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityDbUtil;
import blackboard.platform.security.persist.impl.CourseRoleDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CourseMembership extends BbObject implements Available
{
    /**
     * Typed constants built on BbEnum; each carries a precedence, used for ordering, and the
     * identifier of the matching CourseRole.Ident.
     */
    public static final class Role extends BbEnum implements Entitled
    {
        private Role(String enumFieldName, int precedence, String identifier)
        {
            super(enumFieldName);
            _precedence = precedence;
            _identifier = identifier;
        }

        /**
         * Returns the difference of precedences, so a negative result means this role comes before
         * the target: INSTRUCTOR (0) against STUDENT (40) gives -40, and a role against itself
         * gives 0.
         */
        public int comparePrecedence(Role targetRole2)
        {
            return _precedence - targetRole2._precedence;
        }

        /**
         * Goes to the entitlement loader on every call; the result is not kept on the role.
         */
        public Entitlements getEntitlements()
        {
            return SecurityDbUtil.getEntitlementDbLoader().loadByCourseRole(this);
        }

        public static Role[] getValues()
        {
            return (Role[])BbEnum.getValues(Role.class);
        }

        /**
         * fromExternalString and fromFieldName delegate to BbEnum and declare
         * IllegalArgumentException for names that match no constant.
         */
        public static Role fromExternalString(String name)
            throws IllegalArgumentException
        {
            return (Role)BbEnum.fromExternalString(name, Role.class);
        }

        /**
         * Checks the identifier against the six roles' identifiers in turn and returns null for
         * any other string; a null argument throws NullPointerException at the first equals call.
         */
        public static Role fromIdentifier(String identifier)  // not part of interface ...
        {
            if (identifier.equals(CourseRole.Ident.Instructor.getIdentifier()))
                return INSTRUCTOR;
            if (identifier.equals(CourseRole.Ident.TeachingAssistant.getIdentifier()))
                return TEACHING_ASSISTANT;
            if (identifier.equals(CourseRole.Ident.CourseBuilder.getIdentifier()))
                return COURSE_BUILDER;
            if (identifier.equals(CourseRole.Ident.Grader.getIdentifier()))
                return GRADER;
            if (identifier.equals(CourseRole.Ident.Student.getIdentifier()))
                return STUDENT;
            if (identifier.equals(CourseRole.Ident.Guest.getIdentifier()))
                return GUEST;
            return null;
        }

        public static Role fromFieldName(String fieldName)
            throws IllegalArgumentException
        {
            return (Role)BbEnum.fromFieldName(fieldName, Role.class);
        }

        public String getIdentifier()
        {
            return _identifier;
        }

        /**
         * The course role record of the database that carries this role's identifier.
         */
        public CourseRole getDbRole()
        {
            // Runs a lookup by identifier on each call.
            return CourseRoleDAO.get().loadByIdentifier(_identifier);
        }

        /**
         * Precedence grows in steps of ten from INSTRUCTOR at 0 to GUEST at 50, which is the order
         * comparePrecedence reports.
         */
        public static final Role INSTRUCTOR = new Role("INSTRUCTOR", 0, CourseRole.Ident.Instructor.getIdentifier());
        public static final Role TEACHING_ASSISTANT = new Role("TEACHING_ASSISTANT", 10, CourseRole.Ident.TeachingAssistant.getIdentifier());
        public static final Role COURSE_BUILDER = new Role("COURSE_BUILDER", 20, CourseRole.Ident.CourseBuilder.getIdentifier());
        public static final Role GRADER = new Role("GRADER", 30, CourseRole.Ident.Grader.getIdentifier());
        public static final Role STUDENT = new Role("STUDENT", 40, CourseRole.Ident.Student.getIdentifier());
        public static final Role GUEST = new Role("GUEST", 50, CourseRole.Ident.Guest.getIdentifier());
        /**
         * NONE comes from defineAlias and DEFAULT from defineDefault, both on STUDENT, not from
         * the constructor; DEFAULT is the role a new membership starts with.
         */
        public static final Role NONE = (Role)defineAlias(STUDENT);
        public static final Role DEFAULT = (Role)defineDefault(STUDENT);
        private int _precedence;
        private String _identifier;

    }


    /**
     * Role buckets: TEACHING holds the roles that act as instructor, TAKING holds STUDENT and GUEST,
     * SUPPORTING holds the other roles.
     */
    public static enum RoleBucket
    {
        TEACHING, SUPPORTING, TAKING
    }

    /**
     * The number of memberships of one course role, as a grouped count query returns it.
     */
    public static class CourseMembershipCount
    {
        /**
         * _courseRoleIdent and _count are fixed at construction; _courseRole stays null until
         * setCourseRole is called.
         */
        private CourseRole.Ident _courseRoleIdent;
        private long _count;
        private CourseRole _courseRole;

        public CourseMembershipCount(CourseRole.Ident courseRoleIdent, long count)
        {
            _courseRoleIdent = courseRoleIdent;
            _count = count;
        }

        public CourseRole.Ident getCourseRoleIdent()
        {
            return _courseRoleIdent;
        }

        public long getCount()
        {
            return _count;
        }

        public CourseRole getCourseRole()
        {
            return _courseRole;
        }

        public void setCourseRole(CourseRole courseRole)
        {
            _courseRole = courseRole;
        }
    }


    /**
     * Registers every attribute key with its starting value: ids start as Id.UNSET_ID, which
     * validate rejects for CourseId and UserId, the role is Role.DEFAULT, favorite links an empty
     * BbLink list, the image an empty BbFile, and the strings and dates null.
     */
    public CourseMembership()
    {
        _bbAttributes.setId("UserId", Id.UNSET_ID);
        _bbAttributes.setId("CourseId", Id.UNSET_ID);
        _bbAttributes.setId("DataSourceId", Id.UNSET_ID);
        
        _bbAttributes.setBbEnum("Role", Role.DEFAULT);
        
        _bbAttributes.setObject("FavoriteLinks", new BbList(BbLink.class));
        _bbAttributes.setObject("ImageFile", new BbFile());
        
        _bbAttributes.setString("Introduction", null);
        _bbAttributes.setString("Notes", null);
        _bbAttributes.setString("PersonalInfo", null);
        
        // Only IsAvailable, ReceiveEmail and IncludedInRoster start true; the other booleans start
        // false.
        _bbAttributes.setBoolean("HasCartridgeAccess", false);
        _bbAttributes.setBoolean("IsAvailable", true);
        _bbAttributes.setBoolean("ReceiveEmail", true);
        _bbAttributes.setBoolean("IncludedInRoster", true);
        _bbAttributes.setBoolean("IsLimitedGrader", false);
        _bbAttributes.setBoolean("IsOrganizationMembership", false);
        _bbAttributes.setString("BatchUID", null);
        
        _bbAttributes.setInteger("RowStatus", 0);
        
        _bbAttributes.setCalendar("EnrollmentDate", null);
        _bbAttributes.setCalendar("LastAccessDate", null);
    
        
        // ChildCourseId and DataSourceId also start unset, but validate does not check them.
        _bbAttributes.setId("ChildCourseId", Id.UNSET_ID);
        
        // Registers the User key without a value; setUser supplies it.
        _bbAttributes.setObject("User");
    }

    public Id getUserId()
    {
        return _bbAttributes.getSafeId("UserId");
    }

    public void setUserId(Id iUserId)
    {
        _bbAttributes.setId("UserId", iUserId);
    }

    
    public Id getCourseId()
    {
        return _bbAttributes.getSafeId("CourseId");
    }

    public void setCourseId(Id iCourseId)
    {
        _bbAttributes.setId("CourseId", iCourseId);
    }

    
    public Id getDataSourceId()
    {
        return _bbAttributes.getSafeId("DataSourceId");
    }

    public void setDataSourceId(Id iDataSourceId)
    {
        _bbAttributes.setId("DataSourceId", iDataSourceId);
    }

    
    public boolean getIsAvailable()
    {
        return _bbAttributes.getSafeBoolean("IsAvailable");
    }

    public void setIsAvailable(boolean bIsAvailable)
    {
        _bbAttributes.setBoolean("IsAvailable", bIsAvailable);
    }

    
    public Role getRole()
    {
        return (Role) _bbAttributes.getBbEnum("Role");
    }

    public void setRole(Role eRole)
    {
        _bbAttributes.setBbEnum("Role", eRole);
    }

    
    public boolean getHasCartridgeAccess()
    {
        return _bbAttributes.getSafeBoolean("HasCartridgeAccess");
    }

    public void setHasCartridgeAccess(boolean bHasCartridgeAccess)
    {
        _bbAttributes.setBoolean("HasCartridgeAccess", bHasCartridgeAccess);
    }

    
    public boolean getReceiveEmail()
    {
        return _bbAttributes.getSafeBoolean("ReceiveEmail");
    }

    public void setReceiveEmail(boolean bReceiveEmail)
    {
        _bbAttributes.setBoolean("ReceiveEmail", bReceiveEmail);
    }

    
    public boolean getIncludedInRoster()
    {
        return _bbAttributes.getSafeBoolean("IncludedInRoster");
    }

    public void setIncludedInRoster(boolean bIncludedInRoster)
    {
        _bbAttributes.setBoolean("IncludedInRoster", bIncludedInRoster);
    }

    public BbList<BbLink> getFavoriteLinks()
    {
        return (BbList<BbLink>) _bbAttributes.getObject("FavoriteLinks");
    }

    public void setFavoriteLinks(BbList<BbLink> favoriteLinks)
    {
        _bbAttributes.setObject("FavoriteLinks", favoriteLinks);
    }

    /**
     * If the stored list is null, for example after setFavoriteLinks(null), a new empty BbLink
     * list is stored first; the link is then added to the list fetched from the attributes without
     * storing it again.
     */
    public void appendFavoriteLink(BbLink favoriteLink)
    {
        BbList<BbLink> list = (BbList<BbLink>) _bbAttributes.getObject("FavoriteLinks");
        if (list == null)
        {
            list = new BbList(BbLink.class);
            _bbAttributes.setObject("FavoriteLinks", list);
        }
            
        list.add(favoriteLink);
    }        
    
    public BbFile getImageFile()
    {
        return (BbFile) _bbAttributes.getObject("ImageFile");
    }

    public void setImageFile(BbFile imageFile)
    {
        _bbAttributes.setObject("ImageFile", imageFile);
    }

    
    public String getIntroduction()
    {
        return _bbAttributes.getSafeString("Introduction");
    }

    public void setIntroduction(String strIntroduction)
    {
        _bbAttributes.setString("Introduction", strIntroduction);
    }

    
    public String getPersonalInfo()
    {
        return _bbAttributes.getSafeString("PersonalInfo");
    }

    public void setPersonalInfo(String strPersonalInfo)
    {
        _bbAttributes.setString("PersonalInfo", strPersonalInfo);
    }

    public String getNotes()
    {
        return _bbAttributes.getSafeString("Notes");
    }

    public void setNotes(String strNotes)
    {
        _bbAttributes.setString("Notes", strNotes);
    }
    
    
    public Calendar getEnrollmentDate()
    {
        return _bbAttributes.getCalendar("EnrollmentDate");
    }

    public void setEnrollmentDate(Calendar cEnrollmentDate)
    {
        _bbAttributes.setCalendar("EnrollmentDate", cEnrollmentDate);
    }

    
    public Calendar getLastAccessDate()
    {
        return _bbAttributes.getCalendar("LastAccessDate");
    }

    public void setLastAccessDate(Calendar cLastAccessDate)
    {
        _bbAttributes.setCalendar("LastAccessDate", cLastAccessDate);
    }

    public Id getChildCourseId()
    {
        return _bbAttributes.getSafeId("ChildCourseId");
    }

    public void setChildCourseId(Id courseId)
    {
        _bbAttributes.setId("ChildCourseId", courseId);
    }
    
    public boolean getIsLimitedGrader()
    {
        return _bbAttributes.getSafeBoolean("IsLimitedGrader");
    }

    public void setIsLimitedGrader(boolean bIsLimitedGrader)
    {
        _bbAttributes.setBoolean("IsLimitedGrader", bIsLimitedGrader);
    }

    /**
     * The batch uid is kept in the course_users_uid table; it is set here only when a lookup loads
     * it along with the membership.
     */
    public String getBatchUID()
    {
        // Read with getString, not getSafeString as Introduction, Notes and PersonalInfo are, and
        // BatchUID starts as null.
        return _bbAttributes.getString("BatchUID");
    }

    public void setBatchUID(String batchUID)
    {
        _bbAttributes.setString("BatchUID", batchUID);
    }

    /**
     * Records whether the membership is in an organization rather than a course; set by lookups
     * that know the service level of the course.
     */
    public void initIsOrganizationMembership(boolean isOrganizationMembership)
    {
        _bbAttributes.setBoolean("IsOrganizationMembership", isOrganizationMembership);
    }

    /**
     * The identifiers of the given roles, in the same order.
     */
    public static List<String> getRoleIdentifers(List<Role> roles)
    {
        // The list is presized to the input; a null list or a null element throws
        // NullPointerException.
        List<String> identifiers = new ArrayList<String>(roles.size());
        for (Role role : roles)
        {
            identifiers.add(role.getIdentifier());
        }
        return identifiers;
    }

    public User getUser()
    {
        return (User) _bbAttributes.getObject("User");
    }

    public void setUser(User user)
    {
        // UserId is set first from the user, so a null user throws NullPointerException before
        // anything changes and the two values stay in step; setUserId alone does not touch User.
        setUserId(user.getId());
        _bbAttributes.setObject("User", user);
    }
    
    
    public static final DataType DATA_TYPE = new DataType(CourseMembership.class);
    /**
     * A second name for the same DataType object.
     */
    @Deprecated
    public static final DataType COURSE_MEMBERSHIP_DATA_TYPE = DATA_TYPE;
    
    public DataType getDataType()
    {
        return DATA_TYPE;
    }
    
    /**
     * Both checks run before throwing, so a membership with neither id set gets one exception
     * carrying two warnings; with both set nothing is thrown.
     */
    public void validate() throws ValidationException
    {
        ValidationException ve = new ValidationException();
        
        Id iCourseId = getCourseId();
        Id iUserId = getUserId();
        
        if (iCourseId.equals(Id.UNSET_ID))
        {
            ve.addWarning(new ValidationWarning(
                "Required field not set",
                "CourseId value must be set."));
        }
        
        if (iUserId.equals(Id.UNSET_ID))
        {
            ve.addWarning(new ValidationWarning(
                "Required field not set",
                "UserId value must be set."));
        }
        
        if (ve.getWarnings().size() > 0)
            throw ve;
    
    }
}
