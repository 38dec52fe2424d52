/*
 * Answers which LMS integrations a user belongs to and maintains the user-to-integration link
 * rows, mostly by delegating to UserLmsIntegrationDbLoader and UserLmsIntegrationDbPersister.
 * Several lookups turn a missing key into false, null or an empty list, while other persistence
 * failures are rethrown as the unchecked IntegrationException. removeUserFromLmsIntegration is the
 * multi-step operation: it deletes the link and, when heavy, also strips roles and course
 * memberships and re-points the user's data source, calling isUserOwnedByIntegration,
 * getUsersHighestPriorityLmsIntegration and removeUserFromIntegrationCourses along the way. User
 * conversion is handed to a new LmsUserConverter that receives this manager.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.persist.user.UserRoleDbPersister;
import blackboard.platform.datasource.DataSourceManager;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.service.IntegrationEventListener;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.integration.service.LmsIntegrationManagerEx;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserIntegrationManagerEx;
import blackboard.platform.integration.service.UserLmsIntegrationDbLoader;
import blackboard.platform.integration.service.UserLmsIntegrationDbPersister;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manager class used to handle the various integration tables in the database. It handles user level information and
 * is accessed via an API rather than through the BB data bean middleware. There is another manager class at the course
 * level.
 * 
 * 
 */
public class UserIntegrationManagerImpl implements UserIntegrationManagerEx {

	/**
	 * True only when the user has at least one integration and none of them is hidden; a single
	 * hidden integration makes the answer false. A missing key counts as not owned.
	 */
	public boolean isUserOwnedByIntegration(Id userId) {
		try {
			List<LmsIntegration> integrationLists = LmsIntegrationDbLoader.Default
					.getInstance().loadByUserId(userId, true);
			if (integrationLists.size() == 0)
				return false;
			for (LmsIntegration eachIntegration : integrationLists) {
				if (eachIntegration.isHiddenIntegration())
					return false;
			}
			return true;
		} catch (KeyNotFoundException e) {
			return false;
		} catch (PersistenceException e) {
			throw new IntegrationException(e);
		}
	}

	/**
	 * Any non-empty result gives true. The false argument is the same flag that
	 * getAllIntegrationsByUserId below names includeHiddenIntegration.
	 */
	public boolean doesUserHaveIntegrations(Id userId) {
		try {
			List<UserLmsIntegration> integrationLists = UserLmsIntegrationDbLoader.Default
					.getInstance().getAllIntegrationsByUserId(userId, false);
			if (integrationLists.size() == 0) {
				return false;
			}
			return true;
		} catch (KeyNotFoundException e) {
			return false;
		} catch (PersistenceException e) {
			throw new IntegrationException(e);
		}
	}

	public int getNumberOfIntegratedUsers(Id integrationId)
			throws PersistenceException {
		return UserLmsIntegrationDbLoader.Default.getInstance()
				.getNumberOfIntegratedUsers(integrationId);
	}

	/**
	 * Counts only the map entries whose value is exactly 1. For example, counts {a=1, b=3, c=1}
	 * give 2, and an empty map gives 0.
	 */
	public int getNumberOfIntegrationSpecificUsers(Id integrationId)
			throws PersistenceException {
		int numberOfUsers = 0;
		Map<Id, Integer> userCounts = UserLmsIntegrationDbLoader.Default
				.getInstance().getUserIntegrationCount(integrationId);
		for (Map.Entry<Id, Integer> countEntry : userCounts.entrySet()) {
			if (countEntry.getValue().intValue() == 1) {
				numberOfUsers++;
			}
		}
		return numberOfUsers;
	}

	/**
	 * Turns a null result from the loader into KeyNotFoundException, so this method never returns
	 * null.
	 */
	public Id getUsersHighestPriorityLmsIntegrationId(Id userId)
			throws KeyNotFoundException, PersistenceException {
		LmsIntegration integration = getUsersHighestPriorityLmsIntegration(userId);
		if (null != integration) {
			return integration.getId();
		} else {
			throw new KeyNotFoundException("no integrations found");
		}
	}

