/*
 * Loads announcements with extra display data through named external select queries, and saves an
 * announcement together with its link. Each public loader returns an empty list for a null or
 * UNSET_ID id. Otherwise it picks a query name, binds the course or user id, the date and the
 * observer flag, and hands the query to executeExternalQuery. That method installs a row handler
 * which turns each row into an ExtendedAnnouncement with author and course names, availability
 * and, when a link exists, its URL and location title. getNextOrderNum counts the non-admin course
 * list, and saveAnnouncementInternal writes the announcement before its link.
 */
package blackboard.platform.announcement.service.impl;

import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.data.content.Link;
import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.persist.announcement.impl.AnnouncementDbMap;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.content.LinkDbPersister;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.announcement.AnnouncementUtil;
import blackboard.platform.announcement.service.AnnouncementManagerEx;
import blackboard.platform.nautilus.NotificationException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.collections.CollectionUtils;

/**
* This implementation of the AnnouncementManagerEx interface makes calls into
* the external announcement query map to perform queries.
*/
public class AnnouncementManagerExImpl extends AnnouncementManagerImpl implements AnnouncementManagerEx
{
  
  /**
   * Each name is a key that ExternalQueryFactory.loadSelect resolves to a query, together with
   * AnnouncementDbMap.MAP.
   */
  private static String GET_ANNOUNCEMENT_LIST_ALL = "announcement/announcement/announcement.get_announcement_list_all";

  private static String GET_ANNOUNCEMENT_LIST_SINCE = "announcement/announcement/announcement.get_announcement_list_since";

  private static String GET_ANNOUNCEMENT_LIST_FOR_COURSE_SINCE = "announcement/announcement/announcement.get_announcement_list_for_course_since";

  private static String GET_ANNOUNCEMENT_LIST_FOR_COURSE_ALL = "announcement/announcement/announcement.get_announcement_list_for_course_all";
  
  private static String GET_ANNOUNCEMENT_LIST_FOR_COURSE = "announcement/announcement/announcement.get_announcement_list_for_course";
  
  private static String GET_ANNOUNCEMENT_LIST_FOR_ANNOUNCE_TYPE = "announcement/announcement/announcement.get_announcement_list_for_announce_type" ;
  
  private static String GET_ANNOUNCEMENT_LIST_FOR_ANNOUNCE_TYPE_SINCE = "announcement/announcement/announcement.get_announcement_list_for_announce_type_since";
  
  private static String GET_ANNOUNCEMENT_LIST_FOR_COURSE_ALL_WITH_UNAVAILABLE = "announcement/announcement/announcement.get_announcement_list_for_course_all_with_unavailable";
 
  /**
   * Returned for every empty query result, so callers share one list and must not add to it.
   */
  static ArrayList<ExtendedAnnouncement> EMPTY_EXTENDED_ANNOUNCEMENT =
                                                    new ArrayList<ExtendedAnnouncement>();

  public List<ExtendedAnnouncement> loadExtendedByCourse(Id courseId, boolean includeAdminAnnouncements) {
    // The id is compared by reference, so only the UNSET_ID constant itself short-circuits. The
    // list from Collections.emptyList is immutable.
    if (courseId == null || courseId == Id.UNSET_ID) {
    	return Collections.emptyList();
    }

    ExternalSelectQuery query = null;
    // True selects the "for_course_all" query; false selects the plain "for_course" one.
    query = ExternalQueryFactory.getInstance().loadSelect(includeAdminAnnouncements ? GET_ANNOUNCEMENT_LIST_FOR_COURSE_ALL: GET_ANNOUNCEMENT_LIST_FOR_COURSE, AnnouncementDbMap.MAP);
    // Binds the Id object itself, whereas loadExtendedByCourseAndDateSince binds its primary key.
    query.setValue("course_id", courseId);
    return executeExternalQuery(query);
  }
  
  public List<ExtendedAnnouncement> loadExtendedByCourseWithUnavailable(Id courseId) {
    if (courseId == null || courseId == Id.UNSET_ID) {
    	return Collections.emptyList();
    }

    ExternalSelectQuery query = null;
    query = ExternalQueryFactory.getInstance().loadSelect(GET_ANNOUNCEMENT_LIST_FOR_COURSE_ALL_WITH_UNAVAILABLE, AnnouncementDbMap.MAP);
    query.setValue("course_id", courseId);
    return executeExternalQuery(query);
  }

