/*
 * Holds one course member's display details for the gradebook: names, user name, student id, role
 * names, availability, and access and modification dates, mapped by the table annotation to
 * course_users. Its own id identifies the course-user record, while getUserId returns a separate
 * user key, so the two must not be swapped. The id constructor passes its argument through
 * fixDataType, and callers holding a course-membership id can do the same; that method turns such
 * an id into one of this class's data type with the same primary key.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.CourseMembership;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Date;

@Table ("course_users")
public class CourseUserInformation extends AbstractIdentifiable {
	
 // Data type that fixDataType stamps onto ids so they identify this class rather than a course
 // membership.
 public static final DataType DATA_TYPE = new DataType(CourseUserInformation.class);
    private String _firstName;
    private String _lastName;
    private String _userName;
    private String _studentId;
    private Date _lastAccessDate;
    private Date _lastModifyTime;
    private String _courseRoleName;
    private String _orgRoleName;
    // User key, kept apart from the inherited id, which is the course-user key.
    private Id users_pk1;
    private boolean available;
    
    public CourseUserInformation()
    {
    }
    
    // Routes the given id through fixDataType, so a course-membership id with primary key 42 is
    // stored as this class's id with primary key 42.
    public CourseUserInformation(Id courseUserId) {
    	
		setId(fixDataType(courseUserId));
	}

	public Id getUserId() {
		return users_pk1;
	}

	public void setUserId(Id users_pk1) {
		this.users_pk1 = users_pk1;
	}

    public String getFirstName()
    {
        return _firstName;
    }
    
    public void setFirstName(String firstName)
    {
        _firstName = firstName;
    }
    public String getLastName()
    {
        return _lastName;
    }
    
    public void setLastName(String lastName)
    {
        _lastName = lastName;
    }
    public String getUserName()
    {
        return _userName;
    }
    
    public void setUserName(String userId)
    {
        _userName = userId;
    }
    public String getStudentId()
    {
        return _studentId;
    }
    
    public void setStudentId(String id)
    {
        _studentId = id;
    }
    public Date getLastAccessDate()
    {
        return _lastAccessDate;
    }
    
    public void setLastAccessDate(Date lastAccessDate)
    {
        _lastAccessDate = lastAccessDate;
    }
    
    // Calls getExternalString on the result of getId, so an id must be set before this object is
    // printed.
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append("\n CourseUserInformation[");
    	sb.append("[firstName:" + _firstName +"]");
    	sb.append("[lastName:" + _lastName +"]");
    	sb.append("[userName:" + _userName +"]");
    	sb.append("[courseUserId:" + getId().getExternalString() +"] ]");
    	return sb.toString();
    }
    
	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
	
	/**
	 * Helper method to ensure we are dealing with the right id. There are different ids used for CourseMembership and CourseUserInformation
	 * object.
	 */
	public static Id fixDataType(Id studentId)
	{
		// Only a course-membership id is converted; an id of any other data type, including one
		// already of this class's type, is returned unchanged. A null id fails here on the
		// getDataType call.
		if (studentId.getDataType().equals(CourseMembership.DATA_TYPE))
		{
			try {
				// Casts to PkId to reuse its primary key with this class's data type; a failure to
				// build the id is rethrown unchecked, so callers need no checked exception
				// handling.
				return Id.generateId(DATA_TYPE, ((PkId)studentId).getPk1());
			} catch (PersistenceException e) {
				throw new RuntimeException(e); 
				
			}        			
		}            
		return studentId;
	}
	
	public Date getLastModifyTime()
    {
        return _lastModifyTime;
    }
    
    public void setLastModifyTime(Date lastModifyTime)
    {
        _lastModifyTime = lastModifyTime;
    }

    public String getCourseRoleName()
    {
        return _courseRoleName;
    }

    public void setCourseRoleName(String courseRoleName)
    {
        _courseRoleName = courseRoleName;
    }

    public String getOrgRoleName()
    {
        return _orgRoleName;
    }

    public void setOrgRoleName(String orgRoleName)
    {
        _orgRoleName = orgRoleName;
    }
    
	 
}