	public LmsIntegration getUsersHighestPriorityLmsIntegration(Id userId)
			throws KeyNotFoundException, PersistenceException {
		return UserLmsIntegrationDbLoader.Default.getInstance()
				.getHighestPriorityLmsIntegration(userId);
	}

	public String getLmsUsername(Id integrationId, Id userId)
			throws KeyNotFoundException, PersistenceException {
		return UserLmsIntegrationDbLoader.Default.getInstance()
				.getLmsUsername(integrationId, userId);
	}

	public void setLmsUsername(Id integrationId, Id userId, String lmsUsername)
			throws KeyNotFoundException, ValidationException,
			PersistenceException {
		// A missing link comes back as null from getUserLmsIntegrationByUserId and is reported as
		// IntegrationException, not KeyNotFoundException. Otherwise only the LMS user name changes
		// before the row is saved.
		UserLmsIntegration userIntegration = getUserLmsIntegrationByUserId(
				integrationId, userId);
		if (null == userIntegration) {
			throw new IntegrationException("Could not find user");
		} else {
			userIntegration.setLmsUsername(lmsUsername);
			UserLmsIntegrationDbPersister.Default.getInstance()
					.persist(userIntegration);
		}
	}

	public void setLmsUsername(Id integrationId, String source, String id,
			String lmsUsername) throws ValidationException,
			PersistenceException {
		// Works like the Id-based overload, but finds the link by source and id through
		// getUserLmsIntegrationBySourcedid.
		UserLmsIntegration userIntegration = getUserLmsIntegrationBySourcedid(
				integrationId, source, id);
		if (null == userIntegration) {
			throw new IntegrationException("Could not find user");
		} else {
			userIntegration.setLmsUsername(lmsUsername);
			UserLmsIntegrationDbPersister.Default.getInstance()
					.persist(userIntegration);
		}
	}

	public User getUserByLmsUsername(Id integrationId, String lmsUsername)
			throws KeyNotFoundException, PersistenceException {
		return UserLmsIntegrationDbLoader.Default.getInstance()
				.getUserByLmsUsername(integrationId, lmsUsername);
	}

	public List<LmsIntegration> getIntegrationsByUsersSourcedId(String source,
			String id) throws KeyNotFoundException, PersistenceException {
		return UserLmsIntegrationDbLoader.Default.getInstance()
				.getIntegrationsBySourcedid(source, id);
	}

	public List<UserLmsIntegration> getUserLmsIntegrationsBySourcedid(
			String source, String id) throws KeyNotFoundException,
			PersistenceException {
		return UserLmsIntegrationDbLoader.Default.getInstance()
				.getUserLmsIntegrationsBySourcedid(source, id);
	}

	/**
	 * Loads every link for the source and id, then returns the first one whose integration id
	 * equals integrationId; no match, or a missing key, gives null.
	 */
	public UserLmsIntegration getUserLmsIntegrationBySourcedid(
			Id integrationId, String source, String id) {
		try {
			List<UserLmsIntegration> userLmsInts = UserLmsIntegrationDbLoader.Default
					.getInstance().getUserLmsIntegrationsBySourcedid(source, id);
			for (UserLmsIntegration userLmsInt : userLmsInts) {
				if (userLmsInt.getLmsIntegrationId().equals(integrationId))
					return userLmsInt;
			}
		} catch (KeyNotFoundException e) {
			return null;
		} catch (PersistenceException e) {
			throw new IntegrationException(e);
		}

		return null;
	}

