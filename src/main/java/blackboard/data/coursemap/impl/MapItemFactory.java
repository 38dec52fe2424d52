/*
 * Builds the tree of map items that shows one user a course's menu, content, tools and staff
 * information, each item carrying a label, icon, view and edit URLs and an availability flag. The
 * create overloads dispatch on the source object: a course menu entry, a content item, a
 * navigation tool, a staff info entry, or a forum, group, blog or collaboration session. When
 * recurse is true, the menu, content, navigation and staff info builders call the matching
 * get...Children method, which calls create again for each child, so a whole subtree is built
 * depth first. Course, content, status and tool lists are all read from the shared CourseMapData
 * argument, and launch URLs come from getLinkUrl or a contentWrapper.jsp wrapper around it.
 */
package blackboard.data.coursemap.impl;

import blackboard.collab.data.CollabSession;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.Link;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.coursemap.ContentMapItem;
import blackboard.data.coursemap.ContentTocItem;
import blackboard.data.coursemap.CourseNavigationUtil;
import blackboard.data.coursemap.CourseTocItem;
import blackboard.data.coursemap.MapItem;
import blackboard.data.coursemap.NavigationMapItem;
import blackboard.data.coursemap.NavigationTocItem;
import blackboard.data.coursemap.NavigationUtil;
import blackboard.data.coursemap.StaffInfoMapItem;
import blackboard.data.discussionboard.Forum;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.blog.Blog;
import blackboard.util.URLUTF8Encoder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * Used to assist in creating various types of MapItems.
 */
public class MapItemFactory {

