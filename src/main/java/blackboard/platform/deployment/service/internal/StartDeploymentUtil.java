/*
 * Creates the responses for a deployment, emails its recipients, and posts its system or course
 * announcements. Responses come from recipient list mappings and list definition mappings; list
 * definitions are materialized first when needed. Email and announcement text is resolved in two
 * passes: resolvers attached to the context fill most variables, then `resolveNonContextVariables`
 * replaces the affiliation owner and instrument context owner tokens. Outcomes are not thrown to
 * the caller. They are recorded in the deployment's own `DeploymentReport` from
 * `deployment.getErrors()`, and the same object is returned or updated later by the background
 * reminder task.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.announcement.service.AnnouncementManagerExFactory;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.ResponseException;
import blackboard.platform.deployment.service.DeploymentUrlManager;
import blackboard.platform.deployment.service.InternalResponseManager;
import blackboard.platform.deployment.service.InternalResponseManagerFactory;
import blackboard.platform.deployment.service.ResponseManagerFactory;
import blackboard.platform.deployment.service.impl.DeploymentException;
import blackboard.platform.deployment.service.impl.InstrumentUtils;
import blackboard.platform.deployment.util.DeploymentResolver;
import blackboard.platform.email.AddressUtil;
import blackboard.platform.email.BbMail;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.announcement.DeploymentAnnouncementHandler;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.listmanager.AdvancedListDefinition;
import blackboard.platform.listmanager.ListDefinition;
import blackboard.platform.listmanager.ListDefinitionMapping;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.ListDefinitionManager;
import blackboard.platform.listmanager.service.ListDefinitionManagerFactory;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbLoader;
import blackboard.platform.listmanager.service.RecipientListMappingDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.servlet.processing.LongRunningTaskThreadPoolServiceFactory;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.service.WorkContextInfoDbLoader;
import blackboard.util.StringUtil;
import blackboard.util.resolver.InstrumentResolver;
import blackboard.util.resolver.Resolver;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.mail.AuthenticationFailedException;
import javax.mail.NoSuchProviderException;
import javax.mail.internet.AddressException;

/**
 * Only static helpers and two private nested types; the only state that lasts between calls is the
 * deployment's report object.
 */
public class StartDeploymentUtil
{

  /**
   * Resource bundle for error messages and the announcement title; the placeholder text lookups
   * further down use the same bundle name as a literal string.
   */
  private static final String BUNDLE = "clp_instrument_core";

  /**
   * Property read from the platform configuration to get the fallback sender address.
   */
  private static final String BB_ADMIN_EMAIL_KEY = "bbconfig.admin.email";

  /**
   * Message key used when reminders are asked for on a deployment that is not deployed; it is
   * formatted with the deployment name.
   */
  public static final String NOT_REMINDABLE_KEY = "deployment.reminders.undeployed.error";

  public static final String NO_RESPONSES_KEY = "deployment.reminders.noresponses";

  /**
   * Delegates to the "Caliper" response manager to find the courses associated with the
   * deployment.
   */
  public static List<Course> getCourses(Deployment deployment, Connection con)
  {
    List<Course> courses = ResponseManagerFactory.getInstance("Caliper").getAssociatedCourses(deployment, con);
    return courses;
  }

  /**
   * A `ResponseException` is turned into the report's response-generation flag and an empty list
   * is returned; any other exception reaches the caller.
   */
  public static List<Response> generateResponses(Deployment deployment, Connection con)
  {
    InternalResponseManager mgr = InternalResponseManagerFactory.getInstance("Caliper");
    List<Response> responses = new ArrayList<Response>();
    try
    {
      responses = mgr.createResponses(deployment, con);
    }
    catch(ResponseException e)
    {
      deployment.getErrors().setIsResponseGenerationError(true);
    }

    return responses;
  }