	/**
	 * A missing key gives null instead of an exception; setLmsUsername and
	 * removeUserFromLmsIntegration test for that null.
	 */
	public UserLmsIntegration getUserLmsIntegrationByUserId(Id integrationId,
			Id userId) {
		try {
			return UserLmsIntegrationDbLoader.Default.getInstance()
					.getIntegrationByUserId(integrationId, userId);
		} catch (KeyNotFoundException e) {
			return null;
		} catch (PersistenceException e) {
			throw new IntegrationException(e);
		}
	}

	/**
	 * Keeps the loader's order, one integration id per link row, with no de-duplication.
	 */
	public List<Id> getAllIntegrationIdsByUserId(Id userId,
			boolean allEntriesIncludingASIntegration)
			throws KeyNotFoundException, PersistenceException {
		List<UserLmsIntegration> userIntegrationList = getAllIntegrationsByUserId(
				userId, allEntriesIncludingASIntegration);
		List<Id> integrationIdList = new ArrayList<Id>();
		for (UserLmsIntegration lmsIntegration : userIntegrationList) {
			integrationIdList.add(lmsIntegration.getLmsIntegrationId());
		}
		return integrationIdList;
	}

	/**
	 * Convenience overload that passes false as includeHiddenIntegration and turns a missing key
	 * into an empty list.
	 */
	public List<UserLmsIntegration> getAllIntegrationsByUserId(Id userId) {
		try {
			return getAllIntegrationsByUserId(userId, false);
		} catch (KeyNotFoundException e) {
			return new ArrayList<UserLmsIntegration>();
		} catch (PersistenceException e) {
			throw new IntegrationException(e);
		}

	}

	public List<UserLmsIntegration> getAllIntegrationsByUserId(Id userId,
			boolean includeHiddenIntegration) throws KeyNotFoundException,
			PersistenceException {
		return UserLmsIntegrationDbLoader.Default.getInstance()
				.getAllIntegrationsByUserId(userId, includeHiddenIntegration);
	}

	/**
	 * Every exception, including ValidationException, is wrapped in IntegrationException.
	 */
	public void saveUserIntegration(UserLmsIntegration userLmsIntegration) {
		try {
			UserLmsIntegrationDbPersister.Default.getInstance().persist(
					userLmsIntegration);
		} catch (Exception e) {
			throw new IntegrationException(e);
		}
	}