	/**
	 * Creates a CourseTocItem from the specified CourseToc.
	 * 
	 * @param toc The CourseToc.
	 * @param user The User for who we are creating the CourseTocItem.
	 * @param membership The CourseMembership.
	 * @param mapData The Map data.
	 * @param recurse Determines whether the CourseTocItem will get its children set.
	 * @return the created CourseTocItem or null if the toc item is an application that is not available or has an unhandled target type.
	 */
	public static CourseTocItem create(CourseToc toc, User user, CourseMembership membership, CourseMapData mapData, boolean recurse) {
		// Any exception thrown while building the item, from the loaders or from the map data, is
		// rethrown below as a RuntimeException that keeps the original as its cause.
		try {
			Course course = mapData.getCourse();
			String courseIdStr = course.getId().toExternalString();
			// Default icon for every branch; only available application entries and module entries
			// replace it.
			String iconUrl = "/images/ci/icons/folderopen_ti.gif";
			String viewUrl = null;
			String editUrl = null;

			// Stays null when the target type matches no branch or an application entry is not
			// available, and that null is what the method returns.
			CourseTocItem result = null;

			// if the toc item is an application, create a NavigationTocItem
			if (toc.getTargetType() == CourseToc.Target.APPLICATION) {
				NavigationItemControl nic = NavigationItemControl.createInstance(
						toc.getInternalHandle());

				// The level argument is chosen from the course's service level: 2 when it is FULL,
				// 4 for any other level. If the check fails, nothing is built for this entry.
				if (nic.isAvailable(course.getServiceLevelType() == Course.ServiceLevel.FULL ? 2 : 4)) {
					String application = nic.getNavigationItem().getApplication();
					iconUrl = NavigationUtil.doLookupIconByApplicationname(application, iconUrl);
						
					// Both URLs go through launchLink.jsp by tool id, view mode for the view link
					// and cpview for the edit link; e.g. course "_12_1" and tool "_5_1" give
					// /webapps/blackboard/content/launchLink.jsp?course_id=_12_1&tool_id=_5_1&tool_type=TOOL&mode=view.
					viewUrl = getLinkUrl(
							courseIdStr, nic.getNavigationItem().getId().toExternalString(),
							null, "TOOL", "view");
					editUrl = getLinkUrl(
							courseIdStr, nic.getNavigationItem().getId().toExternalString(),
							null, "TOOL", "cpview");
					
					//determine launching mode
					if (application.equals(CourseNavigationApplicationType.CS_PORTFOLIO.getApplicationString()) || 
							application.equals(CourseNavigationApplicationType.EMAIL.getApplicationString()) ||
							application.equals(CourseNavigationApplicationType.GLOSSARY.getApplicationString())     ||
							application.equals(CourseNavigationApplicationType.MESSAGES.getApplicationString())    ||
							application.equals(CourseNavigationApplicationType.COLLAB.getApplicationString())      ||
							application.equals(CourseNavigationApplicationType.GROUPS.getApplicationString())      ||
							application.equals(CourseNavigationApplicationType.ADDRESS_BOOK.getApplicationString()) ||
							application.equals(CourseNavigationApplicationType.BLOGS.getApplicationString())       ||
							application.equals(CourseNavigationApplicationType.JOURNAL.getApplicationString())      ||
							application.equals(CourseNavigationApplicationType.TASKS.getApplicationString())        ||
							application.equals(CourseNavigationApplicationType.ANNNOUNCEMENTS.getApplicationString()) ||
							application.equals(CourseNavigationApplicationType.CALENDAR.getApplicationString()) ||
							application.equals(CourseNavigationApplicationType.COURSE_OBJECTIVES.getApplicationString()))
						 {
						
						// for these applications, the edit url points to the control panel version.		
						NavigationItem nItem = NavigationItemDbLoader.Default.getInstance().loadByApplicationAndComponentType(
								nic.getNavigationItem().getApplication(), NavigationItem.ComponentType.CP_ENTRY);

						// The control panel entry loaded above is used only when
						// MapItemUtil.isContentEditable allows editing; otherwise the edit link
						// stays the cpview link of the student tool built earlier.
						if (MapItemUtil.isContentEditable(toc.getTargetType(), application)) {
							NavigationItemControl cPNic = NavigationItemControl.createInstance(
									nItem.getInternalHandle());
							
							editUrl = getLinkUrl(
									courseIdStr, cPNic.getNavigationItem().getId().toExternalString(),
									null, "TOOL", "cpview");							
						}
					} else if (application.equals(CourseNavigationApplicationType.DISCUSSION_BOARD.getApplicationString())) {
						// The discussion board finds its control panel entry by a fixed internal
						// handle rather than by application and component type as the branch above
						// does.
						NavigationItem nItem = NavigationItemDbLoader.Default.getInstance().loadByInternalHandle("discussion_board_toggle_edit");
						if(MapItemUtil.isContentEditable(toc.getTargetType(), application)) {
							NavigationItemControl cPNic = NavigationItemControl.createInstance(nItem.getInternalHandle());
							editUrl = getLinkUrl(courseIdStr, cPNic.getNavigationItem().getId().toExternalString(), null, "TOOL", "cpview"); 						
						}					    
					} else if (application.equals(CourseNavigationApplicationType.MANUAL.getApplicationString())) {
                        // For the manual, both links are shown inside contentWrapper.jsp; the
                        // label and the inner launchLink URL are URL-encoded so their own ? and &
                        // characters stay inside the single href parameter instead of splitting
                        // the outer query string.
                        String wrapperURL = "/webapps/blackboard/content/contentWrapper.jsp?course_id=" + course.getId().toExternalString() + "&displayName=" + URLUTF8Encoder.encode(toc.getLabel());
                        viewUrl = wrapperURL + "&href=" + URLUTF8Encoder.encode(viewUrl);
					    editUrl = wrapperURL + "&href=" + URLUTF8Encoder.encode(editUrl);
					}
					
					// The item counts as available only when the menu entry is available to this
					// user and membership and the tool itself is available in the course.
					boolean isAvailable = MapItemUtil.isCourseTocAvailable(toc, user, membership) && CourseNavigationUtil.isNavigationItemAvailableInCourse(nic, user, course, membership);
					result = new NavigationTocItem(toc, nic, iconUrl, viewUrl, editUrl, isAvailable);
					
					// Children come from getNavigationItemChildren, which picks them by tool type
					// and may return an empty list.
					if (recurse) {
						result.setChildren(getNavigationItemChildren(nic, user, membership, mapData, recurse));
					}
				}
			} else if (toc.getTargetType() == CourseToc.Target.CONTENT) {
				boolean isAvailable = false;
				Content cnt = null;
				// Only the recursive build loads the content object, its reviewed status and its
				// children. The non-recursive build checks availability from the menu entry's
				// content id alone and passes a null content and reviewed false.
				if (recurse) {
					// get the available state of the content item this points to							
					cnt = mapData.getContent(toc.getContentId());
					isAvailable = MapItemUtil.isCourseTocAvailable(toc, user, membership) && MapItemUtil.isContentAvailable(
							cnt.getId(), mapData.getContentMap(), mapData.getUserContentStatusMap(user.getId()));
					result = new ContentTocItem(toc, cnt, isAvailable, mapData.getContentStatus(cnt.getId(), user.getId()).getReviewed(), course.getId());					
					// Children start with inLesson false; getContentChildren turns it on for them
					// when this content item is itself a lesson.
					result.setChildren(getContentChildren(cnt, user, false, mapData, recurse));
				} else {
					isAvailable = MapItemUtil.isCourseTocAvailable(toc, user, membership) && MapItemUtil.isContentAvailable(
							toc.getContentId(), mapData.getContentMap(), mapData.getUserContentStatusMap(user.getId()));
					result = new ContentTocItem(toc, cnt, isAvailable, false, course.getId());
				}
			} else if (toc.getTargetType() == CourseToc.Target.LINK) {
				// Link entries are addressed by toc_id, so getLinkUrl leaves out tool id and type
				// here.
				viewUrl = getLinkUrl(courseIdStr, null, toc.getId().toExternalString(), null, "view");
				editUrl = getLinkUrl(courseIdStr, null, toc.getId().toExternalString(), null, "cpview");				
				result = new CourseTocItem(
						toc, iconUrl, viewUrl, editUrl, 
						MapItemUtil.isCourseTocAvailable(toc, user, membership));
			} else if (toc.getTargetType() == CourseToc.Target.STAFF_INFO) {
				// A staff info menu entry always points at the root staff info held by the map
				// data, whatever the entry itself stores.
				StaffInfo stfInfo = mapData.getRootStaffInfo();
				viewUrl = getLinkUrl(courseIdStr, stfInfo.getId().toExternalString(), null, "STAFF_INFO", "view");
				// The edit link starts equal to the view link and switches to cpview mode only
				// when editing of "staff_information" is allowed.
				editUrl = getLinkUrl(courseIdStr, stfInfo.getId().toExternalString(), null, "STAFF_INFO", "view");
				if(MapItemUtil.isContentEditable(toc.getTargetType(), "staff_information")) {
			        editUrl = getLinkUrl(courseIdStr, stfInfo.getId().toExternalString(), null, "STAFF_INFO", "cpview");				    
				}
				// Both the menu entry and the root staff info must be available for the item to be
				// available.
				boolean isAvailable = MapItemUtil.isCourseTocAvailable(toc, user, membership) && MapItemUtil.isStaffInfoAvailable(stfInfo, mapData.getStaffInfoMap());
				result = new CourseTocItem(toc, iconUrl, viewUrl, editUrl, isAvailable);
				// Records what the item refers to, the staff info type and the root's id.
				result.setLinkInfo(Link.ReferredToType.STAFF_INFO, stfInfo.getId());
				if(recurse) {
					result.setChildren(getStaffInfoChildren(stfInfo, mapData, recurse));
				}
			} else if (toc.getTargetType() == CourseToc.Target.DIVIDER) {
				// Dividers and, below, subheaders get no URLs and are always marked available.
				result = new CourseTocItem(
						toc, iconUrl, null, null, true);
			} else if (toc.getTargetType() == CourseToc.Target.URL) {
				String newURL = toc.getUrl();
				// Links opened in the same window are wrapped in contentWrapper.jsp with the label
				// and target encoded; new-window links keep the raw URL. Availability here is only
				// the entry's enabled flag, without the user checks used by other branches.
				if (!toc.getLaunchInNewWindow()) {
	                newURL = "/webapps/blackboard/content/contentWrapper.jsp?course_id=" + course.getId().toExternalString() + "&displayName=" + URLUTF8Encoder.encode(toc.getLabel()) + "&href=" + URLUTF8Encoder.encode(toc.getUrl());
				}
				result = new CourseTocItem(
						toc, iconUrl, newURL, newURL, toc.getIsEnabled());
			} else if (toc.getTargetType() == CourseToc.Target.SUBHEADER) {
				result = new CourseTocItem(
						toc, iconUrl, null, null, true);
			} else if (toc.getTargetType() == CourseToc.Target.MODULE) {
				iconUrl = "/images/ci/icons/globe_ti.gif";
				viewUrl = getLinkUrl(courseIdStr, null, toc.getId().toExternalString(), null, "view");
				editUrl = getLinkUrl(courseIdStr, null, toc.getId().toExternalString(), null, "cpview");				
				// The Link whose referrer is this menu entry names the module page it shows; its
				// referred-to id is attached by setLinkInfo below.
				Link link = LinkDbLoader.Default.getInstance().loadByReferrerIdAndType(toc.getId(), Link.ReferrerType.COURSE_TOC);
				result = new CourseTocItem(
						toc, iconUrl, viewUrl, editUrl, 
						MapItemUtil.isCourseTocAvailable(toc, user, membership) && mapData.isModulePageEnabled());
				result.setLinkInfo(Link.ReferredToType.MODULE_PAGE, link.getReferredToId());
			}
			return result;
		}
		catch (Exception e) {
			throw new RuntimeException("An error occurred while creating the CourseTocItem:" +
					e.getMessage(), e);
		}
	}
	