  /**
   * Passes `true` so refreshable list definitions are re-materialized before responses are made.
   * Responses are appended to one list in two steps, so a `ResponseException` can return the
   * responses already added. Other failures, including a `DeploymentException` from list
   * materialization, are wrapped in a new `DeploymentException`.
   */
  public static List<Response> generateResponsesNew(Deployment deployment, Connection con)
  {
    ArrayList<Response> responses = new ArrayList<Response>();
    try
    {
      List<Id> mateializedLists = getMaterializedListsForDeployment(deployment, con, true);
      InternalResponseManager mgr = InternalResponseManagerFactory.getInstance("Caliper");
      DeployableInstrument instr = InstrumentUtils.getInstrumentforDeployment(deployment);
      generateResponses(deployment, instr, mateializedLists, mgr, con, responses);
      
    }
    catch(ResponseException e)
    {
      deployment.getErrors().setIsResponseGenerationError(true);
    }
    catch(Exception err)
    {
      throw new DeploymentException("Error generating responses for deployment [" + deployment.getId() + "]", err);
    }

    return responses;
  }

  /**
   * Materialized lists are collected once from the parent with refreshing off, and the parent's
   * instrument is used for every child deployment. Each child's responses are appended to one
   * shared list. Unlike `generateResponsesNew`, a `ResponseException` here is wrapped and thrown,
   * not flagged.
   */
  public static List<Response> generateChildResponses(Deployment deployment, DeployableInstrument parentInstrument, Connection con)
  {
    try
    {
      List<Id> mateializedLists = getMaterializedListsForDeployment(deployment, con, false);
      InternalResponseManager mgr = InternalResponseManagerFactory.getInstance("Caliper");
      List<Deployment> childDeployments = InternalDeploymentManagerFactory.getInstance().getChildDeployments(deployment
          .getId(), con);
      List<Response> responses = new ArrayList<Response>();
      for(Deployment childDeployment : childDeployments)
      {
        generateResponses(childDeployment, parentInstrument, mateializedLists, mgr, con, responses);
      }
      return responses;
    }
    catch(Exception err)
    {
      throw new DeploymentException("Error generating child responses for deployment [" + deployment.getId() + "]", err);
    }
  }

  /**
   * Collects the ids of the materialized lists for a deployment, materializing list definitions where needed.
   */
  private static List<Id> getMaterializedListsForDeployment(Deployment deployment, Connection con, boolean canMaterializeIfRefreshable)
      throws Exception
  {
    // Ids from direct recipient list mappings come first, followed by one current list id per list
    // definition mapping.
    List<Id> materializedListIds = new ArrayList<Id>();

    // 1st collect recipient list mappings for this deployment ...
    List<RecipientListMapping> mLMappings = RecipientListMappingDbLoader.Default.getInstance().loadMappingsByDeploymentId(deployment
        .getId(), con);
    for(RecipientListMapping mapping : mLMappings)
    {
      materializedListIds.add(mapping.getRecipientListId());
    }

    // 2nd collect list definition mappings for this deployment ...
    List<ListDefinitionMapping> lDMappings = ListDefinitionMappingDbLoader.Default.getInstance().loadByDeploymentId(deployment
        .getId(), con);
    ListDefinitionManager lDMgr = ListDefinitionManagerFactory.getInstance();

    // 3rd create materialized lists on demand ...
    for(ListDefinitionMapping mapping : lDMappings)
    {
      Id listDefId = mapping.getListDefinitionId();
      // Each mapped definition is loaded again here, so the materialization check below uses its
      // current state.
      ListDefinition listDef = lDMgr.loadById(listDefId, con);
      MaterializedList latest = listDef.getCurrentMaterializedList();
      // A missing materialized list requires an advanced list definition to materialize it.
      // Refreshable lists are re-materialized when refreshing is allowed.

      if(latest.getId() == null || canRefreshDistributionList(canMaterializeIfRefreshable, listDef.getIsRefreshable()))
      {
        // Only an advanced definition can make a new materialized list. A non-advanced definition
        // reaching this branch throws, whether it has no list yet or is refreshable while
        // refreshing is allowed.
        if(listDef instanceof AdvancedListDefinition)
        {
          ((AdvancedListDefinition)listDef).materialize(generateUniqueVersionName(listDef), null, con);
        }
        else
        {
          throw new DeploymentException("Email List Definition [" + listDef.getName()
              + "] does not have any materialized lists");
        }
      }
      // The current materialized list is always added.
      materializedListIds.add(listDef.getCurrentMaterializedList().getId());
    }
    return materializedListIds;
  }

  private static String generateUniqueVersionName(ListDefinition listDef)
  {
    // Name plus a space plus the current epoch millis, e.g. definition "Staff" at millis 12345
    // gives "Staff 12345".
    return listDef.getName() + " " + System.currentTimeMillis();
  }