  public List<ExtendedAnnouncement> loadExtendedByUser(Id userId, User.SystemRole systemRole) {
    if (userId == null || userId == Id.UNSET_ID) {
    	return Collections.emptyList();
    }

    ExternalSelectQuery query = null;
    query = ExternalQueryFactory.getInstance().loadSelect(GET_ANNOUNCEMENT_LIST_ALL ,AnnouncementDbMap.MAP);
    // The cast requires a PkId. The observer variable is true only for the OBSERVER system role.
    query.setValue("user_id", ((PkId)userId).getPk1());
    query.setVariable("observer", systemRole == User.SystemRole.OBSERVER);

    return executeExternalQuery(query);
  }

  public List<ExtendedAnnouncement> loadExtendedByCourseAndDateSince(Id courseId,
                                                                     Calendar dtSince)
  {
    if(courseId != null && courseId != Id.UNSET_ID)
    {
      ExternalSelectQuery query = null;
      query = ExternalQueryFactory.getInstance().loadSelect(GET_ANNOUNCEMENT_LIST_FOR_COURSE_SINCE ,AnnouncementDbMap.MAP);
      query.setValue("course_id", ((PkId)courseId).getPk1());
      // dtSince must not be null here; its time in milliseconds becomes a SQL Timestamp.
      query.setValue("since_date",new Timestamp(dtSince.getTime().getTime()));

      return executeExternalQuery(query);
    }
    else
    {
      return Collections.emptyList();
    }
  }
  
  public List<ExtendedAnnouncement> loadExtendedByUserAndType(char announceType,Id userId,User.SystemRole systemRole, Calendar dtSince) {
	    if (userId == null || userId == Id.UNSET_ID) {
	    	return Collections.emptyList();
	    }

	    ExternalSelectQuery query = null;
	    // A null dtSince picks the query without a date filter, and since_date is then left
	    // unbound.
	    String queryName = (dtSince == null) ? GET_ANNOUNCEMENT_LIST_FOR_ANNOUNCE_TYPE
	        : GET_ANNOUNCEMENT_LIST_FOR_ANNOUNCE_TYPE_SINCE;
	    query = ExternalQueryFactory.getInstance().loadSelect(queryName ,AnnouncementDbMap.MAP);
	    query.setValue("announce_type", Character.toString(announceType));
	    query.setValue("user_id", userId);
	    query.setVariable("observer", systemRole == User.SystemRole.OBSERVER);
	    
	    if (dtSince != null)
	      query.setValue("since_date", new Timestamp(dtSince.getTime().getTime()));

	    return executeExternalQuery(query);
	  }

  public List<ExtendedAnnouncement> loadExtendedByUserAndDateSince(Id userId,
                                                                   Calendar dtSince, User.SystemRole systemRole)
  {
    if(userId != null && userId != Id.UNSET_ID)
    {
      ExternalSelectQuery query = null;
      query = ExternalQueryFactory.getInstance().loadSelect(GET_ANNOUNCEMENT_LIST_SINCE ,AnnouncementDbMap.MAP);
      // A null dtSince fails here with a NullPointerException before any query runs.
      query.setValue("since_date",new Timestamp(dtSince.getTime().getTime()));
      query.setValue("user_id",userId);
      // Follows the same flag rule as loadExtendedByUser: true only for OBSERVER.
      if (systemRole == User.SystemRole.OBSERVER) {
    	  query.setVariable("observer", true);
      }
      else
    	  query.setVariable("observer", false);

      return executeExternalQuery(query);
    }
    else
    {
      return Collections.emptyList();
    }
  }

