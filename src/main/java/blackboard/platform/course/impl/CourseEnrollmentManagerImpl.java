/*
 * Manages a user's enrollment in a course: it loads, counts, creates, changes and deletes course
 * memberships, and answers whether a membership is available. Most methods pass their arguments to
 * the CourseMembershipDAO singleton and turn its PersistenceRuntimeException into the checked
 * PersistenceException. Bulk enrollment by username runs in a fixed order. A SQL query first finds
 * the eligible names. Every rejected name is then classified, and the whole batch stops if any
 * error was recorded. Otherwise the system-administrator rule is checked for each user before
 * anyone is enrolled. Deleting an enrollment removes the membership row first, then cleans up
 * related notification, registry and delegated-grader records with elevated privileges.
 */
package blackboard.platform.course.impl;

import blackboard.data.ReceiptOptions;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.StudentEnrollmentsRequestCache;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.SearchOperator;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.impl.CourseMembershipDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.registry.UserRegistryEntryDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserSearch;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.course.CourseEnrollmentManager;
import blackboard.platform.course.CourseEntitlement;
import blackboard.platform.gradebook2.impl.DelegatedGraderDAO;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.platform.security.persist.CourseRoleDbLoader;
import blackboard.platform.security.persist.impl.CourseRoleDAO;
import blackboard.platform.user.UserManagerFactory;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

/**
 * Holds no instance fields; every call reaches its data through DAO, loader and factory
 * singletons, so results depend only on arguments, the database and the current context user.
 */
public class CourseEnrollmentManagerImpl implements CourseEnrollmentManager
{

	/**
	 * @see blackboard.platform.course.CourseEnrollmentManager#loadById(blackboard.persist.Id)
	 */
	public CourseMembership loadById(Id id)
		throws KeyNotFoundException, PersistenceException
	{
		// Defaults to a bare membership: no attached User object and no batch uid.
		return loadById(id, false, false);
	}

	/**
	 * @see blackboard.platform.course.CourseEnrollmentManager#loadById(blackboard.persist.Id,
	 *      boolean, boolean)
	 */
	public CourseMembership loadById(Id id, boolean withUser, boolean withBatchUid)
		throws KeyNotFoundException, PersistenceException
	{
		// A missing id surfaces as the KeyNotFoundException declared by the DAO; nothing is caught
		// here.
		CourseMembership courseEnrollment = CourseMembershipDAO.get().loadById(id, withUser, withBatchUid);
		return courseEnrollment;

	}

	/**
	 * @see blackboard.platform.course.CourseEnrollmentManager#loadByCourseId(blackboard.persist.Id)
	 */
	public List<CourseMembership> loadByCourseId(Id courseId)
		throws PersistenceException
	{
		// Same defaults as loadById(Id): no user and no batch uid are loaded.
		return loadByCourseId(courseId, false, false);
	}

	/**
	 * @see blackboard.platform.course.CourseEnrollmentManager#loadByCourseId(blackboard.persist.Id,
	 *      boolean, boolean)
	 */
	public List<CourseMembership> loadByCourseId(Id courseId, boolean withUser, boolean withBatchUid)
		throws PersistenceException
	{
		try
		{
			List<CourseMembership> courseEnrollmentList = CourseMembershipDAO.get().loadByCourseId(courseId, withUser, withBatchUid);
			return courseEnrollmentList;
		}
		catch(PersistenceRuntimeException e)
		{
			// The runtime exception is turned into the checked form by convertToCheckedPE; the
			// null return below is reached only if that call returns normally.
			e.convertToCheckedPE();
		}
		return null;
	}

	/**
	 * @see blackboard.platform.course.CourseEnrollmentManager#loadByCourseIdAndInstructorFlag(blackboard.persist.Id)
	 */
	public List<CourseMembership> loadByCourseIdAndInstructorFlag(Id courseId)
		throws PersistenceException
	{
		// Delegates with withUser and withBatchUid both false.
		return loadByCourseIdAndInstructorFlag(courseId, false, false);
	}

	/**
	 * @see blackboard.platform.course.CourseEnrollmentManager#loadByCourseIdAndInstructorFlag(blackboard.persist.Id,
	 *      boolean, boolean)
	 */
	public List<CourseMembership> loadByCourseIdAndInstructorFlag(Id courseId, boolean withUser, boolean withBatchUid)
		throws PersistenceException
	{
		try
		{
			List<CourseMembership> userList = CourseMembershipDAO.get().loadByCourseIdAndInstructorFlag(courseId, withUser, withBatchUid);

			return userList;
		}
		catch(PersistenceRuntimeException e)
		{
			// Same conversion pattern as loadByCourseId: the DAO's unchecked exception becomes a
			// PersistenceException.
			e.convertToCheckedPE();
		}
		return null;
	}