  private static boolean canRefreshDistributionList(boolean canMaterializeIfRefreshable, boolean isRefreshable)
  {
    // True only when the caller allows refreshing and the definition is refreshable; `(false,
    // true)` gives false.
    return canMaterializeIfRefreshable && isRefreshable;
  }

  private static void generateResponses(Deployment deployment, DeployableInstrument instrument, List<Id> materializedListIds,
      InternalResponseManager responseMgr, Connection con, List<Response> responses)
  {
    // Advanced-list responses use the instrument's duplication tolerance and deployment options;
    // email-list responses are then appended to the same caller-owned list.
    responses.addAll(responseMgr.createResponsesForAdvancedMLs(deployment, materializedListIds, instrument
        .getDuplicationTolerance(), instrument.getDeploymentOptions(), con));
    responses.addAll(responseMgr.createResponsesForEMailMLs(deployment, materializedListIds, con));
  }

  /**
   * Sends the deployment email to the responses and returns the deployment report.
   * 
   * @param deployment
   * @param instrument
   * @param responses
   * @param depUrlMgr
   * @return the deployment report
   */
  public static DeploymentReport deployToEmail(Deployment deployment, Instrument instrument, List<Response> responses,
      DeploymentUrlManager depUrlMgr)
  {
    // Requires the deployment's own from address, so the configured default sender in `sendEmail`
    // never applies on this path. Unlike reminders, sending here happens synchronously on the
    // calling thread.
    if(StringUtil.isEmpty(deployment.getEmailFrom()))
    {
      throw new DeploymentException("From address not available. Cannot deploy to email.");
    }
    String subject = deployment.getEmailSubject();
    String fromEmailAddress = deployment.getEmailFrom();
    String message = deployment.getEmailMessage();
    return sendEmail(deployment, instrument, responses, depUrlMgr, fromEmailAddress, subject, message);
  }

  /**
   * Submits a task to send reminder emails in the background.
   * 
   * @param deployment
   * @param instrument
   * @param responses
   * @param depUrlMgr
   * @param from
   * @param subject
   * @param message
   * @return the deployment report
   */
  public static DeploymentReport sendReminders(Deployment deployment, Instrument instrument, List<Response> responses,
      DeploymentUrlManager depUrlMgr, String from, String subject, String message)
  {
    // Reminders are refused with a localized `DeploymentException` unless the status is
    // `Deployed`.
    if(!Deployment.Status.Deployed.equals(deployment.getStatus()))
    {
      BbResourceBundle b = BundleManagerFactory.getInstance().getBundle(BUNDLE);
      throw new DeploymentException(b.getString(NOT_REMINDABLE_KEY, deployment.getName()));
    }
    DeploymentReport errors = deployment.getErrors();
    // Clears any earlier abort flag before the task starts. The report returned below is the same
    // object the background task later updates, so its counts may still be growing when the caller
    // reads it.
    errors.setIsEmailNotificationAborted(false);

    // Submit task to send emails in the background
    LongRunningTaskThreadPoolServiceFactory.getInstance().executeTask(
        new SendMail(deployment, instrument, responses, depUrlMgr, from, subject, message));
    return errors;
  }

