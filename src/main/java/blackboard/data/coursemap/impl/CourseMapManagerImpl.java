package blackboard.data.coursemap.impl;

import blackboard.collab.data.CollabSession;
import blackboard.collab.persist.CollabSessionDbLoader;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.ContentStatus;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.coursemap.CourseMapManager;
import blackboard.data.coursemap.MapItem;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentStatusDbLoader;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.persist.content.StaffInfoDbPersister;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides a set of methods that loads and manages course map
 * related data.
 */
public class CourseMapManagerImpl implements CourseMapManager
{
	/**
	 * This method retrieves map items belonging to a given parent item or if the
	 * parent id is null then the top level map items. If the recursive flag is
	 * set to false then only the immediate children of the parent are returned.
	 * If this flag is set to true, then the children of the children and so on
	 * would be returned. The object returned here can be a mixture of
	 * <br>
	 * <li>+ TOCs
	 * <li> + Content Pages
	 * <li> + Menu items
	 * 
	 * @param parentMapItemId
	 *            - parent items whose children items need to be retrieved. If
	 *            null is passed in, then it signifies the top level items to be
	 *            retrieved
	 * @param course
	 *            - The course object whose map items need to be retrieved.
	 * @param user
	 *            - user object who is viewing the course map
	 * @param membership
	 *            - course membership for the given user
	 * @param recursive
	 *            - If set to true then child items of the children are also
	 *            returned and so on.
	 * @return list of allowed mapItems
	 * @throws PersistenceException
	 */
	@Override
	public List<MapItem> getItems(Id parentMapItemId, Course course, User user,
			CourseMembership membership, boolean recursive) throws PersistenceException
	{
		List<MapItem> result = new ArrayList<MapItem>();
		// Only a top-level recursive request preloads the whole course; all other requests build
		// or reuse a partial map.
		CourseMapData data = getCourseMapData(course, user, (parentMapItemId == null && recursive));

		if (parentMapItemId == null)
		{
			List<CourseToc> tocs = data.getCourseTocs();
			for (CourseToc toc : tocs)
			{
				// One failing TOC is logged and skipped so the rest of the map still renders.
				try
				{
					MapItem cToc = MapItemFactory.create(toc, user, membership, data, recursive);
					if (cToc != null)
					{
						result.add(cToc);
					}
				}
				catch (Exception e)
				{
					String str = "An error occurred while loading the toc named \"%s\" in course \"%s\"";
					LogService logSvc = LogServiceFactory.getInstance();
					logSvc.logError(String.format(str, toc.getLabel(), course.getId()), e);
				}
			}
		}
		else
		{
			DataType dataType = parentMapItemId.getDataType();
			if (dataType.equals(Content.DATA_TYPE))
			{
				Content parent = data.getContent(parentMapItemId);
				// A partial map may not hold this content yet, so it is loaded by id and cached
				// with its children.
				if (parent == null)
				{
					parent = loadContent(parentMapItemId);
					cacheContent(data, parent);
				}

				if (parent.getIsFolder())
				{
					ContentFolder folder = (ContentFolder) parent;
					synchronized (folder)
					{
						// An empty child list is read as "not loaded yet", so a folder with no
						// children is queried again on each expand.
						if (folder.getChildren().size() == 0)
						{
							List<Content> children = loadChildContent(parent.getId());
							for (Content c : children)
							{
								// Attaching the children to the cached folder lets the next expand use
								// the branch below without a query.
								folder.addContent(c);
								cacheContent(data, c);
								MapItem cToc = MapItemFactory.create(c, user,
										isContentInLesson(parent.getId(), data), data, false);
								if (cToc != null)
								{
									result.add(cToc);
								}
							}
						}
						else
						{
							for (Content c : folder.getChildren())
							{
								MapItem cToc = MapItemFactory.create(c, user,
										isContentInLesson(parent.getId(), data), data, false);
								if (cToc != null)
								{
									result.add(cToc);
								}
							}
						}
					}
				}
			}
			else if (dataType.equals(StaffInfo.DATA_TYPE))
			{
				// The staff tree is always cached by getCourseMapData, on both the full and the
				// partial path.
				StaffInfo parent = data.getStaffInfo(parentMapItemId);
				if (parent.getIsFolder())
				{
					StaffInfoFolder folder = (StaffInfoFolder) parent;
					List<StaffInfo> children = folder.getChildren();
					if (children.size() > 0)
					{
						for (StaffInfo child : children)
						{
							MapItem cToc = MapItemFactory.create(child, data, false);
							if (cToc != null)
							{
								result.add(cToc);
							}
						}
					}
				}
			}
			else if (dataType.equals(NavigationItem.DATA_TYPE))
			{
				NavigationItem navItem = NavigationItemDbLoader.Default.getInstance().loadById(
						parentMapItemId);
				NavigationItemControl nic = NavigationItemControl.createInstance(navItem);
				String application = navItem.getApplication();

				// Forums, groups and collab sessions are loaded once per cached course data, and
				// only for the tool being expanded.
				if (application.equals(CourseNavigationApplicationType.DISCUSSION_BOARD
						.getApplicationString())
						&& data.getForums() == null)
				{
					data.setForums(loadDiscussionForums(course.getId()));
				}
				else if (application.equals(CourseNavigationApplicationType.GROUPS
						.getApplicationString())
						&& data.getGroups() == null)
				{
					data.setGroups(loadGroups(course.getId()));
				}
				else if (application.equals(CourseNavigationApplicationType.COLLAB
						.getApplicationString())
						&& data.getCollabSessions() == null)
				{
					data.setCollabSessions(loadCollabSessions(course.getId()));
				}

				List<MapItem> children = MapItemFactory.getNavigationItemChildren(nic, user,
						membership, data, false);
				// A null child list leaves the result empty rather than null.
				if (children != null)
				{
					result = children;
				}

			}
		}
		return result;
	}