	/**
	 * @see blackboard.platform.course.CourseEnrollmentManager#loadByCourseIdWithUserSearch(blackboard.persist.Id,
	 *      boolean, boolean, boolean, blackboard.persist.user.UserSearch.SearchKey,
	 *      blackboard.persist.SearchOperator, java.lang.String)
	 */
	public List<CourseMembership> loadByCourseIdWithUserSearch(Id courseId, boolean withUser, boolean withBatchUid,
			boolean activeMembershipsOnly, boolean activeUsersOnly, boolean instructorRoleOnly,
			UserSearch.SearchKey userSearchKey, SearchOperator userSearchOp, String userSearchText)
			throws PersistenceException
	{
		try
		{
			List<CourseMembership> courseEnrollmentList = CourseMembershipDAO.get().loadByCourseId(courseId, withUser, withBatchUid, activeMembershipsOnly, activeUsersOnly,
					instructorRoleOnly, userSearchKey, userSearchOp, userSearchText);
			// The DAO may attach User objects even when withUser is false; includeUsers strips
			// them in that case so callers get what they asked for.
			includeUsers(withUser, courseEnrollmentList);
			return courseEnrollmentList;
		}
		catch(PersistenceRuntimeException e)
		{
			e.convertToCheckedPE();
		}
		return null;
	}

	/**
	 * @see blackboard.platform.course.CourseEnrollmentManager#loadByCourseIdWithUserAndRoleBucketSearch(blackboard.persist.Id,
	 *      boolean, boolean, boolean, boolean,
	 *      blackboard.persist.user.UserSearch.SearchKey, blackboard.persist.SearchOperator,
	 *      java.lang.String, blackboard.data.course.CourseMembership.RoleBucket)
	 */
	public List<CourseMembership> loadByCourseIdWithUserAndRoleBucketSearch(Id courseId, boolean withUser, boolean withBatchUid,
			boolean activeMembershipsOnly, boolean activeUsersOnly, UserSearch.SearchKey userSearchKey,
			SearchOperator userSearchOp, String userSearchText, CourseMembership.RoleBucket roleBucket)
			throws PersistenceException
	{
		try
		{
			List<CourseMembership> courseEnrollmentList = CourseMembershipDAO.get().loadByCourseId(courseId, withUser, withBatchUid, activeMembershipsOnly, activeUsersOnly,
					userSearchKey, userSearchOp, userSearchText, roleBucket);
			// Same post-processing as the user-search variant: attached users are removed unless
			// withUser is true.
			includeUsers(withUser, courseEnrollmentList);
			return courseEnrollmentList;
		}
		catch(PersistenceRuntimeException e)
		{
			e.convertToCheckedPE();
		}
		return null;
	}

	/**
	 * @see blackboard.platform.course.CourseEnrollmentManager#loadByCourseIdWithUserAndRoleListSearch(blackboard.persist.Id,
	 *      boolean, boolean, boolean, boolean, java.lang.Boolean,
	 *      blackboard.persist.user.UserSearch.SearchKey, blackboard.persist.SearchOperator,
	 *      java.lang.String, java.util.List, boolean)
	 */
	public List<CourseMembership> loadByCourseIdWithUserAndRoleListSearch(Id courseId, boolean withUser, boolean withBatchUid,
			boolean activeMembershipsOnly, boolean activeUsersOnly, Boolean actAsInstructor,
			UserSearch.SearchKey userSearchKey, SearchOperator userSearchOp, String userSearchText,
			List<CourseMembership.Role> roles, boolean excludeRoles)
			throws PersistenceException
	{
		try
		{
			List<CourseMembership> courseEnrollmentList = CourseMembershipDAO.get().loadByCourseId(courseId, withUser, withBatchUid, activeMembershipsOnly,
					activeUsersOnly, actAsInstructor, userSearchKey, userSearchOp, userSearchText, roles, excludeRoles);
			// actAsInstructor is a Boolean, so null is passed through to the DAO unchanged; user
			// stripping then follows the withUser flag.
			includeUsers(withUser, courseEnrollmentList);
			return courseEnrollmentList;
		}
		catch(PersistenceRuntimeException e)
		{
			e.convertToCheckedPE();
		}

		return null;
	}

	public CourseMembership loadByBatchUID(String batchUID)
		throws KeyNotFoundException, PersistenceException
	{
		// Goes straight to the DAO, so a missing batch uid surfaces as its KeyNotFoundException.
		return CourseMembershipDAO.get().loadByBatchUID(batchUID);
	}