  /**
   * Sends email to the users of the responses. Responses with Received status are skipped.
   * 
   * @param deployment
   * @param instrument
   * @param responses
   * @param depUrlMgr
   * @param fromEmailAddress
   * @param subject
   * @param messageTemplate
   * @return the deployment report
   */
  private static DeploymentReport sendEmail(Deployment deployment, Instrument instrument, List<Response> responses,
      DeploymentUrlManager depUrlMgr, String fromEmailAddress, String subject, String messageTemplate)
  {

    // All counters and failure lists go into the deployment's report, which is also the return
    // value.
    DeploymentReport errors = deployment.getErrors();
    // For anonymous deployments, names and addresses are not recorded; only counts change.
    boolean isShowFailedEmails = getIsShowFailedEmails(deployment);

    if(StringUtil.isEmpty(fromEmailAddress))
    {
      // An empty sender falls back to the configured admin address; if that is empty or malformed
      // too, nothing is sent.
      fromEmailAddress = getDefaultFromEmailAddress();
    }
    
    boolean isValidEmail = true;
    
    if(StringUtil.isEmpty(fromEmailAddress))
    {
      isValidEmail = false;
    }
    
    try
    {
      AddressUtil.getValidAddress(fromEmailAddress);
    }
    catch(AddressException e)
    {
      isValidEmail = false;
    }
        
    if(!isValidEmail)
    {
      // Aborting here happens before any recipient is tried, so no counters change.
      errors.setIsEmailNotificationAborted(true);
      return errors;
    }

    // Both resolvers are attached once for the whole batch. The deployment resolver's URL is then
    // swapped per recipient, so `res` resolves each message with that recipient's own link.
    DeploymentResolver deploymentResolver = new DeploymentResolver(deployment);
    Resolver.attachResolverToContext(deploymentResolver);
    InstrumentResolver instrumentResolver = new InstrumentResolver(instrument, deployment.getContextId());
    Resolver.attachResolverToContext(instrumentResolver);
    Resolver res = Resolver.getDefaultResolver();

    // A null list sends nothing and returns the report unchanged.
    if(null != responses)
    {
      // Text placed where the affiliation owner cannot be found.
      String variableNotResolvedText = BundleManagerFactory.getInstance().getBundle("clp_instrument_core").getString("deployment.email.variableNotResolvedText"); 
      
      for(Response response : responses)
      {
        // Responses already `Received` are skipped silently and counted neither as success nor as
        // failure.
        boolean skipEmail = response.getStatus().equals(Response.Status.Received);
        String emailAddress = response.getEmailAddress(); 
        
        if(!skipEmail)
        {
          // A response with no address counts as a failed notification, without any attempt to
          // send.
          if(StringUtil.isEmpty(emailAddress))
          {
            errors.incrementFailedNotificationsCount();
            if(isShowFailedEmails)
            {
              errors.getFailedRecipients().add(response.getPersonName());
            }
          }
          else
          {
            // The URL, subject and failure label are built outside the try below. A failure in
            // these steps propagates out of `sendEmail` and stops the remaining recipients.
            String url = depUrlMgr.getEmailUrl(deployment, response);
            // Label for failure lists: the address, then the person name in parentheses when a
            // name exists.
            String emailAddressFailureMessage = emailAddress + (response.getPersonName() == null ? "" : " (" + response.getPersonName() + ")");

            deploymentResolver.setDeploymentUrl(url);
            String resolvedSubject = res.resolve(subject);
            resolvedSubject = resolveNonContextVariables(resolvedSubject, deployment, response, variableNotResolvedText);
            StringBuffer body = new StringBuffer();
            body.append(messageTemplate);

            try
            {
              // Step 1 - Construct and send email
              BbMail mail = new BbMail();
              // Keeps the sender from receiving a blind copy of each message.
              mail.doNotBccSender();

              try
              {
                // these are also preflight steps
                AddressUtil.getValidAddress(emailAddress);
                // The recipient address is checked first, so a malformed address ends in the
                // `AddressException` branch before any send.
                mail.setTo(emailAddress);
                mail.setFrom(fromEmailAddress);
                mail.setSubject(resolvedSubject);
                String message = res.resolve(body.toString());
                message = resolveNonContextVariables(message, deployment, response, variableNotResolvedText);
                mail.setBody(message);
                
                mail.send();
                // A successful send raises both the notification count and the email count.
                errors.incrementSuccessfulNotificationsCount();
                errors.incrementSuccessfulEmailCount();
              }
              catch(AddressException ae)
              {
                // skip this recipient if its email address is invalid
                errors.incrementFailedNotificationsCount();
                if(isShowFailedEmails)
                {
                  errors.getInvalidEmailAddresses().add(emailAddressFailureMessage);
                }
              }
              catch(ValidationException ve)
              {
                // skip this recipient if its email address is invalid
                errors.incrementFailedNotificationsCount();
                if(isShowFailedEmails)
                {
                  errors.getInvalidEmailAddresses().add(emailAddressFailureMessage);
                }
              }
              catch(AuthenticationFailedException e)
              {
                // dont try sending any more email if from (login) is invalid
                errors.incrementFailedNotificationsCount();
                if(isShowFailedEmails)
                {
                  errors.getInvalidEmailAddresses().add(emailAddressFailureMessage);
                }
                // A login failure returns at once and leaves the remaining recipients unsent.
                errors.setIsEmailNotificationAborted(true);
                return errors;
              }
              catch(NoSuchProviderException e)
              {
                // dont try sending any more emails if service/provider does not exist
                errors.incrementFailedNotificationsCount();
                if(isShowFailedEmails)
                {
                  errors.getInvalidEmailAddresses().add(emailAddressFailureMessage);
                }
                errors.setIsEmailNotificationAborted(true);
                // Leaves the loop; the method then reaches the final return with the abort flag
                // set, just as with the authentication case.
                break;
              }
              catch(Exception e)
              {
                LogServiceFactory.getInstance().logError("Could not send an email for deployment " + deployment.getName(), e);
                errors.incrementFailedNotificationsCount();
                if(isShowFailedEmails)
                {
                  // Other send failures are logged, and the loop continues with the next
                  // recipient.
                  errors.getFailedEmailAddresses().add(emailAddressFailureMessage);
                }
              }
            }
            catch(Exception e)
            {
              // Catches failures in building the mail object itself; these are counted, but no
              // address is recorded.
              LogServiceFactory.getInstance().logError("Could not send an email for deployment " + deployment.getName(), e);
              errors.incrementFailedNotificationsCount();
            }
          } // else
        } // responses that are not received
      } // for
    } // non-null responses list
    return errors;
  }