  @SneakyThrows
  private List<ExtendedAnnouncement> executeExternalQuery(ExternalSelectQuery query)
  {
    query.setRowHandler(new RowHandler() {
      public Object processRow(SelectQuery query, ResultSet rst) throws SQLException,
                                                                       PersistenceException
      {
        // The unmarshaller turns the current row into an Announcement; the extra columns read
        // below come from the same row.
        Announcement announcement = (Announcement)((ExternalSelectQuery)query).getUnmarshaller().unmarshall();
        ExtendedAnnouncement extAnnouncement = new ExtendedAnnouncement(announcement);
        extAnnouncement.setFirstName(DbUtil.getString(rst,"firstname"));
        extAnnouncement.setLastName(DbUtil.getString(rst,"lastname"));
        extAnnouncement.setCourseName(DbUtil.getString(rst,"course_name"));
        // Availability is computed in Java from the restriction dates at load time, not by the
        // query.
        extAnnouncement.setAvailable(AnnouncementUtil.isAnnouncementAvailable(announcement));

        Link link = null;
        // One link lookup runs per row. A KeyNotFoundException means the announcement has no link
        // and leaves link null.
        try {
          link = LinkDbLoader.Default.getInstance()
          .loadByReferrerIdAndType(announcement.getId(),
          Link.ReferrerType.ANNOUNCEMENT);
        } catch (KeyNotFoundException knfe) {
          // announcement without a link
        }
        // Without a link, none of the link, URL or link title is set.
        if (link != null) {
          extAnnouncement.setLink(link);
          // The URL carries the external ids, for example ann_id=<announcement
          // id>&course_id=<course id>&mode=view.
          StringBuilder result = new StringBuilder("/webapps/blackboard/content/launchLink.jsp?ann_id=");
          result.append(extAnnouncement.getAnnouncement().getId().toExternalString());
          result.append("&course_id=").append(extAnnouncement.getAnnouncement().getCourseId().toExternalString());
          result.append("&mode=").append("view");
          extAnnouncement.setUrl(result.toString());
          
          String strLocation = new AnnouncementUtil().getLocation(link);
          // An empty location falls back to the announcement title. This happens for a target type
          // getLocation does not handle, or for an empty content path.
          if ("".equals(strLocation)) {
            strLocation = extAnnouncement.getAnnouncement().getTitle();
          } 
          extAnnouncement.setLinkTitle(strLocation);
        }
        return extAnnouncement;
      }
    });

    try
    {
      // The query runs first; its results are then read through QueryLoader.
      query.run();
      QueryLoader<ExtendedAnnouncement> loader = new QueryLoader<ExtendedAnnouncement>();
      List<ExtendedAnnouncement> results = (List<ExtendedAnnouncement>)loader.getResults(query);
      // A null or empty result becomes the shared EMPTY_EXTENDED_ANNOUNCEMENT list, so callers
      // never get null.
      if (!CollectionUtils.isEmpty(results)) {
    	  return results;
      }
      
      return EMPTY_EXTENDED_ANNOUNCEMENT;
    }
    catch (Exception e)
    {
      // Any exception reaching this point is wrapped in a NotificationException, with the original
      // passed along.
      throw new NotificationException("Error attempting to load available announcements",e);
    }
  }

  /**
   * Counts only what the non-admin course query returns, plus one; three announcements give 4.
   */
  public int getNextOrderNum(Id id)
  {
    int maxOrderNum = 0;
    try{
      maxOrderNum = this.loadExtendedByCourse(id, false).size();
    }catch(Exception ex){
      // On any failure the stack trace is printed and the count stays 0, so the method returns 1.
      // A null id also yields 1.
      ex.printStackTrace();
    }
    return maxOrderNum+1;
  }

  /**
   * Saves the announcement and, when given, its link, in one transaction (see the interface).
   */
  public void saveAnnouncementInternal(Announcement announcement, Link link) throws PersistenceException, ValidationException
  {
    // persist would hand the announcement back to the manager; the row is written through the map.
    AnnouncementDbPersister.Default.getInstance().persistSimple(announcement, null);
    // Runs after persistSimple so the link receives the announcement's id as saved. A null link
    // saves only the announcement.
    if(link != null)
    {
      link.setReferrerId(announcement.getId());
      // Marks the link as owned by an announcement, which is the type the row handler looks up
      // links by.
      link.setReferrerType(Link.ReferrerType.ANNOUNCEMENT);
      LinkDbPersister.Default.getInstance().persist(link);
    }
  }

}