	public Set<Id> loadUserIdsByCourseIdAndRole(Id courseId, CourseMembership.Role role)
		throws PersistenceException
	{
		Set<Id> userIds = null;
		try
		{
			CourseMembershipDbLoader memberLoader = CourseMembershipDbLoader.Default.getInstance();
			List<CourseMembership> members = memberLoader.loadByCourseIdAndRole(courseId, role);
			// getUserIdsSet collapses duplicate user ids and gives null for an empty member list.
			userIds = getUserIdsSet(members);
		}
		catch (KeyNotFoundException knfe)
		{
			// A missing key yields null, the same result as a course with no matching members, so
			// callers cannot tell the two cases apart.
			userIds = null;
		}
        return userIds;
	}

	public Set<Id> loadUserIdsByCourseIdAndRolesList(Id courseId, List<CourseMembership.Role> roles)
		throws PersistenceException
	{
		Set<Id> userIds = null;
		try
		{
			CourseMembershipDbLoader memberLoader = CourseMembershipDbLoader.Default.getInstance();
			List<CourseMembership> members = memberLoader.loadByCourseIdAndRoles(courseId, roles);
			// Same shape as loadUserIdsByCourseIdAndRole, with the role filter widened to a list
			// of roles.
			userIds = getUserIdsSet(members);
		}
		catch (KeyNotFoundException knfe)
		{
			userIds = null;
		}
        return userIds;
	}

	public Set<Id> loadAllUserIdsByCourseId(Id courseId)
		throws PersistenceException
	{
		Set<Id> userIds = null;
		try
		{
			CourseMembershipDbLoader memberLoader = CourseMembershipDbLoader.Default.getInstance();
			List<CourseMembership> members = memberLoader.loadByCourseId(courseId);
			// Covers every member of the course regardless of role; null again means none found or
			// key missing.
			userIds = getUserIdsSet(members);
		}
		catch (KeyNotFoundException knfe)
		{
			userIds = null;
		}
        return userIds;
	}

	/**
	 * @param courseId
	 * @param userId
	 * @return user course membership in a course
	 * @throws PersistenceException
	 */
	public CourseMembership getUserCourseMembership(Id courseId, Id userId)
		throws PersistenceException
	{
		try
		{
			// Passes false and -1 as the DAO's status arguments; isCourseUserExplicitlyDisabled
			// makes the same call with 2 instead.
			CourseMembership cm =
					CourseMembershipDAO.get().loadByCourseUserStatusAvailable(courseId, userId, false,
							-1);
			return cm;
		}
		catch (PersistenceRuntimeException e)
		{
			e.convertToCheckedPE();
		}
		return null;
	}

	/**
	 * @see blackboard.platform.course.CourseEnrollmentManager#getUserCourseMembership(java.lang.String,
	 *      java.lang.String)
	 */
	public CourseMembership getUserCourseMembership(String courseId, String userId)
		throws PersistenceException
	{
		// An empty or null course or user id string returns null at once, without touching the
		// database.
		if (StringUtil.notEmpty(courseId) && StringUtil.notEmpty(userId))
		{
			// Both strings are turned into typed Ids, e.g. the course string becomes an Id of
			// Course.DATA_TYPE, before the Id-based overload is called.
			Id courseIdObject = Id.generateId(Course.DATA_TYPE, courseId);
			Id userIdObject = Id.generateId(User.DATA_TYPE, userId);
			return getUserCourseMembership(courseIdObject, userIdObject);
		}
		return null;
	}

	/**
	 * This method returns a boolean determining if an enrollment is available for a given course
	 * and user.
	 *
	 * @param strCourseId String representation of a course's Id
	 * @param strUserId String representation of a user's Id
	 * @return A boolean determining if the enrollment is available
	 */
	public boolean isCourseUserEnrollmentAvailable(String strCourseId, String strUserId)
	{
		// Empty input gives false without a lookup; a lookup failure is logged and also gives
		// false, so false covers three different outcomes.
		if (StringUtil.notEmpty(strCourseId) && StringUtil.notEmpty(strUserId))
		{
			try
			{
				Id courseIdObject = Id.generateId(Course.DATA_TYPE, strCourseId);
				Id userIdObject = Id.generateId(User.DATA_TYPE, strUserId);
				return isCourseUserEnrollmentAvailable(courseIdObject, userIdObject);
			}
			catch (PersistenceException e)
			{
				//-- Do nothing, we will just return false and log a message.
				LogServiceFactory.getInstance().logError(
						"Error in finding out enrollment availability for user: " + strUserId + " in course: "
								+ strCourseId + ".", e);
				return false;
			}
		}
		return false;
	}