  /**
   * calculate whether or not to display failed emails
   * 
   * @param deployment
   * @return true if the deployment is not anonymous
   */
  private static boolean getIsShowFailedEmails(Deployment deployment)
  {
    // True for non-anonymous deployments, which allows names and addresses in the report.
    return ((!deployment.getIsAnonymous()));
  }

  /**
   * Returns the default from email address used by deployment service email client.
   * 
   * @return bbconfig.admin.email
   */
  public static String getDefaultFromEmailAddress()
  {
    // Read from the platform properties on each call; it is not cached.
    String bbAdminEmail = ConfigurationServiceFactory.getInstance().getBbProperties().getProperty(BB_ADMIN_EMAIL_KEY);
    return bbAdminEmail;
  }

  /**
   * Places announcements on system home page and/or course home pages. For a system announcement it loads the system
   * course object to seed the system announcement; the outcome is recorded in the deployment report.
   * 
   * @param deployment
   * @param instrument
   * @param courses
   * @param depUrlMgr
   * @param con
   * @throws IntegrationException
   */
  public static void deployToAnnouncements(Deployment deployment, Instrument instrument, List<Course> courses,
      DeploymentUrlManager depUrlMgr, Connection con) throws IntegrationException
  {
    DeploymentReport errors = deployment.getErrors();
    // A null course list is treated as empty, so only a system announcement can still be posted.
    if(null == courses)
    {
      courses = new ArrayList<Course>();
    }
    if(deployment.getIsSystemAnnouncement())
    {
      try
      {
        // Loading system course for the system announcement.
        String[] fieldList = {"id", "ServiceLevelType"};
        // Loads only the id and service level of the course whose service level is `SYSTEM`; that
        // course holds the system announcement.
        SimpleSelectQuery query = new SimpleSelectQuery(new FilteredDbObjectMap(CourseDbMap.MAP, fieldList));
        query.init(((DatabaseContainer)deployment.getId().getContainer()).getBbDatabase(), deployment.getId().getContainer());
        query.addWhere("ServiceLevelType", Course.ServiceLevel.SYSTEM);
        query.executeQuery(con);
        Course crs = (Course)query.getResult();
        deployAnnouncement(Deployment.DeploymentMethod.SystemAnnouncement, deployment, instrument, crs, depUrlMgr, con);
        // Any failure while loading the course or posting is swallowed and recorded only as this
        // flag.
        errors.setIsSuccessfulSystemAnnouncement(true);
      }
      catch(Exception e)
      {
        errors.setIsSuccessfulSystemAnnouncement(false);
      }
    }
    if(deployment.getIsCourseAnnouncement())
    {
      // Order the courses by id
      TreeSet<Course> courseSet = new TreeSet<Course>(new CourseComparator());
      courseSet.addAll(courses);
      for(Course course : courseSet)
      {
        try
        {
          // A failure in one course is counted and does not stop the others; its title is recorded
          // only on success.
          deployAnnouncement(Deployment.DeploymentMethod.CourseAnnouncement, deployment, instrument, course, depUrlMgr, con);
          errors.getSuccessfulCourseOrgNames().add(course.getTitle());
          errors.incrementSuccessfulAnnouncementsCount();
        }
        catch(Exception e)
        {
          errors.incrementFailedAnnouncementsCount();
        }
      }
    }
  }

