/*
 * Turns query rows of pending notification items into the objects that drive email sending, in
 * three modes. createBatch builds one NotificationBatch of individual emails: each row is checked
 * for ancestor availability and the recipient's EMAIL settings, the recipient goes into an
 * included or excluded set per notification, and the first accepted row per notification supplies
 * a resolved message. createDigestBatch walks rows, which it expects grouped by recipient and
 * course, and appends HTML fragments to one shared buffer. It closes a recipient's digest when the
 * next recipient appears and once more after the last row. createBlitzDigestBatch makes one short
 * course summary email per row, and all three modes keep their results in instance maps, so an
 * instance carries state between calls.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.datamanager.impl.DiscussionBoardUnreadCountsManagerImpl;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.blog.impl.BlogUnreadCountsManagerImpl;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.nautilus.DigestInfo;
import blackboard.platform.nautilus.DistributionInfo;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.SimpleMessage;
import blackboard.platform.nautilus.internal.DistributionMessageFormatter;
import blackboard.platform.nautilus.internal.NotificationBatch;
import blackboard.platform.nautilus.internal.NotificationDigestBatch;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.internal.SimpleDistribution;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.Resolver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for creating NotificationBatch from ResultSet.
 */
public class NotificationBatchHelper {

  /**
   * Store manager fetched when the object is created; getEWSInfo reads rule displays through it,
   * while the settings checks go through _internalNotificationManager.
   */
  private InternalNotificationStoreManager _notificationStoreManager = InternalNotificationStoreManagerFactory.getInstance();

  /**
   * Locale captured when the class is initialized and shared by every instance for owner names and
   * dates.
   */
  private static BbLocale LOCALE = LocaleManagerFactory.getInstance().getLocale();

  /**
   * Column labels read from each result row; a query feeding these methods has to return columns
   * under these names, or the getInt/getString calls throw SQLException, which the row processors
   * wrap and rethrow.
   */
  private static final String RECIPIENT_USER_PK1 = "recipient_user_pk1";
  private static final String COURSE_NAME = "course_name";
  private static final String SERVICE_LEVEL = "service_level";
  private static final String COURSE_PK1 = "course_pk1";
  private static final String GROUP_ID = "group_pk1";
  private static final String GROUP_NAME = "group_name";
  private static final String ITEM_COUNT = "item_count";

  /**
   * Columns read when a NotificationItem is built straight from the row because the query's
   * unmarshaller could not be used.
   */
  private static final String USER_PK1 = "user_pk1";
  private static final String SOURCE_TYPE = "source_type";
  private static final String EVENT_TYPE = "event_type";
  private static final String TITLE = "title";
  private static final String TYPE = "type";
  private static final String START_DATE = "start_date";
  private static final String END_DATE = "end_date";
  private static final String DUE_DATE = "due_date";
  private static final String OWNER_PK1 = "owner_pk1";
  private static final String OVERRIDE_SETTING_IND = "override_setting_ind";
  private static final String SOURCE_ID = "source_id";
  private static final String PARENT_ID = "parent_id";
  private static final String COURSE_CONTENT_ID = "crs_contents_pk1";

  /**
   * Keys looked up in the nautilus_messages bundle through getLocalizedString.
   */
  private static final String DIGEST_EMAIL_SUBJECT = "digest.email.subject";
  private static final String DIGEST_EMAIL_TO_FIELD = "digest.email.to.field";
  private static final String DIGEST_EMAIL_FIRST_LINE = "digest.email.generic.first.line";
  private static final String DIGEST_EMAIL_COURSE = "digest.email.course";
  private static final String DIGEST_EMAIL_UNREAD_MESSAGE = "digest.email.unread.message";
  private static final String DIGEST_EMAIL_EWS_RULE = "digest.email.ews.rule";
  private static final String DIGEST_EMAIL_EWS_PEOPLE_MEET_CRITERIA = "digest.email.ews.people.meet.criteria";
  private static final String EARLY_WARNING_SYSTEM = "early.warning.system";
  private static final String DISCUSSION_BOARD = "discussion.board";
  private static final String BLOGS = "blogs";
  private static final String JOURNALS = "journals";
  private static final String UNREAD_BLOG_POSTS = "unread.posts";
  private static final String UNREAD_JOURNAL_ENTRYS = "unread.entrys";
  private static final String BLITZ_EMAIL_SUBJECT = "blitz.email.subject";
  private static final String BLITZ_EMAIL_TO = "blitz.email.to";
  private static final String EMAIL_FOOTER = "email.footer";
  private static final String EMAIL_NOTIFICATION_SETTINGS = "email.notification.settings";

  /**
   * HTML fragments for the digest body and the footer; the span class names match the CSS block
   * written by initDigestEmailMessage.
   */
  private static final String HEADER = "<span class=\"header\">";
  private static final String HEADER_END = "</span>";
  private static final String SUB_HEADER = "<span class=\"sub-header\">";
  private static final String SUB_HEADER_END = "</span>";
  private static final String GROUP_HEADER = "<span class=\"group-header\">";
  private static final String GROUP_HEADER_END = "</span>";
  private static final String NEW_LINE = "<br/>";
  private static final String H_LINE = "<hr/>";
  private static final String BULLET = "<span class=\"bullet\">&middot;</span>";

  /**
   * Notification id to (method key to DistributionInfo); addDistributionInfo keeps the first entry
   * per method key.
   */
  private Map<Id, Map<String, DistributionInfo>> _notificationMethodMap = new HashMap<Id, Map<String, DistributionInfo>>();

  /**
   * Notification id to the recipients who get an individual email for it.
   */
  private Map<Id, Set<Id>> _notificationIdToUserIdMap = new HashMap<Id, Set<Id>>();

  /**
   * Notification id to the recipients who are excluded from it.
   */
  private Map<Id, Set<Id>> _notificationIdToExcludedUserIdMap = new HashMap<Id, Set<Id>>();

  /**
   * Individual-message templates by source type, method key and event type; loaded lazily and
   * emptied by init so the next lookup reloads them.
   */
  private Map<String, Map<String, Map<String, SimpleMessage>>> _sourceTypeMessageMap;

  private UserDbLoader _userLoader;

