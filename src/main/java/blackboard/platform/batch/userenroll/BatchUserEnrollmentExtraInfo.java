package blackboard.platform.batch.userenroll;

import blackboard.data.user.User;
import blackboard.persist.Id;

/**
 * This class is used to pass extra information for Batch enrollment of users.
 */
public	class		BatchUserEnrollmentExtraInfo
			{ 
	private		boolean				isOrg;
	private		Id					courseId;
	private		User				cachedUser = null;
	
	public boolean isOrg() {
		return isOrg;
	}
	public void setOrg(boolean isOrg) {
		this.isOrg = isOrg;
	}
	public Id getCourseId() {
		return courseId;
	}
	public void setCourseId(Id courseId) {
		this.courseId = courseId;
	}
	public User getCachedUser() {
		return cachedUser;
	}
	public void setCachedUser(User cachedUser) {
		this.cachedUser = cachedUser;
	}
}
