/*
 * Delivers notifications by email as a Distributor. Each batch message goes through sendMessage,
 * which checks the admin-level email setting and skips announcements flagged for push
 * notification. It then sends one bcc-only BbMail to each recipient who has an address, from a
 * sender chosen from admin settings. Subject and body are resolved per recipient by a resolver
 * built from the shared NotificationDistributionInfo, which is updated with each user id in turn,
 * and any failure aborts the send with a DistributionException.
 */
package blackboard.platform.email;

import blackboard.data.announcement.Announcement;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.DistributionException;
import blackboard.platform.nautilus.DistributionInfo;
import blackboard.platform.nautilus.Distributor;
import blackboard.platform.nautilus.DistributorCharacteristics;
import blackboard.platform.nautilus.SimpleMessage;
import blackboard.platform.nautilus.internal.DistributionMessage;
import blackboard.platform.nautilus.internal.DistributionMessageFormatter;
import blackboard.platform.nautilus.internal.NotificationDistributionInfo;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.util.EmailUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.Resolver;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMailDistributorImpl implements Distributor
{

  /**
   * Used by getKey and by getDistributorCharacteristics, so both identify this distributor with
   * the same key.
   */
  public static final String EMAIL_DISTRIBUTOR_KEY = "EM";

  /**
   * Bundle keys in nautilus_messages that appendFooter reads for the footer text and the settings
   * link label.
   */
  private static final String EMAIL_FOOTER = "email.footer";
  private static final String EMAIL_NOTIFICATION_SETTINGS = "email.notification.settings";

  /**
   * Method to post notifications to users. Each distribution message is sent to its target users.
   *
   * @param notificationInfo - An object that encapsulates notification message and list of users
   */
  public void postNotifications(List<DistributionMessage> notificationInfo) throws DistributionException
  {
    // Sends the messages in list order; the first failure throws, and the messages after it are
    // not sent.
    for (DistributionMessage data : notificationInfo)
    {
      sendMessage(data.getInfo(), data.getMessage(), data.getTargetUsers());
    }
  }

  public Key getKey()
  {
    return new Key(EMAIL_DISTRIBUTOR_KEY);
  }

  /**
   * Sends the subject and message of distInfo, under its course name, to the recipients. A failure
   * for any recipient throws, so the recipients returned are all of them.
   */
  public Collection<Id> postNotification(DistributionInfo distInfo, Set<Id> recipients) throws DistributionException
  {
    // Copies only the course name from distInfo into a fresh info object for the send.
    NotificationDistributionInfo info = new NotificationDistributionInfo();
    info.setCourseName(distInfo.getCourseName());
    postNotifications(Collections.singletonList(new DistributionMessage(info, new SimpleMessage(distInfo.getSubject(),
                                                                                               distInfo.getMessage()),
                                                                       recipients)));
    // Reached only when no exception was thrown; the copy also includes recipients skipped for
    // having no email address.
    return new HashSet<Id>(recipients);
  }

  /**
   * Email is pushed to the mail server, with no limit of its own on subject or message length.
   */
  public NotificationCharacteristics getCharacteristics()
  {
    return new NotificationCharacteristics()
    {
      public int getMaxMessageLength()
      {
        // Integer.MAX_VALUE stands for no limit; the subject length below uses the same value.
        return Integer.MAX_VALUE;
      }

      public int getMaxSubjectLength()
      {
        return Integer.MAX_VALUE;
      }

      public DeliveryMechanism getDeliveryMechanism()
      {
        return DeliveryMechanism.PUSH;
      }
    };
  }

  /**
   * Method to check if the Email distributor is enabled.
   *
   * @return boolean - Email distributor is enabled or not
   */
  public boolean isEnabled()
  {
    // Reads the admin-level email setting with no course or user scope, both passed as null.
    NotificationGeneralSetting emailGeneralSetting = InternalNotificationStoreManagerFactory.getInstance()
        .getGeneralSetting(NotificationGeneralSetting.AdminAttribute.EMAIL_SETTING,
                           NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
    NotificationGeneralSetting.EmailSettingValue emailSetting = NotificationGeneralSetting.EmailSettingValue
        .getSettingValueByMappingKey(emailGeneralSetting.getAttributeValue());
    return emailSetting != NotificationGeneralSetting.EmailSettingValue.NONE;
  }

  @Override
  public String isEnabledForUser(Id userId)
  {
    // Depends only on the global setting, not on the user: null when email is enabled, an empty
    // string when it is not.
    return isEnabled() ? null : "";
  }

  /**
   * Method to check if Email distributor supports a given notification.
   *
   * @return boolean - if given notification is supported or not
   */
  @Override
  public boolean isNotificationAvailable(String sourceType, String eventType, Id userId, NotificationMethodSetting.ContextType contextType)
  {
    // Accepts every notification, whatever the arguments.
    return true;
  }

  public String getDestination(Id userId)
  {
    try
    {
      // A load failure is logged and gives null instead of throwing.
      return UserDbLoader.Default.getInstance().loadById(userId).getEmailAddress();
    }
    catch (PersistenceException pe)
    {
      LogServiceFactory.getInstance().logError("Error while generating user id from user id string to "
                                                                + "get Email distributor destination" , pe);
      return null;
    }

  }

  private String getAdminUserEmail()
  {
    try
    {
      // Fallback sender: the email of the account whose user name is "administrator".
      return UserDbLoader.Default.getInstance().loadByUserName("administrator").getEmailAddress();
    }
    catch (PersistenceException pe)
    {
      LogServiceFactory.getInstance().logError("Error while loading admin user", pe);
      return null;
    }
  }

  private String getFromEmailAddress()
  {
    NotificationGeneralSetting emailAddressGeneralSetting = InternalNotificationStoreManagerFactory.getInstance()
        .getGeneralSetting(NotificationGeneralSetting.AdminAttribute.EMAIL_ADDRESS,
                           NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
    // Chooses the sender in order: the admin EMAIL_ADDRESS notification setting if non-empty,
    // otherwise the sysadmin_email_designate registry value, which defaults to empty.
    String emailAddress = (emailAddressGeneralSetting != null && StringUtil
        .notEmpty(emailAddressGeneralSetting
                      .getAttributeValue())) ?
                               emailAddressGeneralSetting.getAttributeValue() :
                               SystemRegistryUtil.getString("sysadmin_email_designate", "");
    // Any address that fails validation, including the empty default, is replaced by the
    // administrator's address, which may itself be null.
    if (!EmailUtil.isValidEmail(emailAddress)){
      emailAddress = getAdminUserEmail();
    }
    return emailAddress;
  }

  public void sendMessage(
      NotificationDistributionInfo notificationInfo,
      SimpleMessage message,
      Set<Id> users) throws DistributionException
  {
    // Read once before the try block, so the catch block can name the subject in its error
    // message.
    final String subject = message.getSubject();
    final String body = message.getBody();

    try
    {
      NotificationGeneralSetting emailGeneralSetting = InternalNotificationStoreManagerFactory.getInstance()
          .getGeneralSetting(NotificationGeneralSetting.AdminAttribute.EMAIL_SETTING,
                             NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);

      UserDbLoader uLoader = UserDbLoader.Default.getInstance();
      String fromEmailAddress = getFromEmailAddress();
      boolean isPushAnnouncement = false;
      // Only announcement-sourced notifications ("AN") need the announcement lookup.
      if (StringUtil.isEqual(notificationInfo.getSourceType(), "AN"))
      {
        isPushAnnouncement = isAnnouncementAndPushNotification(notificationInfo);
      }
      // Sends when users may change the email setting or the admin setting is not NONE, unless the
      // announcement is push-notified. For example, NONE with canUserChange false sends nothing,
      // while NONE with canUserChange true still sends.
      if ((emailGeneralSetting.getCanUserChange() ||
           NotificationGeneralSetting.EmailSettingValue
               .getSettingValueByMappingKey(
                   emailGeneralSetting.getAttributeValue()) !=
           NotificationGeneralSetting.EmailSettingValue.NONE) &&
          !isPushAnnouncement)
      {
        for (Id userId : users)
        {
          // Sets the shared info object's user id before building the resolver, so placeholders
          // resolve for this recipient; after the loop it holds the last user's id.
          notificationInfo.setUserId(userId);

          Resolver resolver = DistributionMessageFormatter.getResolver(notificationInfo);

          // A failed user load throws and ends the loop for every remaining user, while users with
          // no email address are skipped.
          User user = uLoader.loadById(userId);

          if (StringUtil.notEmpty(user.getEmailAddress()))
          {
            // Stores the converted course name back into the info, so later iterations start from
            // the converted name and the catch block reports it.
            String courseName = NautilusUtils.getValidAsciiStringForCourse(notificationInfo.getCourseName(),notificationInfo.getCourseIdentifier());
            notificationInfo.setCourseName(courseName);

            BbMail eMail = BbMailManagerFactory.getInstance().createMessage();
            eMail.setFrom(fromEmailAddress);
            eMail.setAppendAliasToSubject(false);
            // The sender is kept out of Bcc, and each email goes to its one recipient through Bcc
            // only.
            eMail.doNotBccSender();
            eMail.addBcc(user.getEmailAddress());
            /* Use course name as alias */
            eMail.setRecipientAlias(notificationInfo.getCourseName().replaceAll(":", "_"));
            // Resolves subject and body for this user, and a null subject or body stays null. The
            // body also gets a footer linking to the user's notification settings.
            eMail.setSubject(subject != null ? resolver.resolve(subject) : subject);
            eMail.setBody(body != null ? appendFooter(resolver.resolve(body), userId.toExternalString()) : body);
            eMail.send();
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any exception in the loop, including a send failure, becomes a DistributionException whose
      // localized message names the subject and course.
      final String strMessage = BundleManagerFactory.getInstance().getBundle("nautilus_messages")
          .getString("nautilus.email.distributor.failed.to.send", subject, notificationInfo.getCourseName());
      throw new DistributionException(strMessage, e);
    }
  }

  /**
   * Returns Distributor characteristics
   *
   * @see blackboard.platform.nautilus.DistributorCharacteristics
   */
  @Override
  public DistributorCharacteristics getDistributorCharacteristics()
  {
    final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus_messages");

    HashMap<String, String> labels = new HashMap<String, String>();
    labels.put("distributorName", bundle.getString("nautilus.email.distributor.name"));
    labels.put("distributorDestinationLabel",
               bundle.getString("nautilus.email.distributor.destinationLabel"));


    // Marks every admin setting as available, through the map built below.
    return new DistributorCharacteristics(EMAIL_DISTRIBUTOR_KEY, "nautilus.settings.method.email", false, 1, getAdminSettingAvailablityMap(), labels);
  }


  /**
   * Method to append footer to the notification email message.
   *
   * @param message The message the footer is appended to.
   * @param userId  User's id
   * @return String message with the footer and notification settings link.
   */
    private String appendFooter(String message, String userId)
    {
        // The host from bbconfig.webserver.fullhostname makes the settings link absolute.
        final String host = ConfigurationServiceFactory.getInstance().getBbProperties().getProperty("bbconfig.webserver.fullhostname");
        // The inner settings URL is URL-encoded because it travels as the url parameter of the
        // portal frameset page.
        final String notificationSetting = UrlUtil.calculateFullUrl(
            "/webapps/portal/frameset.jsp?tab_tab_group_id=noActiveTabGroup&url=" +
            UrlUtil.encodeUrl("/webapps/blackboard/execute/nautilus/notificationSettingsCaret?action=display&user_id=" +
                              userId), host);

        final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus_messages");

        // Builds an HTML footer: a line break and horizontal rule, the footer text, then a link
        // labelled with the notification settings text.
        return message + "<br/> <hr/>" + bundle.getString(EMAIL_FOOTER) + " <a href=\"" + notificationSetting + "\">" + bundle
            .getString(EMAIL_NOTIFICATION_SETTINGS) + "</a>";
    }

  private static HashMap<String, Boolean> getAdminSettingAvailablityMap()
  {
    HashMap<String, Boolean> adminSettingMap = new HashMap<String, Boolean>();

    for (DistributorCharacteristics.AdminSetting adminSetting : DistributorCharacteristics.AdminSetting.values())
    {
      // Maps each AdminSetting value, by name, to true.
      adminSettingMap.put(adminSetting.sName(), true);
    }

    return adminSettingMap;
  }

  private boolean isAnnouncementAndPushNotification(NotificationDistributionInfo notificationInfo)
  {
    boolean isPushAnnouncement = false;
    try
    {
      String sourceIdStr = notificationInfo.getSourceId();
      // Turns the notification's source id string into an announcement Id so the announcement can
      // be loaded.
      Id sourceId = Id.generateId(Announcement.DATA_TYPE, sourceIdStr);
      Announcement announcement = AnnouncementDbLoader.Default.getInstance().loadById(sourceId);
      isPushAnnouncement = announcement.getPushNotify();
    }
    catch (KeyNotFoundException knfe)
    {
      // Lookup failures are logged and treated as not push-notified, so the email is still sent.
      LogServiceFactory.getInstance().logError("Error while loading announcement", knfe);
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Error while loading announcement", e);
    }
    return isPushAnnouncement;
  }
}