  /**
   * Read by postProcessing and emptied by init.
   */
  private Map<Id, SimpleDistribution> _simpleDistributionMap = new HashMap<Id, SimpleDistribution>();

  /**
   * Digest templates by source type and event type; loaded lazily and not cleared by init.
   */
  private Map<String, Map<String, SimpleMessage>> _digestMessageMap;

  /**
   * One DigestInfo per recipient; a later put for the same recipient replaces the earlier one.
   */
  private Map<Id, DigestInfo> _notificationUserIdDigestInfo = new HashMap<Id, DigestInfo>();

  /**
   * User id to the notification ids covered by that user's digest.
   */
  private Map<Id, Set<Id>> _userIdToNotificationIdsMap = new HashMap<Id, Set<Id>>();

  /**
   * Source type to localized module name, used for digest group headers and loaded on first need.
   */
  private Map<String, String> _sourceTypeLocalizedModuleNameMap;

  private InternalNotificationStoreManager _internalNotificationManager = null;

  /**
   * Buffer holding the digest of the recipient currently being assembled; initDigestEmailMessage
   * empties it for each new recipient.
   */
  private StringBuffer digestEmailMessage = new StringBuffer();

  /**
   * Keys of the last accepted digest row; they stay null until a row is accepted and are used both
   * to detect boundaries and by the misc section builders.
   */
  private Id previousRecipientUserId;
  private Id previousCourseId;
  private String previousSourceType;

  /**
   * Keys of the digest row being processed, compared against the previous* fields.
   */
  private Id currentRecipientUserId;
  private Id currentCourseId;
  private String currentSourceType;

  /**
   * Context type of the last accepted digest row, paired with previousRecipientUserId and
   * previousCourseId in the settings checks.
   */
  private NotificationMethodSetting.ContextType _currentContextType;

  /**
   * Each call starts with init, so earlier batches on this instance are dropped. The ancestor map
   * is fresh per call and handed to NotificationItemDAO.areAncestorsAvailable for every row.
   */
  public NotificationBatch createBatch(Query query, ResultSet resultSet) throws SQLException,
      PersistenceException {

    NotificationBatch notificationBatch = null;

    init();

    HashMap<Id, Boolean> existingAncestors = new HashMap<Id, Boolean>();
    while (resultSet.next()) {
      processNewRecord(query, resultSet, existingAncestors);
    }

    // post process to go through all distributor info and format the messages
    postProcessing();

    // Null rather than an empty batch when no row included or excluded anyone, for example an
    // empty result set; a batch with exclusions only is still returned.
    if ((_notificationIdToUserIdMap != null && _notificationIdToUserIdMap.size() > 0)
        || (_notificationIdToExcludedUserIdMap != null && _notificationIdToExcludedUserIdMap.size() > 0)) {
      notificationBatch = new NotificationBatch(_notificationMethodMap, _notificationIdToUserIdMap,
          _notificationIdToExcludedUserIdMap);
    }

    return notificationBatch;
  }

  /**
   * Unlike createBatch, nothing is reset here: the previous* and current* fields,
   * digestEmailMessage and both result maps keep whatever an earlier call on this instance left.
   */
  public NotificationDigestBatch createDigestBatch(Query query, ResultSet resultSet)
      throws SQLException, PersistenceException {
    NotificationDigestBatch notificationDigestBatch = null;

    // User loader and store manager are fetched lazily, the same way init does for createBatch.
    if (_userLoader == null) {
      _userLoader = (UserDbLoader) PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager().getLoader("UserDbLoader");
    }

    if (_internalNotificationManager == null) {
      _internalNotificationManager = InternalNotificationStoreManagerFactory.getInstance();
    }

    HashMap<Id, Boolean> existingAncestors = new HashMap<Id, Boolean>();

    while (resultSet.next()) {
      processNewRecordForDigestMessage(query, resultSet, existingAncestors);
    }

    // The loop finishes a recipient only when the next recipient appears, so the last recipient's
    // misc sections and DigestInfo are written here; both ids stay null when no row has been
    // accepted.
    if (previousRecipientUserId != null && previousCourseId != null) {
      getEWSDiscussionBoardInfo();
      completedMessagePerPerson(previousCourseId);
    }

    // Null unless at least one digest and one notification id were recorded.
    if (_notificationUserIdDigestInfo != null && _notificationUserIdDigestInfo.size() > 0
        && _userIdToNotificationIdsMap != null && _userIdToNotificationIdsMap.size() > 0) {
      notificationDigestBatch = new NotificationDigestBatch(_notificationUserIdDigestInfo,
          _userIdToNotificationIdsMap);
    }

    return notificationDigestBatch;
  }

  /**
   * Clears only the digest map; each row yields its own DigestInfo keyed by recipient, so two rows
   * for one user leave only the later course's email.
   */
  public NotificationDigestBatch createBlitzDigestBatch(ResultSet resultSet) throws SQLException,
      PersistenceException {
    NotificationDigestBatch notificationDigestBatch = null;

    _notificationUserIdDigestInfo.clear();

    if (_userLoader == null) {
      _userLoader = (UserDbLoader) PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager().getLoader("UserDbLoader");
    }

    while (resultSet.next()) {
      processNewRecordForBlitzMessage(resultSet);
    }

    // An empty result set gives null.
    if (_notificationUserIdDigestInfo != null && _notificationUserIdDigestInfo.size() > 0) {
      notificationDigestBatch = new NotificationDigestBatch(_notificationUserIdDigestInfo);
    }

    return notificationDigestBatch;
  }