	/**
	 * Builds the item for one content entry: availability from the content map and this user's
	 * status map, the reviewed flag from the user's content status, and inLesson passed through
	 * unchanged.
	 */
	public static ContentMapItem create(Content content, User user, boolean inLesson, CourseMapData mapData, boolean recurse) {
		try {
			Id courseId = mapData.getCourse().getId();
			boolean isAvailable = MapItemUtil.isContentAvailable(
					content.getId(), mapData.getContentMap(), mapData.getUserContentStatusMap(user.getId()));

			ContentMapItem result = new ContentMapItem(content, isAvailable, mapData.getContentStatus(content.getId(), user.getId()).getReviewed(), inLesson, courseId);

			if (recurse) {
				result.setChildren(getContentChildren(content, user, inLesson, mapData, recurse));
			}

			return result;
		}
		catch (Exception e) {
			throw new RuntimeException("An error occurred while creating the ContentMapItem:" +
					e.getMessage(), e);
		}
	}
	
	public static List<MapItem> getContentChildren(Content parentContent, User user, boolean inLesson, CourseMapData mapData, boolean recurse) {
		List<MapItem> result = new ArrayList<MapItem>();
		if (parentContent instanceof ContentFolder) { 
			ContentFolder folder = (ContentFolder)parentContent;
			for (Content c : folder.getChildren()) {
				result.add(create(c, user, inLesson || parentContent.getIsLesson(), mapData, recurse));
			}
		}
		return result;
	}
	
