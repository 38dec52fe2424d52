/*
 * Static entry points for the limited-grader feature: listing students and candidate graders,
 * reading and replacing grader assignments, flagging a membership as a limited grader, and
 * deciding who may grade a student or a group. The access checks share one rule. A membership
 * whose limited-grader flag is off may grade anyone; one whose flag is on may grade only the
 * students recorded for it in limited_grader, which is checked through a lazily created
 * LimitedGraderStudentDAO. Several checks read the course membership from the current context, and
 * they treat a missing membership as allowed.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.RoleUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.LimitedGraderStudent;
import blackboard.platform.gradebook2.LimitedGraderStudentManagerFactory;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.persist.CourseRoleDbLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LimitedGraderUtil
{
	private static LimitedGraderStudentDAO _limitedGraderStudentDAO;

	/**
	 * Returns the entire list of students.
	 * 
	 * @param courseId
	 */
	public static List<CourseUserInformation> getAllStudents(Id courseId)
	{
		return CourseUserInformationDAO.get().getStudentList(courseId);
	}

	public static List<CourseUserInformation> getPotentialLimitedGraders(Id courseId)
	{
		return CourseUserInformationDAO.get().getPotentialLimitedGraders(courseId);
	}

	/**
	 * Returns the students of the given course grouped by their limited grader.
	 * 
	 * @param courseId
	 */
	public static Map<Id, List<Id>> getStudentsByGraderId(Id courseId)
	{
		Map<Id, List<Id>> limitedGraderStudents = getLimitedGraderStudentDAO().getStudentsByGraderId(courseId);

		return limitedGraderStudents;
	}

	/**
	 * Updates the list of students that a limited grader can grade.
	 * 
	 * @param graderCourseUserId
	 * @param studentCourseUserIds
	 */
	public static void updateStudentsForGrader(Id graderCourseUserId, List<Id> studentCourseUserIds)
	{
		// Goes through the manager from LimitedGraderStudentManagerFactory, which deletes the
		// grader's current rows and inserts this list as the complete new set.
		LimitedGraderStudentManagerFactory.getInstance().updateStudentsForGrader(graderCourseUserId, studentCourseUserIds);
	}

	/**
	 * Sets the limited grader setting on the course membership and saves it
	 * 
	 * @param graderCourseMemberShip
	 * @param enable
	 * @throws PersistenceException
	 * @throws ValidationException
	 */
	public static void setLimitedGraderEnabled(CourseMembership graderCourseMemberShip, boolean enable) throws PersistenceException, ValidationException
	{
		graderCourseMemberShip.setIsLimitedGrader(enable);
		// Persists the whole membership object right after changing the flag, so any other unsaved
		// changes on that object are saved too.
		graderCourseMemberShip.persist();
	}

	/**
	 * Checks if the current context indicates the limited grader logged in
	 */
	public static boolean isLimitedGrader()
	{
		return isLimitedGrader(ContextManagerFactory.getInstance().getContext().getCourseMembership());
	}

	/**
	 * Checks if the given CourseMembership is for a limited grader
	 * 
	 * @param courseMemberShip
	 */
	public static boolean isLimitedGrader(CourseMembership courseMemberShip)
	{
		if(courseMemberShip == null)
			return false;

		return courseMemberShip.getIsLimitedGrader();
	}

	/**
	 * Returns the students the CourseMembership of the current context can limitedly grade.
	 */
	public static List<LimitedGraderStudent> getLimitedGraderStudents()
	{
		// Calls getId on the context membership directly, so this overload needs a context that
		// has a course membership.
		return getLimitedGraderStudents(ContextManagerFactory.getInstance().getContext().getCourseMembership().getId());
	}
	
	/**
	 * Returns the students the given CourseMembership can limitedly grade.
	 * 
	 * @param graderCourseMembershipId
	 */
	public static List<LimitedGraderStudent> getLimitedGraderStudents(Id graderCourseMembershipId)
	{
		List<LimitedGraderStudent> limitedGraderStudents = getLimitedGraderStudentDAO().loadByGraderCourseUserId(graderCourseMembershipId);

		return limitedGraderStudents;
	}

	/**
	 * Collects the user ids, not the membership ids, of everyone in the course who may grade the
	 * student. Members of roles that have the gradebook modify entitlement and act as instructor
	 * are always included; members of the other such roles are included only if the private
	 * canGradeStudent allows them. Returns null rather than an empty set when the role loader
	 * returns null, and a user found more than once appears only once in the set.
	 */
	public static Set<Id> getGraders(Id courseId, Id studentUserId) throws PersistenceException
	{
		Set<Id> graders = null;
		
		List<CourseRole> graderCourseRoles = CourseRoleDbLoader.Default.getInstance().loadWithEntitlement("course.gradebook.MODIFY");

		if (null != graderCourseRoles)
		{
			graders = new HashSet<Id>();

			// Get the instructors (act as instructor from course role)
			List<CourseMembership.Role> instructorRoles = new ArrayList<CourseMembership.Role>();
			List<CourseMembership.Role> graderRoles = new ArrayList<CourseMembership.Role>();
			
			for (CourseRole courseRole : graderCourseRoles)
			{
				// Roles are split on the act-as-instructor flag so that only the non-instructor
				// group is filtered by limited-grader assignments.
				if (courseRole.isActAsInstructor())
				{
					instructorRoles.add(CourseMembership.Role.fromIdentifier(courseRole.getIdentifier()));
				}
				else
				{
					graderRoles.add(CourseMembership.Role.fromIdentifier(courseRole.getIdentifier()));
				}
			}
			
			List<CourseMembership> instructors = 
				CourseMembershipDbLoader.Default.getInstance().loadByCourseIdAndRoles(courseId, instructorRoles);
			
			if(null != instructors)
			{
				for(CourseMembership instructor : instructors)
				{
					graders.add(instructor.getUserId());
				}
			}
			
			List<CourseMembership> potenialGraders = 
				CourseMembershipDbLoader.Default.getInstance().loadByCourseIdAndRoles(courseId, graderRoles);
			
			if(null != potenialGraders)
			{
				for(CourseMembership potenialGrader : potenialGraders)
				{
					// A member of a non-instructor role whose limited-grader flag is off passes
					// here without any table lookup.
					if (canGradeStudent(potenialGrader, studentUserId))
					{
						graders.add(potenialGrader.getUserId());
					}
				}
			}
		}

		return graders;
	}
	
	/**
	 * Works the same way as getGraders, except that a limited grader qualifies if any member of
	 * the group is assigned to them.
	 */
	public static Set<Id> getGroupGraders(Id courseId, Id groupId) throws PersistenceException
	{
		Set<Id> graders = null;
		
		List<CourseRole> graderCourseRoles = CourseRoleDbLoader.Default.getInstance().loadWithEntitlement("course.gradebook.MODIFY");

		if (null != graderCourseRoles)
		{
			graders = new HashSet<Id>();

			// Get the instructors (act as instructor from course role)
			List<CourseMembership.Role> instructorRoles = new ArrayList<CourseMembership.Role>();
			List<CourseMembership.Role> graderRoles = new ArrayList<CourseMembership.Role>();
			
			for (CourseRole courseRole : graderCourseRoles)
			{
				if (courseRole.isActAsInstructor())
				{
					instructorRoles.add(CourseMembership.Role.fromIdentifier(courseRole.getIdentifier()));
				}
				else
				{
					graderRoles.add(CourseMembership.Role.fromIdentifier(courseRole.getIdentifier()));
				}
			}
			
			List<CourseMembership> instructors = 
				CourseMembershipDbLoader.Default.getInstance().loadByCourseIdAndRoles(courseId, instructorRoles);
			
			if(null != instructors)
			{
				for(CourseMembership instructor : instructors)
				{
					graders.add(instructor.getUserId());
				}
			}
			
			List<CourseMembership> potenialGraders = 
				CourseMembershipDbLoader.Default.getInstance().loadByCourseIdAndRoles(courseId, graderRoles);
			
			if(null != potenialGraders)
			{
				for(CourseMembership potenialGrader : potenialGraders)
				{
					if (canGradeGroup(potenialGrader, groupId))
					{
						graders.add(potenialGrader.getUserId());
					}
				}
			}
		}

		return graders;
	}

	/**
	 * Example: with no membership in context, or with an instructor role, the result is true. A
	 * non-instructor role with the modify entitlement and the flag off gives true; with the flag
	 * on, it gives true only if a limited_grader row pairs the grader with the student. Without
	 * the entitlement the result is false.
	 */
	public static boolean canGradeStudent(Id studentCourseUserId)
	{
		CourseMembership courseMembership = ContextManagerFactory.getInstance().getContext().getCourseMembership();
		
		if (courseMembership == null || RoleUtil.isInstructorRole(courseMembership.getRole()))
		{
			return true;
		}
		else
		{
			if (SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
			{
				return canGradeStudent(courseMembership, studentCourseUserId);
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Unlike canGradeStudent, this returns true when the current user lacks the modify entitlement
	 * and gives instructor roles no special case. Only a member who has the entitlement and has
	 * the limited-grader flag on can get false.
	 */
	public static boolean canGradeIfLimited(Id studentCourseUserId)
	{
		CourseMembership courseMembership = ContextManagerFactory.getInstance().getContext().getCourseMembership();
		
		if(courseMembership == null || !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
		{
			return true;
		}
		else 
		{
			return canGradeStudent(courseMembership, studentCourseUserId);
		}
	}
	
	/**
	 * Returns true if the given user can grade the given student, false otherwise.
	 * 
	 * @param grader
	 * @param studentCourseUserId
	 */
	private static boolean canGradeStudent(CourseMembership grader, Id studentCourseUserId)
	{
		// Non-limited graders always have access
		return !grader.getIsLimitedGrader() || getLimitedGraderStudentDAO().canGradeStudent(grader.getId(), studentCourseUserId);
	}

	/**
	 * Follows the same decision order as canGradeStudent, ending in the group check below.
	 */
	public static boolean canGradeGroup(Id groupId)
	{
		CourseMembership courseMembership = ContextManagerFactory.getInstance().getContext().getCourseMembership();
		
		if (courseMembership == null || RoleUtil.isInstructorRole(courseMembership.getRole()))
		{
			return true;
		}
		else
		{
			if (SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
			{
				return canGradeGroup(courseMembership, groupId);
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Returns true if the given user can grade the given group, false otherwise.
	 * 
	 * @param grader
	 * @param groupId
	 */
	public static boolean canGradeGroup(CourseMembership grader, Id groupId)
	{
		// Non-limited graders always have access
		return !grader.getIsLimitedGrader() || getLimitedGraderStudentDAO().canGradeGroup(grader.getId(), groupId);
	}
	
	/**
	 * Creates the DAO on first use and reuses it for later calls from all of these static methods.
	 */
	private static LimitedGraderStudentDAO getLimitedGraderStudentDAO()
	{
		if (null == _limitedGraderStudentDAO)
		{
			_limitedGraderStudentDAO = LimitedGraderStudentDAO.get();
		}

		return _limitedGraderStudentDAO;
	}

}