  /**
   * Builds a summary for one user and course row: the subject is the localized prefix plus the raw
   * course name, and the body is the blitz.email.body bundle entry filled with three arguments, a
   * link to the course home, the item count and an opening anchor tag for the notification
   * settings page.
   */
  private void processNewRecordForBlitzMessage(ResultSet rst) {
    try {

      Id recipientUserId = Id.generateId(User.DATA_TYPE, rst.getInt(USER_PK1));
      int itemCount = rst.getInt(ITEM_COUNT);
      String courseName = rst.getString(COURSE_NAME);
      Id courseId = Id.generateId(Course.DATA_TYPE, rst.getInt(COURSE_PK1));

      // Both links are absolute URLs built on the configured web server host name.
      String host = ConfigurationServiceFactory.getInstance().getBbProperties()
          .getProperty("bbconfig.webserver.fullhostname");
      String relativeUrl = NautilusUtils.getCourseHomeUrl(courseId);
      String courseUrl = UrlUtil.calculateFullUrl(relativeUrl, host);
      // The settings page path is URL-encoded before it becomes the url parameter of the portal
      // frameset.
      String notificationSetting = UrlUtil
          .calculateFullUrl(
              "/webapps/portal/frameset.jsp?tab_tab_group_id=noActiveTabGroup&url="
                  + UrlUtil
                      .encodeUrl("/webapps/blackboard/execute/nautilus/notificationSettingsCaret?action=display"),
              host);
      String subject = getLocalizedString(BLITZ_EMAIL_SUBJECT) + courseName;
      String message = BundleManagerFactory.getInstance().getBundle("nautilus_messages")
          .getString("blitz.email.body",
              "<a href=\"" + courseUrl + "\">" + escapeHtml(courseName) + "</a>",
              String.valueOf(itemCount), "<a href=\"" + notificationSetting + "\">");
      // appendFooter adds another link to the same settings page after a horizontal rule.
      message = appendFooter(message);
      String to = getLocalizedString(BLITZ_EMAIL_TO);

      DigestInfo digestInfo = new DigestInfo(subject, message, to, courseId);

      _notificationUserIdDigestInfo.put(recipientUserId, digestInfo);

    } catch (Exception e) {
      // Any failure, including a SQL error on a column, is logged and rethrown unchecked, which
      // ends createBlitzDigestBatch's loop.
      String msg = "Error in processing a ResultSet for creating NotificationDigestBatch";
      NautilusToolbox.logError(msg + ". " + "Exception message: " + e.getMessage(), e);
      throw new NotificationException(msg, e);
    }
  }

  /**
   * Empties the per-batch maps before createBatch reads rows; the template map is only cleared,
   * not set to null, and getLocalizedMessage reloads it because it treats an empty map like a
   * missing one.
   */
  private void init() throws PersistenceException {
    _notificationMethodMap.clear();
    _notificationIdToUserIdMap.clear();
    _notificationIdToExcludedUserIdMap.clear();
    _simpleDistributionMap.clear();

    if (_userLoader == null) {
      _userLoader = (UserDbLoader) PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager().getLoader("UserDbLoader");
    }

    if (_sourceTypeMessageMap != null) {
      _sourceTypeMessageMap.clear();
    }

    if (_internalNotificationManager == null) {
      _internalNotificationManager = InternalNotificationStoreManagerFactory.getInstance();
    }
  }

  /**
   * Runs after all rows: each SimpleDistribution stored under a notification id gets its resolver
   * and template, and every DistributionInfo for that id goes through formatMessage again, which
   * keeps a non-empty message and only resolves it.
   */
  private void postProcessing() {
    if (_simpleDistributionMap.size() > 0) {
      for (Id notificationId : _simpleDistributionMap.keySet()) {

        SimpleDistribution notification = _simpleDistributionMap.get(notificationId);
        Resolver resolver = DistributionMessageFormatter.getResolver(notification);
        SimpleMessage simpleMessage = getLocalizedMessage(notification);

        Map<String, DistributionInfo> keyToNotificationInfoMap = _notificationMethodMap
            .get(notificationId);
        if (keyToNotificationInfoMap != null && keyToNotificationInfoMap.size() > 0) {
          Collection<DistributionInfo> infoList = keyToNotificationInfoMap.values();
          for (DistributionInfo info : infoList) {
            formatMessage(info, notification, simpleMessage, resolver);
          }
        }
      }
    }
  }