	/**
	 * This method returns a boolean determining if an enrollment is available for a given course
	 * and user.
	 *
	 * @param courseId Id of a Course
	 * @param userId Id of a User
	 * @return A boolean determining if the enrollment is available
	 */
	public boolean isCourseUserEnrollmentAvailable(Id courseId, Id userId)
	{
		try
		{
			// The user and course are loaded first, so a missing user or course raises
			// PersistenceException here and the method logs it and returns false.
			User user = UserManagerFactory.getInstance().getUser(userId);
			Course course = CourseManagerFactory.getInstance().getCourse(courseId);
			CourseMembership cm = CourseMembershipDAO.get().loadByCourseUserStatusAvailable(course.getId(),
							user.getId(), false, -1);
			// Available only when a membership row was found and its own available flag is set.
			return cm.getIsAvailable();
		}
		catch (PersistenceException e)
		{
			//-- Do nothing, we will just return false and log a message.
			LogServiceFactory.getInstance().logError(
					"Error in finding out enrollment availability for user: " + userId.toExternalString() + " in course: "
							+ courseId.toExternalString() + ".", e);
			return false;
		}
	}

	/**
	 * This method returns a boolean determining if an enrollment is explicitly disabled.
	 *
	 * @param strCourseId String representation of a course's Id
	 * @param strUserId String representation of a user's Id
	 * @return A boolean determining if the enrollment is explicitly disabled
	 */
	public boolean isCourseUserExplicitlyDisabled(String strCourseId, String strUserId)
	{
		if (StringUtil.notEmpty(strCourseId) && StringUtil.notEmpty(strUserId))
		{
			try
			{
				User user = UserManagerFactory.getInstance().getUser(Id.generateId(User.DATA_TYPE, strUserId));
				Course course = CourseManagerFactory.getInstance().getCourse(Id.generateId(Course.DATA_TYPE, strCourseId));
				// Uses status argument 2; the loaded membership is ignored and only whether the
				// call throws matters.
				CourseMembershipDAO.get().loadByCourseUserStatusAvailable(course.getId(), user.getId(), false,
						2);
				// True means the DAO found a row for that status; any PersistenceException,
				// including a missing user, course or membership, gives false.
				return true;
			}
			catch (PersistenceException e)
			{
				LogServiceFactory.getInstance().logError(
						"Error in finding out where user is disabled for user: " + strUserId + " in course: "
								+ strCourseId + ".", e);
				return false;
			}
		}
		return false;
	}


	/**
	 *
	 * @param courseId Id of a Course
	 * @param activeMembershipsOnly If true, only returns memberships that have the active flag set
	 *        to true
	 * @param activeUsersOnly If true, only return memberships of users that have DataStatus Read
	 * @param instructorRoleOnly If true, only returns memberships with the role of Instructor
	 * @param userSearchKey Enumeration of User attribute keys
	 * @param userSearchOp Enumeration of SearchOperators
	 * @param userSearchText String of text to search the logic operator defined by the operator
	 *        param
	 * @return Count of CourseMembers for the specified search criteria
	 * @throws PersistenceException
	 */
	public long loadCountByCourseIdWithUserSearch(Id courseId, boolean activeMembershipsOnly, boolean activeUsersOnly,
			boolean instructorRoleOnly, UserSearch.SearchKey userSearchKey, SearchOperator userSearchOp, String userSearchText)
			throws PersistenceException
	{
		// Pure delegation; every filter flag and search argument is passed to the DAO in the same
		// order.
		return CourseMembershipDAO.get().loadCountByCourseIdWithUserSearch(courseId, activeMembershipsOnly, activeUsersOnly, instructorRoleOnly,
				userSearchKey, userSearchOp, userSearchText);
	}

	/**
	 * Loads membership counts grouped by the given criteria and attaches the matching course role
	 * to each count.
	 *
	 * @return A java.util.List of CourseMembershipCount objects
	 * @throws PersistenceException
	 */
	@Override
	public List<CourseMembership.CourseMembershipCount> loadCountsByCourseIdWithUserSearchGroupBy(Id courseId, boolean activeMembershipsOnly,
			boolean activeUsersOnly, boolean instructorRoleOnly, UserSearch.SearchKey userSearchKey,
			SearchOperator userSearchOp, String userSearchText,
			String groupByCriteria, String groupBySelect)
			throws PersistenceException
	{
		List<CourseMembership.CourseMembershipCount> resultList = CourseMembershipDAO.get().loadCountsByCourseIdWithUserSearchGroupBy(
				courseId, activeMembershipsOnly, activeUsersOnly, instructorRoleOnly, userSearchKey, userSearchOp,
				userSearchText, groupByCriteria, groupBySelect);

		// One role lookup is made per count row, so N rows cost N role queries even when several
		// rows share an identifier.
		List<CourseRole> courseRoles = new ArrayList<>();

		for (CourseMembership.CourseMembershipCount tmp : resultList)
		{
			CourseRole courseRole = CourseRoleDAO.get().loadByIdentifier(tmp.getCourseRoleIdent().getIdentifier());
			courseRoles.add(courseRole);
		}

		// Create a map
		HashMap<String, CourseRole> courseRoleMap = new HashMap<String, CourseRole>();
		for (CourseRole tmpCourseRole : courseRoles)
		{
			courseRoleMap.put(tmpCourseRole.getIdentifier(), tmpCourseRole);
		}

		// add course roles into count objects
		for (CourseMembership.CourseMembershipCount tmp : resultList)
		{
			// Every count row gets the role whose identifier matches its own course role
			// identifier.
			tmp.setCourseRole(courseRoleMap.get(tmp.getCourseRoleIdent().getIdentifier()));
		}
		return resultList;
	}