	/**
	 * Invalidates internal cache for the given course
	 * 
	 * @param courseId
	 */
	@Override
	public void invalidateCache(Id courseId)
	{
		CourseMapCache.getInstance().flushCourseMapData(courseId);
	}

	/**
	 * Utility method to load up all the necessary course map artifacts.
	 * 
	 * @param course
	 * @param user
	 * @param preloadEntireMap
	 * @return the cached or newly loaded course map data
	 * @throws PersistenceException
	 */
	private synchronized CourseMapData getCourseMapData(Course course, User user,
			boolean preloadEntireMap) throws PersistenceException
	{
		CourseMapCache cache = CourseMapCache.getInstance();
		CourseMapData result = cache.getCourseMapData(course.getId());

		// Rebuild when nothing is cached or when a full map is asked for but only a partial one is
		// cached; a full map is never replaced by a partial request.
		if (result == null || (!result.isContainsEntireMap() && preloadEntireMap))
		{
			result = new CourseMapData(course);

			// All the surface "TOC" / Containers we're pulling in are ALWAYS
			// going to be pulled in
			List<CourseToc> courseTocs = CourseTocDbLoader.Default.getInstance()
					.loadAvailableByCourseId(course.getId(), user.getId(), null);
			result.setCourseTocs(courseTocs);
			result.setModulePageEnabled(true);

			// Load up the "expensive" data
			result.setContainsEntireMap(preloadEntireMap);
			// Record the flag before loading, so later requests can tell whether the expensive
			// data is present.
			if (preloadEntireMap)
			{
				preloadMapData(result, user);
			}
			else
			{
				// populate the top level staff info root item and cache it
				// along with its child items.
				StaffInfo topStaffInfo = loadRootStaffInfo(course.getId());
				result.setRootStaffInfo(topStaffInfo);
				cacheStaffInfo(result, topStaffInfo);
			}
			cache.setCourseMapData(course.getId(), result);
		}

		// Content status is per user but stored in the shared course data, so it is loaded once
		// for each user who views the course.
		if (result.getUserContentStatusMap(user.getId()) == null)
		{
			Map<Id, ContentStatus> statusMap = new HashMap<Id, ContentStatus>();
			List<ContentStatus> contentStatus = ContentStatusDbLoader.Default.getInstance()
					.loadByCourseIdAndUserId(course.getId(), user.getId());
			for (ContentStatus status : contentStatus)
			{
				// Statuses are keyed by content id; a repeated id keeps the last status loaded.
				statusMap.put(status.getContentId(), status);
			}
			result.setUserContentStatusMap(user.getId(), statusMap);
		}
		return result;
	}

	/**
	 * This method loads up all the necessary course data to display the course
	 * map. It is used when the entire course map structure needs to be
	 * rendered.
	 * 
	 * @param data
	 * @param user
	 * @throws PersistenceException
	 */
	private void preloadMapData(CourseMapData data, User user) throws PersistenceException
	{
		final Id courseId = data.getCourse().getId();

		// Load up all content for the course and cache the map entries,
		// including the child content of folders.
		List<Content> allContent = loadAllCourseContent(courseId, user.getId());
		for (Content c : allContent)
		{
			cacheContent(data, c);
		}

		// populate the top level staff info root item and cache it along with
		// its child items.
		StaffInfo topStaffInfo = loadRootStaffInfo(courseId);
		data.setRootStaffInfo(topStaffInfo);
		cacheStaffInfo(data, topStaffInfo);

		// load up all discussion forum related data
		data.setForums(loadDiscussionForums(courseId));

		// Load up group data
		data.setGroups(loadGroups(courseId));

		// Load up all Collab session data
		data.setCollabSessions(loadCollabSessions(courseId));
	}

	/**
	 * Loads the map view of all the course content for a course and user.
	 * 
	 * @param courseId
	 * @param userId
	 * @return
	 * @throws PersistenceException
	 */
	private List<Content> loadAllCourseContent(Id courseId, Id userId) throws PersistenceException
	{
		return ContentDbLoader.Default.getInstance().loadMapView(userId, courseId, null);
	}