  /**
   * Given a ResultSet, process a new record from the ResultSet
   *
   * @param rst ResultSet object to be operated on.
   * @param existingAncestors cache to store whether ancestors exist for a notification item.
   */
  private void processNewRecord(Query query, ResultSet rst, HashMap<Id, Boolean> existingAncestors) {
    // Reads one item and recipient row. Rows whose ancestors are unavailable are ignored. An
    // accepted row puts the recipient in the included or excluded set for the item, while a
    // recipient with digest email but neither individual email nor an override lands in neither
    // set. Any exception is logged and rethrown, ending createBatch.
    try {
      DbUnmarshaller um = null;
      NotificationItem item = null;

      // Unmarshalling uses the query's own row mapping; if the cast or unmarshall fails for any
      // reason, the same row is read column by column instead.
      try {
        um = ((ExternalSelectQuery) query).getUnmarshaller();
        item = (NotificationItem) um.unmarshall();
      } catch (Exception e) {
        // generate notification item on the fly from the result set
        item = getNotificationItemFromResultSet(rst);
      }

      // getInt gives 0 for a SQL NULL, so an id is still built when the column is empty.
      Id recipientId = Id.generateId(User.DATA_TYPE, rst.getInt(RECIPIENT_USER_PK1));
      // determine if the notification item is invalid and exclude it from the final list.
      if (NotificationItemDAO.areAncestorsAvailable(item, recipientId, existingAncestors)) {
        String courseName = rst.getString(COURSE_NAME);
        Course.ServiceLevel courseServiceLevel = (Course.ServiceLevel) CourseDbMap.SERVICE_LEVEL_TYPE_MAPPING
            .stringToEnum(rst.getString(SERVICE_LEVEL));
        // group id and group name could be null
        Id groupId = Id.generateId(Group.DATA_TYPE, rst.getInt(GROUP_ID));
        String groupName = rst.getString(GROUP_NAME);

        // Loads the course for each row to choose ORG or COURSE settings.
        NotificationMethodSetting.ContextType contextType = getMethodSettingContextType(item.getCourseId());

        // create SimpleDistribution data object for a particular sourceType
        // verify notification settings before accumulating notification info.

        // The user is included in the distribution if individual EMAIL notifications are enabled
        // or the notification item overrides the settings. Otherwise the user is excluded,
        // unless digest EMAIL notifications are enabled.
        if (_internalNotificationManager.isNotificationMethodEnabledForCourseUser(
            item.getSourceType(), item.getEventType(), contextType,
            NotificationMethodSetting.MethodType.EMAIL, recipientId, item.getCourseId(),
            NotificationGeneralSetting.EmailSettingValue.INDIVIDUAL)
            || item.getOverrideSettings()) {
          // Recorded before the message is built, so the recipient joins the set even when this
          // notification already has its DistributionInfo.
          addRecipientUser(item.getId(), recipientId);

          // Subject and message are set later by addDistributionInfo through setSubject and
          // setMessage.
          DistributionInfo info = new DistributionInfo(null, null, item.getOwnerUserId(),
              courseName, item.getId());
          // create a new SimpleDistribution based on a notification item
          SimpleDistribution simpleDistribution = new SimpleDistribution(item.getSourceType(),
              "emailDistributor", // methodKey
              item.getEventType(), item.getParentId(), item.getSourceId());
          simpleDistribution.setTitle(item.getTitle());
          simpleDistribution.setCourseName(courseName);
          // An unknown owner or a failed load gives an empty owner name.
          simpleDistribution.setOwner(getFormattedUserName(item.getOwnerUserId()));
          // Missing dates become empty strings, not null.
          simpleDistribution.setStartDate(formatDate(item.getStartDate()));
          simpleDistribution.setEndDate(formatDate(item.getEndDate()));
          simpleDistribution.setDueDate(formatDate(item.getDueDate()));
          // set groupId and groupName for an Course Enrollment Item
          simpleDistribution.setGroupId(groupId);
          simpleDistribution.setGroupName(groupName);
          // set user, course and content ids of the notification
          simpleDistribution.setUserId(recipientId);
          simpleDistribution.setCourseId(item.getCourseId());
          simpleDistribution.setContentId(item.getCourseContentId());
          simpleDistribution.setCourseServiceLevel(courseServiceLevel);

          addDistributionInfo(info, simpleDistribution);

          // The footer is added after resolution, so its text and link do not pass through the
          // resolver.
          String message = appendFooter(info.getMessage());
          info.setMessage(message);
        } else if (!_internalNotificationManager.isNotificationMethodEnabledForCourseUser(
            item.getSourceType(), item.getEventType(), contextType,
            NotificationMethodSetting.MethodType.EMAIL, recipientId, item.getCourseId(),
            NotificationGeneralSetting.EmailSettingValue.DIGEST)) {
          // Excluded only when neither individual email, an override nor digest email applies; the
          // two settings checks are separate calls to the store manager.
          addExcludedUser(item.getId(), recipientId);
        }
      }

    } catch (Exception e) {
      String msg = "Error in processing a ResultSet for creating NotificationBatch";
      NautilusToolbox.logError(msg + ". " + "Exception message: " + e.getMessage(), e);
      throw new NotificationException(msg, e);
    }
  }

  /**
   * Fallback mapping for processNewRecord; every id column is read with getInt, so a SQL NULL
   * becomes an id built from 0.
   */
  private NotificationItem getNotificationItemFromResultSet(ResultSet rst) {
    NotificationItem item = new NotificationItem();
    try {
      Id id = Id.generateId(NotificationItem.DATA_TYPE, rst.getInt("eud_item_pk1"));
      item.setId(id);
      item.setSourceType(rst.getString(SOURCE_TYPE));
      item.setEventType(rst.getString(EVENT_TYPE));
      item.setTitle(rst.getString(TITLE));
      Id courseId = Id.generateId(Course.DATA_TYPE, rst.getInt(COURSE_PK1));
      item.setCourseId(courseId);
      item.setType(NotificationItem.Type.getTypeByKey(rst.getString(TYPE)));
      item.setStartDate(DbUtil.getCalendar(rst, START_DATE, null));
      item.setEndDate(DbUtil.getCalendar(rst, END_DATE, null));
      item.setDueDate(DbUtil.getCalendar(rst, DUE_DATE, null));
      Id ownerUserId = Id.generateId(User.DATA_TYPE, rst.getInt(OWNER_PK1));
      item.setOwnerUserId(ownerUserId);
      // the indicator is stored as Y/N or true/false
      boolean overrideSettingInd = false;
      // Only the first letter is checked after upper-casing: "yes" or "True" gives true, while
      // "N", "false" or NULL gives false.
      String overrideSettingIndStr = rst.getString(OVERRIDE_SETTING_IND);
      if (overrideSettingIndStr != null
          && (overrideSettingIndStr.toUpperCase().startsWith("Y")
              || overrideSettingIndStr.toUpperCase().startsWith("T"))) {
        overrideSettingInd = true;
      }
      item.setOverrideSettings(overrideSettingInd);
      item.setSourceId(rst.getString(SOURCE_ID));
      item.setParentId(rst.getString(PARENT_ID));
      Id courseContentId = Id.generateId(Content.DATA_TYPE, rst.getInt(COURSE_CONTENT_ID));
      item.setCourseContentId(courseContentId);
      return item;
    } catch (Exception e) {
      String msg = "Error in processing a ResultSet for getNotificationItemFromResultSet.";
      NautilusToolbox.logError(msg + ". " + "Exception message: " + e.getMessage(), e);
      throw new NotificationException(msg, e);
    }
  }

  /**
   * Community courses use ORG settings and every other service level uses COURSE; the course is
   * loaded on each call.
   */
  private NotificationMethodSetting.ContextType getMethodSettingContextType(Id courseId)
      throws PersistenceException {
    Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
    NotificationMethodSetting.ContextType contextType = course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY ? NotificationMethodSetting.ContextType.ORG
        : NotificationMethodSetting.ContextType.COURSE;
    return contextType;
  }

  /**
   * Closes the shared buffer with the footer and stores it under previousRecipientUserId, so it
   * has to run before the previous* fields move on. The course id passed is the recipient's last
   * course, even when the digest covers several courses.
   */
  private void completedMessagePerPerson(Id courseId) {
    endDigestEmailMessage();

    DigestInfo digestInfo = new DigestInfo(getLocalizedString(DIGEST_EMAIL_SUBJECT),
        digestEmailMessage.toString(), getLocalizedString(DIGEST_EMAIL_TO_FIELD), courseId);

    _notificationUserIdDigestInfo.put(previousRecipientUserId, digestInfo);
  }