  /**
   * Places an announcement in a course
   * 
   * @param method
   * @param deployment
   * @param instrument
   * @param course
   * @param depUrlMgr
   * @param con
   * @throws PersistenceException
   * @throws ValidationException
   */
  private static void deployAnnouncement(Deployment.DeploymentMethod method, Deployment deployment, Instrument instrument, Course course, DeploymentUrlManager depUrlMgr, Connection con)
      throws PersistenceException, ValidationException
  {
    BbResourceBundle b = BundleManagerFactory.getInstance().getBundle(BUNDLE);

    String url = null;
    Announcement announcement = new Announcement();
    DeploymentAnnouncementHandler annHandler = new DeploymentAnnouncementHandler();

    FormattedText ann = null;

    // A system announcement uses the system URL and text. A course announcement uses the course
    // URL, built in its external or internal form as the handler decides.
    if(method == Deployment.DeploymentMethod.SystemAnnouncement)
    {
      url = depUrlMgr.getSystemAnnouncementUrl(deployment);
      announcement.setType(Announcement.Type.SYSTEM);
      ann = deployment.getSystemAnnouncement();
    }
    else
    {
      if(annHandler.isExternalCourseAnnouncement(course))
      {
        url = depUrlMgr.getCourseAnnouncementUrl(deployment, course.getId(), true);
      }
      else
      {
        url = depUrlMgr.getCourseAnnouncementUrl(deployment, course.getId(), false);
      }
      announcement.setType(Announcement.Type.COURSE);
      ann = deployment.getCourseAnnouncement();
    }

    String title = b.getString("deployment.announce.title");

    // Attaching deployment resolver with the specific deployment url
    DeploymentResolver deploymentResolver = new DeploymentResolver(deployment);
    // The URL is set before resolving so that the deployment URL variable in the text resolves to
    // this course's or the system's link.
    deploymentResolver.setDeploymentUrl(url);
    Resolver.attachResolverToContext(deploymentResolver);

    InstrumentResolver instrumentResolver = new InstrumentResolver(instrument, deployment.getContextId());
    Resolver.attachResolverToContext(instrumentResolver);

    // create resolved Strings from resolver
    Resolver res = Resolver.getDefaultResolver();
    // The text type is kept while the body is resolved.
    ann = new FormattedText(res.resolve(ann.getText()), ann.getType());
    // resolve non-context variables
    ann = resolveNonContextVariables(ann, deployment, null);
    title = res.resolve(title);
    // create announcement
    announcement.setTitle(title);
    // For a system announcement, `course` is the system course loaded by the caller.
    announcement.setCourseId(course.getId());
    announcement.setBody(ann);
    // Visibility starts at the deployment's start date.
    announcement.setRestrictionStartDate(deployment.getStartDate());
    announcement.setCreatorUserId(getDeployerId());
    // Placed at the course's next order number, so it follows existing announcements.
    announcement.setPosition(AnnouncementManagerExFactory.getInstance().getNextOrderNum(course.getId()));

    annHandler.createCourseAnnouncement(course, announcement, method, deployment, con);
  }

  /**
   * Uses the current context user when set. Otherwise it falls back to the user named
   * "administrator", and returns null when neither exists.
   */
  private static Id getDeployerId() throws PersistenceException
  {
    Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
    if(null != userId && Id.UNSET_ID != userId)
    {
      return userId;
    }

    UserDbLoader ldr = UserDbLoader.Default.getInstance();
    User admin = ldr.loadByUserName("administrator");
    if(admin != null)
    {
      return admin.getId();
    }
    return null;
  }

  /**
   * Loads only the title, id and service level for one course id. A query failure returns
   * localized error text in place of a title.
   */
  public static String getCourseName(Id courseId, Connection con)
  {
    String[] fieldList = {"Title", "id", "ServiceLevelType"};
    SimpleSelectQuery query = new SimpleSelectQuery(new FilteredDbObjectMap(CourseDbMap.MAP, fieldList));
    query.init(((DatabaseContainer)courseId.getContainer()).getBbDatabase(), courseId.getContainer());
    query.addWhere("id", courseId);
    
    try
    {
      query.executeQuery(con);
    }
    catch(Exception e)
    {
      return BundleManagerFactory.getInstance().getBundle(BUNDLE).getString("error.coursename");
    }
    
    Course crs = (Course)query.getResult();
    return crs.getTitle();
  }
  