	/**
	 * Loads the child content of the given content item.
	 * 
	 * @param contentId
	 * @return
	 * @throws PersistenceException
	 */
	private List<Content> loadChildContent(Id contentId) throws PersistenceException
	{
		return ContentDbLoader.Default.getInstance().loadChildren(contentId, false, null);
	}

	/**
	 * Loads content by id
	 * 
	 * @param contentId
	 * @return
	 * @throws PersistenceException
	 */
	private Content loadContent(Id contentId) throws PersistenceException
	{
		return ContentDbLoader.Default.getInstance().loadById(contentId);
	}

	/**
	 * Checks the cached content hierarchy to see if the content item or any of
	 * its ancestors is a lesson
	 * 
	 * @param contentId
	 * @param data
	 * @return
	 */
	private boolean isContentInLesson(Id contentId, CourseMapData data)
	{
		// The walk goes up parent ids until a lesson is found or an ancestor is missing from the
		// cache; an uncached ancestor counts as not in a lesson.
		boolean result = false;
		Content c = data.getContent(contentId);
		if (c != null)
		{
			result = c.getIsLesson() || isContentInLesson(c.getParentId(), data);
		}
		return result;
	}

	/**
	 * helper method to cache content and all child content items recursively
	 * 
	 * @param data
	 * @param c
	 */
	private void cacheContent(CourseMapData data, Content c)
	{
		// Children are cached as well, so later expands can find them by id.
		data.addContent(c);
		if (c instanceof ContentFolder)
		{
			ContentFolder f = (ContentFolder) c;
			for (Content child : f.getChildren())
			{
				cacheContent(data, child);
			}
		}
	}

	/**
	 * Loads the root staff info for a course. If it doesn't exist yet, it will
	 * create it.
	 * 
	 * @param courseId
	 * @return
	 * @throws PersistenceException
	 */
	private StaffInfo loadRootStaffInfo(final Id courseId) throws PersistenceException
	{
		try
		{
			// The load and the possible insert run with this code's own permissions, not the
			// caller's.
			return AccessController.doPrivileged(new PrivilegedExceptionAction<StaffInfo>()
			{
				@Override
				public StaffInfo run() throws PersistenceException
				{
					StaffInfo result = StaffInfoDbLoader.Default.getInstance().loadFolderByCourseId(
							courseId, null, false);
					// A course with no staff info root gets one created and saved, so the first
					// view of the map can write to the database.
					if (result == null)
					{
						result = new StaffInfo();
						result.setCourseId(courseId);
						result.setIsFolder(true);
						result.setIsAvailable(true);
						try
						{
							StaffInfoDbPersister.Default.getInstance().persist(result, null);
						}
						catch (ValidationException e)
						{
							// The validation failure is wrapped so the action only throws
							// PersistenceException.
							throw new PersistenceException(e);
						}
					}
					return result;
				}
			});
		}
		catch (PrivilegedActionException e)
		{
			// Unwrap so callers see the original PersistenceException rather than the
			// privileged-action wrapper.
			if (e.getCause() instanceof PersistenceException)
			{
				throw (PersistenceException) e.getCause();
			}
			throw new PersistenceException(e);
		}
	}

	/**
	 * helper method to cache staff info and all child staff info items
	 * recursively
	 * 
	 * @param data
	 * @param s
	 */
	private void cacheStaffInfo(CourseMapData data, StaffInfo s)
	{
		data.addStaffInfo(s);
		if (s instanceof StaffInfoFolder)
		{
			StaffInfoFolder f = (StaffInfoFolder) s;
			for (StaffInfo child : f.getChildren())
			{
				cacheStaffInfo(data, child);
			}
		}
	}

	/**
	 * Loads the discussion forum data for a course
	 * 
	 * @param courseId
	 * @throws PersistenceException
	 */
	private List<Forum> loadDiscussionForums(Id courseId) throws PersistenceException
	{
		// Forums are found through the course's conference, so the conference is loaded first.
		Conference c = ConferenceDbLoader.Default.getInstance().loadByCourseId(courseId);
		return ForumDbLoader.Default.getInstance().loadByConferenceId(c.getId());
	}

	/**
	 * Loads all collab sessions for a course
	 * 
	 * @param courseId
	 * @throws PersistenceException
	 */
	public List<CollabSession> loadCollabSessions(Id courseId) throws PersistenceException
	{
		return CollabSessionDbLoader.Default.getInstance().loadByCourseId(courseId, false);
	}

	/**
	 * Loads up all of a courses groups based on a courseId.
	 * 
	 * @param courseId
	 * @throws PersistenceException
	 */
	public List<Group> loadGroups(Id courseId) throws PersistenceException
	{
		return GroupDbLoader.Default.getInstance().loadByCourseId(courseId);
	}

}