  /**
   * Appends up to four sections for previousRecipientUserId in previousCourseId, in the order
   * early warning, discussions, blogs, journals. Each section is added only when that kind is set
   * to DIGEST email under _currentContextType and its builder returns non-null text.
   */
  private void getEWSDiscussionBoardInfo() {
    String sourceType;
    String eventType;

    sourceType = NotificationMethodSetting.MiscellaneousMethodSetting.EWS.getSourceType();
    eventType = NotificationMethodSetting.MiscellaneousMethodSetting.EWS.getEventType();

    // determine distribution based on user settings
    if (_internalNotificationManager.isNotificationMethodEnabledForCourseUser(sourceType, eventType,
        _currentContextType, NotificationMethodSetting.MethodType.EMAIL, previousRecipientUserId,
        previousCourseId, NotificationGeneralSetting.EmailSettingValue.DIGEST)) {
      String ewsInfo = getEWSInfo();
      if (ewsInfo != null) {
        digestEmailMessage.append(ewsInfo);
      }
    }

    sourceType = NotificationMethodSetting.MiscellaneousMethodSetting.DISCUSSIONS.getSourceType();
    eventType = NotificationMethodSetting.MiscellaneousMethodSetting.DISCUSSIONS.getEventType();

    // determine distribution based on user settings
    if (_internalNotificationManager.isNotificationMethodEnabledForCourseUser(sourceType, eventType,
        _currentContextType, NotificationMethodSetting.MethodType.EMAIL, previousRecipientUserId,
        previousCourseId, NotificationGeneralSetting.EmailSettingValue.DIGEST)) {
      String discussionBoardInfo = getDiscussionBoardInfo();
      if (discussionBoardInfo != null) {
        digestEmailMessage.append(discussionBoardInfo);
      }
    }

    sourceType = NotificationMethodSetting.MiscellaneousMethodSetting.BLOGS.getSourceType();
    eventType = NotificationMethodSetting.MiscellaneousMethodSetting.BLOGS.getEventType();

    // determine distribution based on user settings
    if (_internalNotificationManager.isNotificationMethodEnabledForCourseUser(sourceType, eventType,
        _currentContextType, NotificationMethodSetting.MethodType.EMAIL, previousRecipientUserId,
        previousCourseId, NotificationGeneralSetting.EmailSettingValue.DIGEST)) {
      String blogInfo = getBlogInfo();
      if (blogInfo != null) {
        digestEmailMessage.append(blogInfo);
      }
    }

    sourceType = NotificationMethodSetting.MiscellaneousMethodSetting.JOURNALS.getSourceType();
    eventType = NotificationMethodSetting.MiscellaneousMethodSetting.JOURNALS.getEventType();

    // determine distribution based on user settings
    if (_internalNotificationManager.isNotificationMethodEnabledForCourseUser(sourceType, eventType,
        _currentContextType, NotificationMethodSetting.MethodType.EMAIL, previousRecipientUserId,
        previousCourseId, NotificationGeneralSetting.EmailSettingValue.DIGEST)) {
      String journalInfo = getJournalInfo();
      if (journalInfo != null) {
        digestEmailMessage.append(journalInfo);
      }
    }
  }