  /**
   * Orders courses by id; `deployAnnouncements` uses it to post in id order and to remove
   * duplicates.
   */
  private static class CourseComparator implements Comparator<Course> {
	    public int compare(Course o1, Course o2)
	    {
	      return o1.getId().compareTo(o2.getId());
	    }
}

  // Resolves the affiliation owner and context owner variables
  private static String resolveNonContextVariables(String msg, Deployment deployment, Response response, String variableNotResolvedText)
  {
    try
    {
      // Loaded lazily and shared, so a message with both tokens loads the instrument only once.
      Instrument instr = null; 
      
      if(msg.indexOf("@X@affiliation.owner@X@") != -1)
      {
        String affiliationOwner = null;
        // The response's owner title for the instrument type is tried first; email sends pass a
        // response, and announcements pass null.
        if (response != null) {
          instr = InstrumentUtils.getInstrumentforDeployment(deployment);
          affiliationOwner = response.getOwnerTitle(instr.getInstrumentType()); 
        }
        
        if(StringUtil.isEmpty(affiliationOwner)) {      
          Id contextId = deployment.getContextId();
          WorkContextInfoDbLoader wLoader = blackboard.platform.workctx.service.WorkContextInfoDbLoader.Default.getInstance();
          WorkContextInfo info = wLoader.loadById(contextId);
          affiliationOwner = info.getTitle();
          // An empty context title yields the bundle's placeholder text, so the token never stays
          // in the message.
          if(StringUtil.isEmpty(affiliationOwner)) {
            affiliationOwner = variableNotResolvedText;
          }
        }
              
        msg = msg.replace("@X@affiliation.owner@X@", affiliationOwner);
      }
      
      // The context owner token is replaced with the instrument's context owner title, with no
      // fallback text.
      if(msg.indexOf("@X@instrument_context.owner@X@") != -1)
      {
        if(instr == null) {
          instr = InstrumentUtils.getInstrumentforDeployment(deployment);
        }
                
        msg = msg.replace("@X@instrument_context.owner@X@", instr.getContextOwnerTitle());
      }
      
      return msg;    
    }
    catch(KeyNotFoundException e)
    {
      // Lookup failures are rethrown as `DeploymentException`; because that exception is thrown
      // without a `throws` clause, callers get it with no checked exception to handle.
      throw new DeploymentException(e);
    }
    catch(PersistenceException e)
    {
      throw new DeploymentException(e);
    }
  }
      
  /**
   * Fetches the placeholder text from the bundle on each call and returns new text of the same
   * type with both tokens resolved.
   */
  public static FormattedText resolveNonContextVariables(FormattedText original, Deployment deployment, Response response)
  {
    String variableNotResolvedText = BundleManagerFactory.getInstance().getBundle("clp_instrument_core").getString("deployment.email.variableNotResolvedText");
    String text = original.getText();
    text = resolveNonContextVariables(text, deployment, response, variableNotResolvedText);
    FormattedText newFT = new FormattedText(text, original.getType());
    return newFT;
  }
  
  /**
   * Carries all of `sendEmail`'s arguments so that reminders can run on the long-running task
   * pool.
   */
  private static class SendMail implements Callable<Object>
  {

    private Deployment deployment;

    private Instrument instrument;

    private List<Response> responses;

    private DeploymentUrlManager depUrlMgr;

    private String fromEmailAddress;

    private String subject;

    private String messageTemplate;

    public SendMail(Deployment deployment, Instrument instrument, List<Response> responses, DeploymentUrlManager depUrlMgr,
        String fromEmailAddress, String subject, String messageTemplate)
    {
      super();
      this.deployment = deployment;
      this.instrument = instrument;
      this.responses = responses;
      this.depUrlMgr = depUrlMgr;
      this.fromEmailAddress = fromEmailAddress;
      this.subject = subject;
      this.messageTemplate = messageTemplate;
    }

    public Object call() throws Exception
    {
      // Returns the same report object `sendReminders` already handed back to its caller.
      return sendEmail(deployment, instrument, responses, depUrlMgr, fromEmailAddress, subject, messageTemplate);
    }

  }

}