	/**
	 * @see blackboard.platform.course.CourseEnrollmentManager#persist(blackboard.data.course.CourseMembership)
	 */
	public void persist(CourseMembership courseMembership)
			throws PersistenceException
	{
		// Insert or update is decided by the DAO; addCourseEnrollment reads the id from the object
		// after this call.
		CourseMembershipDAO.get().persist(courseMembership);
	}

	/**
	 * @param strCourseId
	 * @param strUserId
	 * @param isAvailable
	 * @param role
	 * @throws PersistenceException
	 */
	public void modifyCourseEnrollment(String strCourseId, String strUserId, boolean isAvailable, String role)
		throws PersistenceException
	{
		try
		{
			// If either id string is empty this returns null, and the NullPointerException on the
			// next setter is wrapped like any other failure.
			CourseMembership courseUserObj = getUserCourseMembership(strCourseId, strUserId);
			// An unrecognized role string yields null, which is stored as the membership role.
			CourseMembership.Role newRole = getCMRoleFromString(role);

			courseUserObj.setIsAvailable(isAvailable);
			courseUserObj.setRole(newRole);

			persist(courseUserObj);
		}
		catch (Exception e)
		{
			// Every exception, checked or not, leaves as a PersistenceException with the original
			// as its cause.
			throw new PersistenceException(e);
		}
	}

	/**
	 * Delete a course enrollment object from DB and the reference of the user in that course like
	 * course notitications etc.
	 *
	 * @param courseId
	 * @param courseMembershipId
	 * @param userId
	 */