  /**
   * Given a ResultSet, process a new record from the ResultSet
   *
   * @param rst ResultSet object to be operated on.
   * @param existingAncestors cache to store whether ancestors exist for a notification item.
   */
  private void processNewRecordForDigestMessage(Query query, ResultSet rst,
      HashMap<Id, Boolean> existingAncestors) {
    // Folds one row into the running digest; rows with missing ancestors, digest email off or no
    // digest template change no state. Example with rows (u1,c1,s1), (u1,c1,s1), (u1,c2,s2),
    // (u2,c1,s1): the first opens u1's buffer with a c1 header and an s1 group header, the second
    // adds only a bullet, the third appends c1's misc sections, a c2 header and an s2 group
    // header, and the fourth appends c2's misc sections, stores u1's digest and opens u2's buffer.
    try {
      // Unlike processNewRecord there is no column-by-column fallback, so an unmarshalling failure
      // ends the digest batch through the catch below.
      DbUnmarshaller um = ((ExternalSelectQuery) query).getUnmarshaller();
      NotificationItem item = (NotificationItem) um.unmarshall();

      Id recipientId = Id.generateId(User.DATA_TYPE, rst.getInt(RECIPIENT_USER_PK1));
      // determine if the notification item is invalid and exclude it from the final list.
      if (NotificationItemDAO.areAncestorsAvailable(item, recipientId, existingAncestors)) {
        String courseName = rst.getString(COURSE_NAME);
        Course.ServiceLevel courseServiceLevel = (Course.ServiceLevel) CourseDbMap.SERVICE_LEVEL_TYPE_MAPPING
            .stringToEnum(rst.getString(SERVICE_LEVEL));

        // Kept in a local variable until the row is accepted, because getEWSDiscussionBoardInfo
        // reads the field for the previous course, also after the loop for the final recipient.
        NotificationMethodSetting.ContextType contextType = getMethodSettingContextType(item.getCourseId());

        // create SimpleDistribution data object for a particular sourceType
        if (_internalNotificationManager.isNotificationMethodEnabledForCourseUser(
            item.getSourceType(), item.getEventType(), contextType,
            NotificationMethodSetting.MethodType.EMAIL, recipientId, item.getCourseId(),
            NotificationGeneralSetting.EmailSettingValue.DIGEST)) {
          // Built from source and event type only; the digest template is keyed by these two
          // without a method key.
          SimpleDistribution simpleDistribution = new SimpleDistribution(item.getSourceType(),
              item.getEventType());
          simpleDistribution.setTitle(item.getTitle());
          simpleDistribution.setCourseName(courseName);
          simpleDistribution.setCourseServiceLevel(courseServiceLevel);
          simpleDistribution.setOwner(getFormattedUserName(item.getOwnerUserId()));
          simpleDistribution.setStartDate(formatDate(item.getStartDate()));
          simpleDistribution.setEndDate(formatDate(item.getEndDate()));
          simpleDistribution.setDueDate(formatDate(item.getDueDate()));
          simpleDistribution.setCourseId(item.getCourseId());
          simpleDistribution.setUserId(recipientId);
          simpleDistribution.setContentId(item.getCourseContentId());
          simpleDistribution.setSourceId(item.getSourceId());
          simpleDistribution.setParentId(item.getParentId());

          Resolver resolver = DistributionMessageFormatter.getResolver(simpleDistribution);
          SimpleMessage simpleMessage = getLocalizedDigestMessage(simpleDistribution);

          // A missing digest template drops the row: its notification id is not recorded and no
          // boundary field changes.
          if (simpleMessage != null) {
            // Recorded as soon as the row is accepted, before any text is appended.
            addNotificatonId(item.getId(), recipientId);
            String messageBody = simpleMessage.getBody();
            messageBody = resolver.resolve(messageBody);

            currentRecipientUserId = recipientId;
            currentCourseId = item.getCourseId();
            currentSourceType = item.getSourceType();

            // A new recipient first finishes the old one and then clears the buffer; the misc
            // sections rely on the previous* ids, which still point to the old recipient at this
            // point.
            if (!currentRecipientUserId.equals(previousRecipientUserId)) {
              if (previousRecipientUserId != null) {
                getEWSDiscussionBoardInfo();
                completedMessagePerPerson(previousCourseId);
              }
              initDigestEmailMessage();
              digestEmailMessage.append(H_LINE);
              digestEmailMessage.append(SUB_HEADER + getLocalizedString(DIGEST_EMAIL_COURSE)
                  + escapeHtml(courseName) + SUB_HEADER_END + NEW_LINE);
            }

            // For a course change under the same recipient, the old course's misc sections go in
            // before the next course header; for a new recipient that header was already written
            // above.
            if (!currentCourseId.equals(previousCourseId)) {
              // the previous recipient's course info was already added before completing the message
              if ((previousCourseId != null)
                  && (currentRecipientUserId.equals(previousRecipientUserId))) {
                getEWSDiscussionBoardInfo();
              }

              if ((previousCourseId != null)
                  && (currentRecipientUserId.equals(previousRecipientUserId))) {
                digestEmailMessage.append(H_LINE);
                digestEmailMessage.append(SUB_HEADER + getLocalizedString(DIGEST_EMAIL_COURSE)
                    + escapeHtml(courseName) + SUB_HEADER_END + NEW_LINE);
              }
            }

            // Group headers appear on a source type change or a new recipient; a course change
            // alone with the same source type adds no new group header.
            if (!currentSourceType.equals(previousSourceType)
                || (!currentRecipientUserId.equals(previousRecipientUserId))) {
              // Module names load on first need, or again if the map is empty.
              if ((_sourceTypeLocalizedModuleNameMap == null)
                  || _sourceTypeLocalizedModuleNameMap.size() == 0) {
                _sourceTypeLocalizedModuleNameMap = DiscoverableModuleFactory
                    .getDiscoverableModuleSourceTypeLocalizedModuleNameMap();
              }
              digestEmailMessage.append(GROUP_HEADER
                  + _sourceTypeLocalizedModuleNameMap.get(currentSourceType) + ':' + GROUP_HEADER_END
                  + NEW_LINE);
            }

            digestEmailMessage.append(BULLET + messageBody + NEW_LINE);

            // The boundary fields advance only for rows that produced a bullet.
            previousRecipientUserId = currentRecipientUserId;
            previousCourseId = currentCourseId;
            previousSourceType = currentSourceType;
            _currentContextType = contextType;
          }
        }
      }
    } catch (Exception e) {
      // Failures from the misc section builders also land here and are rethrown, stopping
      // createDigestBatch.
      String msg = "Error in processing a ResultSet for creating NotificationDigestBatch";
      NautilusToolbox.logError(msg + ". " + "Exception message: " + e.getMessage(), e);
      throw new NotificationException(msg, e);
    }
  }

  /**
   * Returns null when the store has no rule displays for the recipient and course. Otherwise it
   * returns a group header and one bullet per rule: a rule R with 3 warned gives the rule label,
   * the escaped R, " - 3 " and the people label.
   */
  private String getEWSInfo() {
    List<NotificationRuleDisplay> ewsItems = null;
    ewsItems = _notificationStoreManager.getNotificationRuleDisplayForEnrolledCourse(
        previousRecipientUserId, previousCourseId);
    StringBuffer ewsInfo = new StringBuffer();

    if (ewsItems == null || ewsItems.size() == 0) {
      // no sizeable EWS info for the user
    } else {
      ewsInfo.append(GROUP_HEADER + getLocalizedString(EARLY_WARNING_SYSTEM) + ":"
          + GROUP_HEADER_END + NEW_LINE);
      for (NotificationRuleDisplay rule : ewsItems) {
        ewsInfo.append(BULLET + getLocalizedString(DIGEST_EMAIL_EWS_RULE) + escapeHtml(rule.getRuleName())
            + " - " + rule.getWarnedCount() + " "
            + getLocalizedString(DIGEST_EMAIL_EWS_PEOPLE_MEET_CRITERIA) + NEW_LINE);
      }
    }
    if (ewsInfo.length() != 0) {
      return ewsInfo.toString();
    }
    return null;
  }

  /**
   * Null when the unread count is 0; otherwise a header and one bullet with the label followed
   * directly by the count. Errors are logged and rethrown unchecked.
   */
  private String getDiscussionBoardInfo() {
    String discussionInfo = null;
    int unreadMessageCount = 0;
    try {
      unreadMessageCount = DiscussionBoardUnreadCountsManagerImpl
          .getDBTotalUnreadCountsForUserAndCourse(previousRecipientUserId, previousCourseId);

      if (unreadMessageCount != 0) {
        discussionInfo = GROUP_HEADER + getLocalizedString(DISCUSSION_BOARD) + ":"
            + GROUP_HEADER_END + NEW_LINE;
        discussionInfo += BULLET + getLocalizedString(DIGEST_EMAIL_UNREAD_MESSAGE)
            + unreadMessageCount + NEW_LINE;
      }

    } catch (Exception e) {
      String msg = "Exception occured in DiscussionBoardUnreadCountsManagerImpl.getDBNotificationsForUser()";
      NautilusToolbox.logError(msg + ". " + "Exception message: " + e.getMessage(), e);
      throw new NotificationException(msg, e);
    }
    return discussionInfo;
  }