	/**
	 * Creates a NavigationMapItem from the specified NavigationItem.
	 * 
	 * @param nic The NavigationItem.
	 * @param user The User for who we are creating the NavigationItem.
	 * @param membership The CourseMembership.
	 * @param mapData The Map data.
	 * @param recurse Determines whether the NavigationMapItem will get its children set.
	 * @return the NavigationMapItem.
	 */	
	public static NavigationMapItem create(NavigationItemControl nic, User user, CourseMembership membership, CourseMapData mapData, boolean recurse) {
		try {
			Course course = mapData.getCourse();
			String courseIdStr = course.getId().toExternalString();
			// The icon is looked up by application name alone, with no fallback icon passed as in
			// the menu entry builder.
			String iconUrl = NavigationUtil.doLookupIconByApplicationname(nic.getNavigationItem().getApplication());
			String viewUrl = getLinkUrl(courseIdStr, nic.getNavigationItem().getId().toExternalString(), null, "TOOL", "view");

			// Availability here is only the tool's availability in the course; there is no menu
			// entry to check.
			boolean isAvailable = CourseNavigationUtil.isNavigationItemAvailableInCourse(nic, user, course, membership);
			
			// The label is resolved for this course and user.
			NavigationMapItem result = new NavigationMapItem(nic, nic.getLabel(course, user, null), iconUrl, viewUrl, isAvailable);
			result.setChildren(null);
			
			if (recurse) {
				result.setChildren(getNavigationItemChildren(nic, user, membership, mapData, recurse));
			}
			
			return result;
		}
		catch (Exception e) {
			throw new RuntimeException("An error occurred while creating the NavigationMapItem:" +
					e.getMessage(), e);
		}
	}
	
