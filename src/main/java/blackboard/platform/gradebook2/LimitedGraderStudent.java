/*
 * Maps a limited_grader row that pairs a grader's course membership with a student's course
 * membership. Only the two Id fields carry column annotations. The user id, child course and name
 * fields are plain in-memory values that the loading code must fill in. getStudentName combines
 * those name fields, and possibly the child course, into a display string.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

@Table("limited_grader")
public class LimitedGraderStudent extends AbstractIdentifiable {

	/**
	 * Persistence type tag keyed on this class.
	 */
	public static final DataType DATA_TYPE = new DataType(LimitedGraderStudent.class);
	
	/**
	 * Foreign key to the grader's CourseMembership row.
	 */
	@Column(value="grader_course_user_pk1", def="graderCourseUserId")
	@RefersTo(CourseMembership.class)
	private Id _graderCourseUserId;
	
	/**
	 * Foreign key to the student's CourseMembership row.
	 */
	@Column(value="student_course_user_pk1", def="studentCourseUserId")
	@RefersTo(CourseMembership.class)
	private Id _studentCourseUserId;
	
	
	/**
	 * Not mapped to a column; setStudentUserId stores its argument here even though the parameter
	 * is called studentName.
	 */
	private String _studentUserId;
	
	/**
	 * When this id is valid, getStudentName loads the matching course and appends its course id.
	 */
	private Id _childCrsmainId;
	
	
	private String _firstName;
	private String _middleName;
	private String _lastName;
	private String _title;
	private String _otherName;
	private String _suffix;
	
	
	public Id getGraderCourseUserId() {
		return _graderCourseUserId;
	}

	public void setGraderCourseUserId(Id id) {
		this._graderCourseUserId = id;
	}

	public Id getStudentCourseUserId() {
		return _studentCourseUserId;
	}

	public void setStudentCourseUserId(Id id) {
		this._studentCourseUserId = id;
	}

	/**
	 * Returns the short formatted name of the student, followed by the child course id in
	 * parentheses when a valid child course is set.
	 */
	public String getStudentName() {
		
		//first, middle, last name of user
		BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
		// Uses the current locale's SHORT name style and passes the six name fields exactly as
		// they were set.
		String studentName = locale.formatName(_firstName, _middleName, _lastName, _title, _otherName, _suffix, BbLocale.Name.SHORT);
		
		//append the child course id, if any
		if(Id.isValid(_childCrsmainId))
		{
			Course crsMain = null;
			
			try 
			{
				// For example, a formatted name "Ann Smith" and a course id "BIO101" give "Ann
				// Smith(BIO101)", with no space before the parenthesis. A PersistenceException is
				// swallowed and leaves the name without a suffix.
				crsMain = CourseDbLoader.Default.getInstance().loadById(_childCrsmainId);
				studentName += "(" + crsMain.getCourseId() + ")";
				
			} catch (PersistenceException e) {
			}
		}

		return studentName;
	}

	public String getStudentUserId() {
		return _studentUserId;
	}

	public void setStudentUserId(String studentName) {
		this._studentUserId = studentName;
	}
	
	public Id getChildCrsmainId() {
		return _childCrsmainId;
	}

	public void setChildCrsmainId(Id childCrsmainId) {
		this._childCrsmainId = childCrsmainId;
	}

	public String getFirstname() {
		return _firstName;
	}

	public void setFirstname(String firstname) {
		this._firstName = firstname;
	}

	public String getMiddlename() {
		return _middleName;
	}

	public void setMiddlename(String middlename) {
		this._middleName = middlename;
	}

	public String getLastname() {
		return _lastName;
	}

	public void setLastname(String lastname) {
		this._lastName = lastname;
	}
	
	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public String getOthername() {
		return _otherName;
	}

	public void setOthername(String othername) {
		this._otherName = othername;
	}

	public String getSuffix() {
		return _suffix;
	}

	public void setSuffix(String suffix) {
		this._suffix = suffix;
	}
	
	
}