  /**
   * Same count call as getJournalInfo but with the last argument false; a count of 4 gives the
   * Blogs header and a bullet of "4 " plus the unread posts label, while 0 gives null.
   */
  private String getBlogInfo() {
    String blogInfo = null;

    int unreadCount = 0;

    try {
      unreadCount = BlogUnreadCountsManagerImpl.getInstance()
          .getBlogUnreadPostsCountByUserAndCourse(previousRecipientUserId, previousCourseId, false);

      if (unreadCount != 0) {
        blogInfo = GROUP_HEADER + getLocalizedString(BLOGS) + ":" + GROUP_HEADER_END + NEW_LINE;
        blogInfo += BULLET + unreadCount + " " + getLocalizedString(UNREAD_BLOG_POSTS) + NEW_LINE;
      }
    } catch (Exception e) {
      String msg = "Exception occured in BlogUnreadCountsManagerImpl.getBlogUnreadPostsCountByUserAndCourse()";
      NautilusToolbox.logError(msg + ". " + "Exception message: " + e.getMessage(), e);
      throw new NotificationException(msg, e);
    }

    return blogInfo;
  }

  /**
   * Uses the flag true with the Journals labels; a count of 0 gives null.
   */
  private String getJournalInfo() {
    String journalInfo = null;
    int unreadCount = 0;

    try {
      unreadCount = BlogUnreadCountsManagerImpl.getInstance()
          .getBlogUnreadPostsCountByUserAndCourse(previousRecipientUserId, previousCourseId, true);

      if (unreadCount != 0) {
        journalInfo = GROUP_HEADER + getLocalizedString(JOURNALS) + ":" + GROUP_HEADER_END
            + NEW_LINE;
        journalInfo += BULLET + unreadCount + " " + getLocalizedString(UNREAD_JOURNAL_ENTRYS)
            + NEW_LINE;
      }
    } catch (Exception e) {
      String msg = "Exception occured in BlogUnreadCountsManagerImpl.getBlogUnreadPostsCountByUserAndCourse()";
      NautilusToolbox.logError(msg + ". " + "Exception message: " + e.getMessage(), e);
      throw new NotificationException(msg, e);
    }

    return journalInfo;
  }

  /**
   * Ignores null or unset ids; the set keeps one entry per user however many rows name the same
   * user.
   */
  private void addRecipientUser(Id notificationId, Id userId) {
    if (notificationId != null && notificationId.getIsSet() && userId != null
        && userId.getIsSet()) {
      Set<Id> userIdsSet = _notificationIdToUserIdMap.get(notificationId);
      if (userIdsSet == null) {
        userIdsSet = new HashSet<Id>();
        _notificationIdToUserIdMap.put(notificationId, userIdsSet);
      }
      userIdsSet.add(userId);
    }
  }

  /**
   * Mirror of addRecipientUser, filling the excluded map under the same guards.
   */
  private void addExcludedUser(Id notificationId, Id userId) {
    if (notificationId != null && notificationId.getIsSet() && userId != null
        && userId.getIsSet()) {
      Set<Id> userIdsSet = _notificationIdToExcludedUserIdMap.get(notificationId);
      if (userIdsSet == null) {
        userIdsSet = new HashSet<Id>();
        _notificationIdToExcludedUserIdMap.put(notificationId, userIdsSet);
      }
      userIdsSet.add(userId);
    }
  }

  /**
   * Keyed by user rather than by notification, matching one digest per recipient; null or unset
   * ids are ignored.
   */
  private void addNotificatonId(Id notificationId, Id userId) {
    if (notificationId != null && notificationId.getIsSet() && userId != null
        && userId.getIsSet()) {
      Set<Id> notificationIdsSet = _userIdToNotificationIdsMap.get(userId);
      if (notificationIdsSet == null) {
        notificationIdsSet = new HashSet<Id>();
        _userIdToNotificationIdsMap.put(userId, notificationIdsSet);
      }
      notificationIdsSet.add(notificationId);
    }
  }

  /**
   * Returns an empty string for a missing user or a PersistenceException, which is logged but not
   * rethrown; other exceptions propagate.
   */
  private String getFormattedUserName(Id userId) {
    String userName = "";
    try {
      User user = _userLoader.loadById(userId);
      if (user != null) {
        userName = LOCALE.formatName(user, BbLocale.Name.DEFAULT);
      }
    } catch (PersistenceException pe) {
      NautilusToolbox.logError("Error in loading information for Owner target user with id: "
          + userId + ". ", pe);
    }
    return userName;
  }

  /**
   * Creates the per-notification map on first use. Only the first DistributionInfo per method key
   * is kept and formatted, subject first and then body, both with the same resolver and template.
   */
  private void addDistributionInfo(DistributionInfo distributionInfo,
      SimpleDistribution notificationData) {
    Map<String, DistributionInfo> distributorInfoMap = _notificationMethodMap.get(distributionInfo
        .getNotificationId());
    if (distributorInfoMap == null) {
      distributorInfoMap = new HashMap<String, DistributionInfo>();
      _notificationMethodMap.put(distributionInfo.getNotificationId(), distributorInfoMap);
    }
    // don't add if a distribution has already been in the list
    if (!distributorInfoMap.containsKey(notificationData.getMethodKey())) {
      Resolver resolver = DistributionMessageFormatter.getResolver(notificationData);
      SimpleMessage simpleMessage = getLocalizedMessage(notificationData);

      verifyMessageHeader(distributionInfo, notificationData, simpleMessage, resolver);
      formatMessage(distributionInfo, notificationData, simpleMessage, resolver);

      distributorInfoMap.put(notificationData.getMethodKey(), distributionInfo);
    }
  }

  /**
   * Appends a line break, a rule, the localized footer text and a link to the settings page on the
   * configured host; with the empty message that endDigestEmailMessage passes, the result starts
   * with the break.
   */
  private String appendFooter(String message) {
    String host = ConfigurationServiceFactory.getInstance().getBbProperties()
        .getProperty("bbconfig.webserver.fullhostname");
    String notificationSetting = UrlUtil.calculateFullUrl(
        "/webapps/portal/frameset.jsp?tab_tab_group_id=noActiveTabGroup&url="
            + UrlUtil
                .encodeUrl("/webapps/blackboard/execute/nautilus/notificationSettingsCaret?action=display"),
        host);
    String strMessage = message + NEW_LINE + H_LINE + getLocalizedString(EMAIL_FOOTER) + "<a href=\""
        + notificationSetting + "\">" + getLocalizedString(EMAIL_NOTIFICATION_SETTINGS) + "</a>";

    return strMessage;
  }