	public void deleteUserEnrollment(Id courseId, Id courseMembershipId, Id userId)
		throws PersistenceException
	{
		// The membership row is deleted before the cleanup below runs; if cleanup fails, the
		// membership is already gone.
		CourseMembershipDAO.get().deleteById(courseMembershipId);

		final Id finalCourseid = courseId;
		final Id finalUserId = userId;
		try
		{
			// The cleanup runs with this class's own permissions rather than those of the calling
			// code.
			AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
			{
				public Object run()
					throws Exception
				{
					// Removes the user as a notification recipient for this course.
					InternalNotificationStoreManagerFactory.getInstance().hardDeleteCourseRecipient(finalCourseid,
							finalUserId);

					//clean up usr_sys_reg_entries
					final String courseIdString = finalCourseid.getExternalString();
					final String userIdString = finalUserId.getExternalString();
					// The registry key is "editMode" followed by the user id string and then the
					// course id string, in that order.
					UserRegistryEntryDbPersister.Default.getInstance()
							.deleteByKeyAndUserId("editMode" + userIdString + courseIdString, finalUserId);

					//clean up gbDelegatedGrader
					DelegatedGraderDAO.get().deleteByCourseAndGrader(finalCourseid, finalUserId);
					return null;
				}
			});
		}		
		catch (PrivilegedActionException e)
		{
            // A failing cleanup step leaves as an unchecked PersistenceRuntimeException, not the
            // declared checked type.
            throw new PersistenceRuntimeException(e);
		}
	}

	/**
	 * @param courseId
	 * @param ids
	 */
	public void deleteCourseEnrollments(String courseId, String[] ids)
		throws PersistenceException
	{
		// Loading the course first makes an unknown course id fail before any deletion happens.
		Course course = CourseManagerFactory.getInstance().getCourse(Id.generateId(Course.DATA_TYPE, courseId));
		for (String idStr : ids)
		{
			Id userId = Id.generateId(User.DATA_TYPE, idStr);
			// Each string in ids is treated as a user id, not a membership id, and is resolved to
			// its membership.
			CourseMembership cm = getUserCourseMembership(course.getId(), userId);

			// Deletions are made one at a time, so a failure part way leaves the earlier users
			// already unenrolled.
			deleteUserEnrollment(course.getId(), cm.getId(), userId);
		}
	}

	/**
	 * @see blackboard.platform.course.CourseEnrollmentManager#addCourseEnrollment(blackboard.persist.Id,
	 *      blackboard.persist.Id, boolean, java.lang.String)
	 */
	public Id addCourseEnrollment(Id courseId, Id userId, boolean available, String role)
			throws PersistenceException
	{
		// The role string is matched case-insensitively against role identifiers; an unmatched
		// string passes a null role.
		return addCourseEnrollment(courseId, userId, available, getCMRoleFromString(role));
	}

	public Id addCourseEnrollment(Id courseId, Id userId, boolean available, CourseMembership.Role role)
			throws PersistenceException
	{
		//Only a system admin may enroll a system admin.
		User ctxUser = ContextManagerFactory.getInstance().getContext().getUser();
		// The user to enroll is loaded before the permission check, so an unknown user id fails
		// here.
		User toEnroll = UserManagerFactory.getInstance().getUser(userId);
		// The check runs only when a context user exists; with no user in context, any user,
		// system administrators included, may be enrolled.
		if (null != ctxUser && !RoleUtil.isUserSystemAdmin(ctxUser) && RoleUtil.isUserSystemAdmin(toEnroll))
		{
			String msg = "No permission to enroll a System Administrator user.";
			throw new RuntimeBbServiceException(new BbSecurityException(
					"No permission to enroll a System Administrator user."));
		}

		// A fresh membership is built, so this always tries to insert; duplicate enrollment is
		// left to the persist layer.
		CourseMembership courseUserObj = new CourseMembership();
		courseUserObj.setUserId(userId);
		courseUserObj.setCourseId(courseId);
		courseUserObj.setIsAvailable(available);
		courseUserObj.setRole(role);

		persist(courseUserObj);
		// The id is read after persist, which is expected to assign it to the new membership.
		return courseUserObj.getId();
	}

	/**
	 * Enrolls the given users in a course and collects the outcome.
	 *
	 * @param courseIdStr
	 *                the course id to add users to
	 * @param usernames
	 *                list of usernames to be enrolled in course
	 * @param isAvailable
	 * @param role
	 * @param checkDomainUser
	 * @return
	 *         ReceiptOptions contains any error messages and success messages
	 */
	public ReceiptOptions addCourseEnrollment(String courseIdStr, String[] usernames, boolean isAvailable, String role, boolean checkDomainUser)
			throws PersistenceException
	{
		Context ctx = ContextManagerFactory.getInstance().getContext();
		User ctxUser = ctx.getUser();
		List<User> users = new ArrayList<User>();
		ReceiptOptions ro = new ReceiptOptions();
		// The course id string becomes a typed Id once and is reused by the query and every
		// enrollment call.
		Id courseId = Id.generateId(Course.DATA_TYPE, courseIdStr);

		// Messages for the receipt come from the "courseManager" bundle, filled in with
		// comma-joined usernames.
		BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("courseManager");
		int nonObCount = 0;
		int obCount = 0;
		StringBuilder succcessEnrolledUserNames = new StringBuilder();
		StringBuilder observerNames = new StringBuilder();

		try
		{
			// Validate against course id, to see if exists
			CourseManagerFactory.getInstance().getCourse(Id.generateId(Course.DATA_TYPE, courseIdStr));
			// Both loads only validate; a failure in either returns a receipt with a single
			// persistence error and enrolls no one.
			CourseRoleDbLoader.Default.getInstance().loadAll();
		}
		catch (PersistenceException p)
		{
			LogServiceFactory.getInstance().logError("Error validating course ", p);
			String errorStr = bundle.getString("courseenrol.validate.user.persistence.error");
			ro.addErrorMessage(errorStr, null);
			return ro;
		}

		// Validate against user ids
		for (int i = 0; i < usernames.length; i++)
		{
			// Lower-cases the caller's array in place, to match the query's lower(u.user_id)
			// comparison and the later removal step.
			usernames[i] = usernames[i].toLowerCase();
		}
		// Returns the user_id values that exist, are not yet enrolled and, when checkDomainUser is
		// set, lie in a domain the context user may view.
		List<String> eligibleUsers = getEligibleUsers(ctxUser.getId(), courseId, usernames, checkDomainUser);

		// figure out user ids that cannot be enrolled
		String[] invalidUsers = usernames;
		for (String eligibileUser : eligibleUsers)
		{
			// removeElement drops only the first match. With input {"a","b","a"} and "a" eligible,
			// invalidUsers becomes {"b","a"}.
			invalidUsers = (String[]) ArrayUtils.removeElement(invalidUsers, eligibileUser.toLowerCase());
		}
		if (!ArrayUtils.isEmpty(invalidUsers))
		{
			List<String> userDoNotExistsList = new ArrayList<String>();
			List<String> userAlreadyEnrolledList = new ArrayList<String>();
			List<String> userNotInDomainList = new ArrayList<String>();
			for (String invalidUserName : invalidUsers)
			{
				User user = null;
				try
				{
					// A missing username raises KeyNotFoundException and is reported as not
					// existing.
					user = UserDbLoader.Default.getInstance().loadByUserName(invalidUserName);
				}
				catch (KeyNotFoundException e)
				{
					userDoNotExistsList.add(invalidUserName);
					continue;
				}
				if (null != user)
				{
					try
					{
						// An existing membership for this course marks the name as already
						// enrolled; a KeyNotFoundException just means no membership and falls
						// through.
						if (null != CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, user.getId()))
						{
							userAlreadyEnrolledList.add(invalidUserName);
							continue;
						}
					}
					catch (KeyNotFoundException e)
					{
					}

					// Observers are moved back to the eligible list so they are reported by the
					// observer message later; other names are put in the not-in-domain list.
					if (ObserverUtil.isObserver(user))
					{
						eligibleUsers.add(invalidUserName);
					}
					else
					{
						userNotInDomainList.add(invalidUserName);
					}
				}
			}
			if (CollectionUtils.notEmpty(userDoNotExistsList))
			{
				ro.addErrorMessage(
					bundle.getString("courseenrol.validate.user.notexists", StringUtil.join(userDoNotExistsList, ",")),
					null);
			}
			if (CollectionUtils.notEmpty(userAlreadyEnrolledList))
			{
				ro.addErrorMessage(bundle.getString("courseenrol.validate.user.exists.in.course",
						StringUtil.join(userAlreadyEnrolledList, ",")), null);
			}
			if (CollectionUtils.notEmpty(userNotInDomainList))
			{
				ro.addErrorMessage(bundle.getString("courseenrol.validate.user.not.in.domain",
						StringUtil.join(userNotInDomainList, ",")), null);
			}
			// Let's not enroll anyone until the above validation is done.
			if (ro.getErrorCount() > 0)
			{
				return ro;
			}
		}

		// Do the enrollment
		for (String username : eligibleUsers)
		{
			final User user = UserDbLoader.Default.getInstance().loadByUserName(username);

			// Unlike the single enrollment, this check does not skip a null context user.
			if (!RoleUtil.isUserSystemAdmin(ctxUser) && RoleUtil.isUserSystemAdmin(user))
			{
				String msg = "No permission to enroll a System Administrator user.";
				throw new RuntimeBbServiceException(new BbSecurityException(
						"No permission to enroll a System Administrator user."));
			}
			if (!ObserverUtil.isObserver(user))
			{
				users.add(user);
			}
			else
			{
				// Observer names are collected with a comma before every name but the first, e.g.
				// two observers give "x,y".
				observerNames.append(obCount > 0 ? "," : "");
				observerNames.append(username.trim());
				obCount++;
			}
		}
		for (User u : users)
		{
			try
			{
				// Each user is enrolled separately; a PersistenceException adds a generic error
				// and the loop goes on with the next user.
				addCourseEnrollment(courseId, u.getId(), isAvailable, role);
				succcessEnrolledUserNames.append(nonObCount > 0 ? "," : "");
				succcessEnrolledUserNames.append(u.getUserName().trim());
				nonObCount++;
			}
			catch (PersistenceException e)
			{
				String errorStr = bundle.getString("courseenrol.validate.user.persistence.error");
				ro.addErrorMessage(errorStr, null);
			}
		}
		// A success message is added only if at least one user was enrolled; it lists the names
		// joined by commas.
		if (StringUtil.notEmpty(succcessEnrolledUserNames.toString()))
		{
			String msg = "editcourse.enrollment.add.success.message";
			ro.addSuccessMessage(bundle.getString("editcourse.enrollment.add.success.message",
					succcessEnrolledUserNames.toString()));
		}
		if (StringUtil.notEmpty(observerNames.toString()))
		{
			// Observers are never enrolled; their names come back as an error message alongside
			// any successes.
			ro.addErrorMessage(bundle.getString("courseenrol.validate.user.no.observers", observerNames.toString()),
					null);
		}
		return ro;
	}

	public StudentEnrollmentsRequestCache getEnrollmentsLookupByUserId(Id userId)
		throws PersistenceException
	{
		// A new cache is built on every call, so nothing is shared between callers.
		return new StudentEnrollmentsRequestCache(userId);
	}
	
    protected void includeUsers(boolean withUser, List<CourseMembership> memberships)
    {
    	// Only the first membership is checked for an attached user; if it has one, the User
    	// attribute is cleared on every membership in the list.
    	if(!withUser && !memberships.isEmpty() && null != memberships.get(0).getUser())
    	{
    		for (Iterator<CourseMembership> membershipsItr = memberships.iterator(); membershipsItr.hasNext(); ) 
            { 
                CourseMembership cm = membershipsItr.next();
                cm.getBbAttributes().setObject("User", null);
            }
    	} 
    }

	private Set<Id> getUserIdsSet(List<CourseMembership> members)
	{
		// Null or empty input gives null, not an empty set, and the loaders above pass that null
		// on.
		Set<Id> userIds = null;
		if (members != null && members.size() > 0)
		{
			userIds = new HashSet<Id>();
			for (CourseMembership member : members)
			{
				userIds.add(member.getUserId());
			}
		}
        return userIds;
	}
	
    protected CourseMembership.Role getCMRoleFromString(String role)
    {
        CourseMembership.Role r;
        
        for(CourseMembership.Role element : CourseMembership.Role.getValues())
        {
            // The match is case-insensitive, e.g. "INSTRUCTOR" and "instructor" pick the same role
            // if an identifier reads so; no match gives null.
            if(StringUtil.isEqualIgnoreCase(role, element.getIdentifier()))
            {
                r = element;
                return r;
            }
        }

        return null;
    }

	/**
	 * Selects the user_id of each listed username that is not already a member of the course,
	 * optionally limited to users in domains the admin user may view.
	 */
	private static class EligibleUsersForCourseEnrollmentQuery extends SelectQuery
	{

		private final Id _adminUserId;
		private final Id _courseId;
		private final String[] _userIds;
		/**
		 * When set, adds a domain subquery and one more bind parameter at position 2.
		 */
		private boolean _checkDomainUser;

		EligibleUsersForCourseEnrollmentQuery(Id adminUserId, Id courseId, String[] userIds, boolean checkDomainUser)
		{
			_adminUserId = adminUserId;
			_courseId = courseId;
			_userIds = userIds;
			_checkDomainUser = checkDomainUser;
		}

		protected final Statement prepareStatement(Connection con)
				throws SQLException
		{
			StringBuilder sql = new StringBuilder();
			sql.append(" select u.user_id from users u ");
			// Parameter 1 is always the course id, which excludes current members of the course.
			sql.append(" where u.pk1 not in ( select users_pk1 from course_users where crsmain_pk1 = ? )");

			if (_checkDomainUser)
			{
				sql.append(" and u.pk1 in ( select duv.user_pk1 from domain_user_vw duv, user_domain_vw udv, system_roles_entitlement sre ");
				sql.append(" where udv.user_pk1 = ? and udv.domain_pk1 = duv.domain_pk1 ");
				sql.append(" and udv.system_role = sre.system_role ");
				// The entitlement uid is written into the SQL text, not bound, so the count of
				// bind parameters stays as traced below.
				sql.append(" and sre.entitlement_uid = '" + CourseEntitlement.SYSTEM_USER_VIEW.getEntitlementUid()
						+ "' ) ");
			}

			sql.append(" and lower(u.user_id) in ( ");
			int count = 0;
			// Appends one "?, " per name except the last, then a final "?", e.g. three names give
			// "?, ?, ?" and one name gives "?".
			while (count++ < _userIds.length - 1)
			{
				sql.append(" ?, ");
			}
			sql.append("? )");
			// These fixed primary keys are always excluded from the results.
			sql.append(" and u.pk1 not in (3, 4) ");
			JdbcQueryHelper jqh = new JdbcQueryHelper(con, sql.toString());

			jqh.setId(1, _courseId);

			// Username parameters start at 2, or at 3 when the domain check binds the admin id at
			// 2. With the check on and two names, the binds are course=1, admin=2, names=3 and 4.
			count = 2;
			if (_checkDomainUser)
			{
				jqh.setId(2, _adminUserId);
				count++;
			}
			for (String userId : _userIds)
			{
				jqh.setNString(count, userId);
				count++;
			}

			return jqh.getStatement();
		}

		public void processRow(ResultSet rs)
				throws SQLException
		{
			// Results are the stored user_id strings, which may differ in case from the
			// lower-cased input; the caller lower-cases them again before comparing.
			addResult(rs.getString("user_id"));
		}
	}

	private List<String> getEligibleUsers(Id adminUserId, Id courseId, String[] usernames, boolean checkDomainUser)
			throws PersistenceException
	{
		EligibleUsersForCourseEnrollmentQuery query = new EligibleUsersForCourseEnrollmentQuery(adminUserId, courseId,
				usernames, checkDomainUser);

		// Runs the query; getResults then returns the user_id strings gathered by processRow.
		query.run();

		return query.getResults();
	}
}