	/**
	 * Heavy removal first strips the integration's institution role, resets a matching primary
	 * role to STUDENT, drops the course memberships, re-points the data source, and saves the user
	 * once. The link row is deleted before the data source is re-pointed, otherwise last.
	 * Listeners are notified only after everything succeeds.
	 */
	public void removeUserFromLmsIntegration(Id userId, Id lmsIntegrationId,
			boolean heavy) {
		LmsIntegrationManagerEx lmsIntMgr = LmsIntegrationManagerExFactory
				.getInstance();

		try {
			UserLmsIntegration userLmsIntegration = getUserLmsIntegrationByUserId(
					lmsIntegrationId, userId);
			if (null != userLmsIntegration) {
				// Set when the heavy branch has already deleted the link row, so the delete at the
				// end does not run a second time.
				boolean linkDeleted = false;
				// if heavy, then unenroll them from all their course groups
				if (heavy) {
					boolean persistUser = false;
					// The integration's role id drives both the institution-role removal and the
					// primary-role check below.
					LmsIntegration lmsIntegration = lmsIntMgr
							.getIntegrationByIdWithoutDataSourceInfo(lmsIntegrationId);

					UserRoleDbPersister.Default.getInstance()
							.deleteByUserIdAndInstitutionRoleId(userId,
									lmsIntegration.getRoleId());
					User user = UserDbLoader.Default.getInstance().loadById(
							userId);
					Id portalRoleId = user.getPortalRoleId();
					// Only a user whose primary portal role is the integration's own role is moved
					// to STUDENT; other users keep their role.
					if (portalRoleId.equals(lmsIntegration.getRoleId())) {
						String szPrimaryRole = "STUDENT";
						PortalRole primary = PortalRoleDbLoader.Default
								.getInstance().loadByRoleId(szPrimaryRole);
						user.setPortalRole(primary);
						persistUser = true;
					}

					// Finally, remove from course group membership
					removeUserFromIntegrationCourses(userId, lmsIntegrationId);
					// we need to re-sync the user
					if (isUserOwnedByIntegration(userId)) {
						// get the users next highest priority integration
						UserLmsIntegrationDbPersister.Default.getInstance()
								.deleteById(userLmsIntegration.getId());
						linkDeleted = true;
						try {
							// Runs after the link row is deleted, so the lookup reads only the
							// user's remaining integrations. A null result is handled like a
							// missing key and falls back to the SYSTEM data source.
							LmsIntegration lmsIntObj = getUsersHighestPriorityLmsIntegration(userId);
							if (null == lmsIntObj) {
								throw new KeyNotFoundException("no integrations found");
							}
							user.setDataSourceId(lmsIntObj.getDataSourceId());

						} catch (KeyNotFoundException ke) {
							// no other integrations so set datasourceid to
							// system
							user.setDataSourceId(_dataSourceManager
									.getDataSourceId("SYSTEM"));
						}
						persistUser = true;
					}
					// The user is saved once, and only if the role or the data source changed.
					if (persistUser) {
						UserDbPersister.Default.getInstance().persist(user);
					}
				}
				// Reached for light removal, and for heavy removal when isUserOwnedByIntegration
				// was false; in both cases the link row is deleted last.
				if (!linkDeleted) {
					UserLmsIntegrationDbPersister.Default.getInstance().deleteById(
							userLmsIntegration.getId());
				}
			} else
				throw new IntegrationException("Could not find user");

		} catch (PersistenceException e) {
			// Checked persistence and validation failures from any step are rethrown unchecked;
			// steps already completed are not undone here.
			throw new IntegrationException(e);
		} catch (ValidationException e) {
			throw new IntegrationException(e);
		}
		// An IntegrationException from one listener is logged and the loop moves on to the next.
		// Any other exception from a listener escapes this method after the removal is already
		// done.
		for (IntegrationEventListener listener : lmsIntMgr.getEventListeners()) {
			try {
				listener.userDeintegrated(userId);
			} catch (IntegrationException e) {
				LogServiceFactory.getInstance().logError("Unexpected exception",
						e);
			}
		}

	}

	public Set<LmsUserConversionResult> convertUsers(Set<String> userNames,
			Log auditLog, boolean changeDataSource) throws PersistenceException {
		// Each call gets its own converter from getLmsUserConverter and passes this manager in.
		return getLmsUserConverter().execute(this, userNames, auditLog,
				changeDataSource);
	}

	/**
	 * Overridable factory hook, so a subclass can supply a different converter to convertUsers.
	 */
	protected LmsUserConverter getLmsUserConverter() {
		return new LmsUserConverter();
	}

	public boolean areUsersOwnedByIntegration(Id integrationId)
			throws PersistenceException {
		return UserLmsIntegrationDbLoader.Default.getInstance()
				.areUsersOwnedByIntegration(integrationId);
	}

	/*
	 * Last step in "heavy" delete - unenroll the users from the course groups
	 * they were in
	 */
	private void removeUserFromIntegrationCourses(Id userId, Id integrationId)
			throws PersistenceException {
		// Each membership returned for the integration and user is deleted by its own id, one call
		// per row; an empty list changes nothing.
		List<CourseMembership> courseMemberships = CourseLmsIntegrationDAO
				.get().loadByIntegrationAndUserId(integrationId, userId);

		for (CourseMembership courseMembership : courseMemberships) {
			CourseMembershipDbPersister.Default.getInstance().deleteById(
					courseMembership.getId());
		}
	}

	/*
	 * Members
	 */
	private DataSourceManager _dataSourceManager = DataSourceManagerFactory
			.getInstance();
}