  /**
   * Two-level lookup by source type and then event type; returns null when either type is blank or
   * no template is registered.
   */
  private SimpleMessage getLocalizedDigestMessage(SimpleDistribution notificationData) {
    // Load source type and message map as needed;
    if (_digestMessageMap == null || _digestMessageMap.size() == 0) {
      _digestMessageMap = DiscoverableModuleFactory.getDiscoverableModuleDigestMessageMap();
    }

    SimpleMessage message = null;

    if (_digestMessageMap != null && notificationData != null
        && StringUtil.notEmpty(notificationData.getSourceType())
        && StringUtil.notEmpty(notificationData.getEventType())) {
      Map<String, SimpleMessage> eventMap = _digestMessageMap.get(notificationData.getSourceType());
      if (eventMap != null && eventMap.size() > 0) {
        message = eventMap.get(notificationData.getEventType());
      }
    }

    return message;
  }

  /**
   * Three-level lookup by source type, method key and event type; any missing level or blank key
   * gives null.
   */
  private SimpleMessage getLocalizedMessage(SimpleDistribution notificationData) {
    // Load source type and message map as needed;
    if (_sourceTypeMessageMap == null || _sourceTypeMessageMap.size() == 0) {
      _sourceTypeMessageMap = DiscoverableModuleFactory.getDiscoverableModuleMessageMap();
    }

    SimpleMessage message = null;

    if (_sourceTypeMessageMap != null && notificationData != null
        && StringUtil.notEmpty(notificationData.getSourceType())
        && StringUtil.notEmpty(notificationData.getMethodKey())
        && StringUtil.notEmpty(notificationData.getEventType())) {
      Map<String, Map<String, SimpleMessage>> methodMap = _sourceTypeMessageMap
          .get(notificationData.getSourceType());
      if (methodMap != null && methodMap.size() > 0) {
        Map<String, SimpleMessage> eventMap = methodMap.get(notificationData.getMethodKey());
        if (eventMap != null && eventMap.size() > 0) {
          message = eventMap.get(notificationData.getEventType());
        }
      }
    }

    return message;
  }

  /**
   * Subject order: the info's own subject, else the template subject, resolved when non-empty;
   * when both are empty the distribution title is used unresolved.
   */
  private void verifyMessageHeader(DistributionInfo info, SimpleDistribution notificationData,
      SimpleMessage messageTemplate, Resolver resolver) {
    if (info != null && notificationData != null) {
      String subject = info.getSubject();
      if (StringUtil.isEmpty(subject)) {
        // fall back to the subject of the message template
        if (messageTemplate != null && resolver != null) {
          subject = messageTemplate.getSubject();
        }
      }

      if (StringUtil.notEmpty(subject)) {
        subject = resolver.resolve(subject);
      } else {
        subject = notificationData.getTitle();
      }
      info.setSubject(subject);
    }
  }

  /**
   * Keeps an existing message or falls back to the template body, then resolves it when non-empty;
   * with no template and no message, the empty or null value is stored back.
   */
  private void formatMessage(DistributionInfo info, SimpleDistribution notificationData,
      SimpleMessage simpleMessage, Resolver resolver) {
    if (info != null && notificationData != null) {
      String strMessage = info.getMessage();
      if (StringUtil.isEmpty(strMessage)) {
        // fall back to the body of the message template
        if (simpleMessage != null && resolver != null) {
          strMessage = simpleMessage.getBody();
        }
      }

      if (StringUtil.notEmpty(strMessage)) {
        strMessage = resolver.resolve(strMessage);
      }

      info.setMessage(strMessage);
    }
  }

  /**
   * Empty string for null; otherwise full date and long time formatted through LOCALE.
   */
  private String formatDate(Calendar date) {
    String dateValue = "";
    if (date != null) {
      dateValue = LOCALE.formatDateTime(date.getTime(), BbLocale.Date.FULL, BbLocale.Time.LONG);
    }
    return dateValue;
  }

  /**
   * The bundle is fetched from the factory on every call.
   */
  private String getLocalizedString(String msgKey) {
    return BundleManagerFactory.getInstance().getBundle("nautilus_messages").getString(msgKey);
  }

  /**
   * Escapes the five HTML-sensitive characters, for example "A&B <x>" becomes "A&amp;B &lt;x&gt;".
   * Null stays null, and string concatenation then prints it as "null".
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Starts a recipient's digest: clears the shared buffer, writes the CSS the span classes rely
   * on, opens the paragraph that endDigestEmailMessage closes, and adds a header with today's date
   * as year/month/day in the JVM's default time zone.
   */
  private void initDigestEmailMessage() {
    digestEmailMessage.delete(0, digestEmailMessage.length()); // clear the
                                                               // buffer
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    Date date = new Date();

    // add a style block of CSS
    digestEmailMessage.append("<style type=\"text/css\">");
    digestEmailMessage.append("<!--");
    digestEmailMessage.append(".header {font-size: 21px; font-weight:bold;}");
    digestEmailMessage.append(".sub-header {font-size: 19px; font-weight:bold;}");
    digestEmailMessage.append(".group-header {text-decoration:underline}");
    digestEmailMessage.append(".bullet {font-weight:bold; padding-right:8px;}");
    digestEmailMessage
        .append("p{ font-family:Verdana, Arial, Helvetica, sans-serif; font-size:13px;}");
    digestEmailMessage.append("-->");
    digestEmailMessage.append("</style>");

    digestEmailMessage.append("<p>");
    digestEmailMessage.append(HEADER + getLocalizedString(DIGEST_EMAIL_FIRST_LINE) + ' '
        + dateFormat.format(date) + HEADER_END + NEW_LINE);
  }

  /**
   * Has to follow initDigestEmailMessage for the same recipient, since it closes the paragraph
   * that method opened.
   */
  private void endDigestEmailMessage() {
    digestEmailMessage.append("</p>");
    digestEmailMessage.append(appendFooter(""));
  }
}