	/**
	 * Chooses children by parent: the tools area, send email and personal info handles expand into
	 * their navigation children, each built by create and so recursing; discussion board, groups,
	 * collaboration, blogs and journals list leaf items from the map data; staff info delegates to
	 * the staff info tree; any other tool returns an empty list.
	 */
	public static List<MapItem> getNavigationItemChildren(NavigationItemControl parentNavItem, User user, CourseMembership membership, CourseMapData mapData, boolean recurse) {

		List<MapItem> result = new ArrayList<MapItem>();
		try {
			Id courseId = mapData.getCourse().getId();
			String handle = parentNavItem.getNavigationItem().getInternalHandle();
			String application = parentNavItem.getNavigationItem().getApplication();
			// This first test compares the internal handle, while the tests below compare the
			// application name.
			if (handle.equals(CourseNavigationApplicationType.TOOLS_AREA.getApplicationString())       ||
				handle.equals(CourseNavigationApplicationType.SEND_EMAIL.getApplicationString())       ||
				handle.equals(CourseNavigationApplicationType.PERSONAL_INFO.getApplicationString())) {
				parentNavItem.loadParent();	
				for (NavigationItemControl child : parentNavItem.loadChildren()) {
					result.add(create(child, user, membership, mapData, recurse));
				}	
			}
			else if (application.equals(CourseNavigationApplicationType.DISCUSSION_BOARD.getApplicationString())) {
				for (Forum f : mapData.getForums()) {
					// The forum builder takes the course id from the map data to build its launch
					// link.
					result.add(create(f, courseId));
				}
			} else if (application.equals(CourseNavigationApplicationType.GROUPS.getApplicationString())) {
				for (Group g : mapData.getGroups()) {
					result.add(create(g));
				}
			} else if (application.equals(CourseNavigationApplicationType.COLLAB.getApplicationString())) {
				for (CollabSession c : mapData.getCollabSessions()) {
					result.add(create(c));
				}
			} else if (application.equals(CourseNavigationApplicationType.BLOGS.getApplicationString()) ||
					   application.equals(CourseNavigationApplicationType.JOURNAL.getApplicationString())) {
				List<Blog> blogs = mapData.getBlogs();
				// A null blog list is treated as no children.
				if (blogs != null) {
					for (Blog b : blogs) {
						result.add(create(b));
					}
				}
			} else if (application.equals(CourseNavigationApplicationType.STAFF_INFO.getApplicationString())) {
				// Replaces the empty list with the children of the root staff info.
				result = getStaffInfoChildren(mapData.getRootStaffInfo(), mapData, recurse);
			}

		} catch (Exception e) {
			throw new RuntimeException("An error occurred while creating the NavigationMapItem:" +
					e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * Creates a single StaffInfoMapItem.
	 * 
	 * @param staffInfo the the staffInfo object that this will represent on the map.
	 * @param mapData The Map data.
	 * @param recurse Determines whether the StaffInfoMapItem and all of its descendents will get their children set or not.
	 * @return the StaffInfoMapItem.
	 */	
	public static StaffInfoMapItem create(StaffInfo staffInfo, CourseMapData mapData, boolean recurse) {
		try {
			Course course = mapData.getCourse();
			Id staffInfoId = staffInfo.getId();
			// Availability is checked on the staff info object that the map data holds for this
			// id, not on the passed object.
			boolean isAvailable = MapItemUtil.isStaffInfoAvailable(mapData.getStaffInfo(staffInfoId), mapData.getStaffInfoMap());
			StaffInfoMapItem result = new StaffInfoMapItem(staffInfo, isAvailable, course.getId());
			// make sure the staff information shows up as a folder even if it is empty
			if(staffInfo.getIsFolder()) {
				result.setChildren(null);
			}			
			// With recurse, the children list is replaced by the built children, which may be
			// empty.
			if (recurse) {
				result.setChildren(getStaffInfoChildren(staffInfo, mapData, recurse));
			}			
			return result;
		}
		catch (Exception e) {
			throw new RuntimeException("An error occurred while creating the StaffInfoMapItem:" +
					e.getMessage(), e);
		}
	}
	
	/**
	 * Creates all of the children StaffInfoMapItems for the parentStaffInfo.
	 * 
	 * @param parentStaffInfo the staffInfo object that will have all of its children StaffInfoMapItems created.
	 * @param mapData The Map data.
	 * @param recurse Determines whether the created StaffInfoMapItems and all of their descendents will get their children set or not.
	 * @return the StaffInfoMapItems.
	 */
	public static List<MapItem> getStaffInfoChildren(StaffInfo parentStaffInfo, CourseMapData mapData, boolean recurse) {
		List<MapItem> result = new ArrayList<MapItem>();
		// Only a StaffInfoFolder has children; any other entry gives an empty list. Each child is
		// built by create, which recurses further when recurse is set.
		if(parentStaffInfo instanceof StaffInfoFolder) {  
			StaffInfoFolder folder = (StaffInfoFolder)parentStaffInfo;
			for(StaffInfo child : folder.getChildren()) {
				result.add(create(child, mapData, recurse));
			}
		}
		return result;
	}

	/**
	 * Builds a leaf item for one forum; the view link also serves as the edit link, and
	 * availability follows the forum's date restrictions.
	 */
	public static MapItem create(Forum forum, Id courseId) {
		String iconUrl = CourseNavigationApplicationType.DISCUSSION_BOARD.getIconURL();
		String viewUrl = getLinkUrl(
				courseId.toExternalString(), forum.getId().toExternalString(), null, "FORUM", "view");

		MapItem result = new MapItem(
				forum.getTitle(), iconUrl, viewUrl, viewUrl, 
				forum.getIsAvailableWithinDateRestrictions(), false);
		result.setLinkInfo(Link.ReferredToType.FORUM, forum.getId());
		return result;
	}
	
	/**
	 * Builds a leaf item for one group, linked by the group's own course id, with the group's
	 * availability flag.
	 */
	public static MapItem create(Group group) {
		String iconUrl = CourseNavigationApplicationType.GROUPS.getIconURL();
		String viewUrl = getLinkUrl(
				group.getCourseId().toExternalString(), group.getId().toExternalString(), null, "GROUP", "view");

		MapItem result = new MapItem(
				group.getTitle(), iconUrl, viewUrl, viewUrl, 
				group.getIsAvailable(), false);
		result.setLinkInfo(Link.ReferredToType.GROUP, group.getId());
		return result;
	}
	
	/**
	 * A blog or journal is available only when it is flagged available and the current time is
	 * strictly after its start and strictly before its end, a null date leaving that side open;
	 * checked exactly at the end time, before() is false, so it shows as unavailable.
	 */
	public static MapItem create(Blog blog) {
		Calendar now = Calendar.getInstance();
		String iconUrl = CourseNavigationApplicationType.BLOGS.getIconURL();
		String viewUrl = getLinkUrl(
				blog.getCourseId().toExternalString(), blog.getId().toExternalString(), null, "BLOG_JOURNAL", "view");

		boolean isAvailable = blog.getIsAvailable();
		isAvailable = isAvailable && (blog.getStartDate() == null || now.after(blog.getStartDate()));
		isAvailable = isAvailable && (blog.getEndDate() == null || now.before(blog.getEndDate()));
		
		MapItem result = new MapItem(
				blog.getTitle(), iconUrl, viewUrl, viewUrl, 
				isAvailable, false);
		result.setLinkInfo(Link.ReferredToType.BLOG_JOURNAL, blog.getId());
		return result;
	}
	
	/**
	 * Same rule as for blogs: flagged available, strictly after a non-null start and strictly
	 * before a non-null end.
	 */
	public static MapItem create(CollabSession collabSession) {
		Calendar now = Calendar.getInstance();
		String iconUrl = CourseNavigationApplicationType.COLLAB.getIconURL();
		String viewUrl = getLinkUrl(
				collabSession.getCourseId().toExternalString(), collabSession.getId().toExternalString(), null, "COLLAB_SESSION", "view");

		boolean isAvailable = collabSession.getIsAvailable();
		isAvailable = isAvailable && (collabSession.getStartDate() == null || now.after(collabSession.getStartDate()));
		isAvailable = isAvailable && (collabSession.getEndDate() == null || now.before(collabSession.getEndDate()));
		
		MapItem result = new MapItem(
				collabSession.getTitle(), iconUrl, viewUrl, viewUrl, 
				isAvailable, false);
		result.setLinkInfo(Link.ReferredToType.COLLAB_SESSION, collabSession.getId());
		return result;
	}
	
	/**
	 * A non-null toc id wins: the URL then carries toc_id and mode, and the tool id and type are
	 * ignored. Otherwise it carries tool_id, tool_type and mode. E.g. course "_3_1", toc "_7_1",
	 * mode "cpview" give
	 * /webapps/blackboard/content/launchLink.jsp?course_id=_3_1&toc_id=_7_1&mode=cpview.
	 */
	private static String getLinkUrl(String courseIdStr, String toolIdStr, String tocIdStr, String toolType, String mode){
		StringBuilder result = new StringBuilder("/webapps/blackboard/content/launchLink.jsp?course_id=");
		result.append(courseIdStr);
		if (tocIdStr != null) {
			result.append("&toc_id=").append(tocIdStr);
			result.append("&mode=").append(mode);
		} else {
			result.append("&tool_id=").append(toolIdStr);
			result.append("&tool_type=").append(toolType);
			result.append("&mode=").append(mode);
		}
		return result.toString();
	}
}
