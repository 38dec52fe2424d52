/*
 * Supplies the values for "nautilus" placeholders in notification message templates, reading each
 * one from the wrapped distribution. Dates, title, owner and course fields pass through exactly as
 * the distribution returns them. The context label comes from the nautilus resource bundle, and
 * the url is built as a full link to the notification response action.
 */
package blackboard.platform.nautilus.internal;

import blackboard.data.course.Course;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.ResolverComponent;

public class DistributionMessageResolver implements ResolverComponent
{
  /**
   * Host name shared by all instances; it is looked up on the first url build and reused after
   * that.
   */
  private static String _hostName;

  private SimpleDistribution _distribution;

  public DistributionMessageResolver(SimpleDistribution simpleDistribution)
  {
    _distribution = simpleDistribution;
  }

  public String[] getKeys()
  {
    return new String[]{"nautilus"};
  }

  /**
   * Method names match without regard to case. senders_names returns the same owner value as
   * owner. Any other name throws a RuntimeException instead of returning a blank.
   */
  public String resolve(String method, String[] attributes)
  {
    if ("title".equalsIgnoreCase(method))
    {
      return _distribution.getTitle();
    } else if ("course_name".equalsIgnoreCase(method))
    {
      return _distribution.getCourseName();
    } else if ("course_description".equalsIgnoreCase(method))
    {
      return _distribution.getCourseDescription();
    } else if ("context".equalsIgnoreCase(method))
    {
      return getContextLabel(_distribution);
    } else if ("url".equalsIgnoreCase(method))
    {
      return buildNotificationResponseUrl(_distribution);
    } else if ("owner".equalsIgnoreCase(method))
    {
      return _distribution.getOwner();
    } else if ("start_date".equalsIgnoreCase(method))
    {
      return _distribution.getStartDate();
    } else if ("end_date".equalsIgnoreCase(method))
    {
      return _distribution.getEndDate();
    } else if ("due_date".equalsIgnoreCase(method))
    {
      return _distribution.getDueDate();
    } else if ("senders_names".equalsIgnoreCase(method))
    {
      return _distribution.getOwner();
    } else
    {
      throw new RuntimeException(method + " is not defined");
    }
  }

  private static String buildNotificationResponseUrl(SimpleDistribution distribution)
  {
    // Ids are turned into external strings. A null user or course id is joined into the query as
    // the text "null", while a null content id goes through StringUtil.valueOf with an empty
    // default.
    String userId = (distribution.getUserId() == null) ? null : distribution.getUserId().toExternalString();
    String courseId = (distribution.getCourseId() == null) ? null : distribution.getCourseId().toExternalString();
    String contentId = (distribution.getContentId() == null) ? null : distribution.getContentId().toExternalString();
    String url = "/webapps/blackboard/execute/nautilus/notificationResponse?action=dispatch&userId=" + userId
        + "&courseId=" + courseId + "&contentId=" + StringUtil.valueOf(contentId, "") + "&sourceId="
        + distribution.getSourceId() + "&parentId=" + distribution.getParentId() + "&sourceType="
        + distribution.getSourceType() + "&eventType=" + distribution.getEventType();

    return getFullUrl(url);
  }

  private static String getFullUrl(String url)
  {
    if (_hostName == null)
    {
      _hostName = UrlUtil.getHostName(null);
    }
    return UrlUtil.calculateFullUrl(url, _hostName);
  }

  private static String getContextLabel(SimpleDistribution distribution)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus");

    // Community-level courses get the organization label; every other service level gets the
    // course label.
    if (distribution.getCourseServiceLevel() == Course.ServiceLevel.COMMUNITY)
    {
      return bundle.getString("nautilus.distribution.org");
    } else
    {
      return bundle.getString("nautilus.distribution.course");
    }
  }
}
