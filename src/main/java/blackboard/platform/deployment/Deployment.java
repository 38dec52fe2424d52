package blackboard.platform.deployment;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.deployment.service.internal.DeploymentReport;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.StringUtil;

import java.util.Calendar;

/**
 * The Deployment Entity and Enums
 */
public class Deployment extends AbstractIdentifiable implements Identifiable
{
  /**
   * This DataType for the Deployment entity
   */
  public static final DataType DATA_TYPE = new DataType(Deployment.class);

  /**
   * Enums that will be persisted must define the <code>@EnumValueMapping</code> annotation and 
   * labels the get stored the database (in  that order)
   */
  @EnumValueMapping(values={"CR","DP","CP"})
  public enum Status
  {
    // The EnumValueMapping codes line up with these constants by position: Created is CR, Deployed
    // is DP, Complete is CP. Reordering the constants or the codes would change what is written to
    // and read from the database.
    Created("deployment.statusValue.created"),
    Deployed("deployment.statusValue.deployed"),
    Complete("deployment.statusValue.complete");
    // This is a resource key inside the clp_instrument_core bundle, not display text.
    private final String _key;
    private Status(String key)
    {
      _key = key;
    }

    // The key is resolved on every call, so the label follows the current locale. Nothing is
    // cached on the enum.
    public String getLabel()
    {
      return LocalizationUtil.getBundleString("clp_instrument_core", _key);
    }
  }

  /**
   * This enum is used to define the possible deployment communication methods.
   */
  static public enum DeploymentMethod
  {
    /**
     * Deployment of the instrument via email.
     */
    Email,
    /**
     * Deployment of the instrument via Course Announcemnt.
     */
    CourseAnnouncement,
    /**
     * Deployment of the instrument via System Announcemnt.
     */
    SystemAnnouncement
  }


  /**
   * A new deployment is not anonymous until setIsAnonymous(true) is called.
   */
  private boolean _anonymous;

  /**
   * Per the accessor docs, the start date stays null until the deployment is active and the end
   * date stays null until it is complete. The scheduled dates below are kept separately from
   * these.
   */
  private Calendar _startDate;
  private Calendar _endDate;
  /**
   * Scheduled dates can be set before the deployment runs. validate() checks them only when both
   * are present.
   */
  private Calendar _scheduledStartDate;
  private Calendar _scheduledEndDate;
  /**
   * All delivery flags default to false, so a new deployment has no email, course or system
   * announcement selected until a setter enables one.
   */
  private boolean _emailDeployment;

  private boolean _isCourseAnnouncement;
  private boolean _isSystemAnnouncement;
  private boolean _isPermanentSystemAnnouncement;
  private boolean _isPermanentCourseAnnouncement;

  /**
   * The context the deployment belongs to.
   */
  private Id _contextId;
  /**
   * New instances start as Created, so getStatus never returns null unless setStatus(null) is
   * called.
   */
  private Status _status = Status.Created;
  private String _deploymentCollectionKey;

  /**
   * UI label for the deployment instrument
   */
  private String _name;
  private String _description;
  private FormattedText _alreadySubmittedFeedback;
  private FormattedText _notAvailableFeedback;
  private FormattedText _submittedFeedback;

  /**
   * Instrument breaker
   */
  private String _instrumentType;

  private String _systemAnnouncementSubject;
  private FormattedText _systemAnnouncement;
  private String _systemAnnInstLinkMessage;

  private String _courseAnnouncementSubject;
  private FormattedText _courseAnnouncement;
  private String _courseAnnInstLinkMessage;

  private String _emailMessage;
  private String _emailSubject;
  private String _emailInstLinkMessage;
  private String _emailFrom;

  /**
   * Both counts are plain ints that start at 0. Nothing here computes them; they hold whatever the
   * caller last set.
   */
  private int _recipientCount;
  private int _responseCount;

  private boolean _generateContextList;
  private Id _parentDeploymentId;

  /**
   * Built in a field initializer, so every Deployment has its own report before
   * the constructor body runs. Because the field is final, getErrors always returns that same
   * report.
   */
  private final DeploymentReport _errors = new DeploymentReport();

  private Calendar _modifiedDate;
  /**
   * Default constructor
   */
  public Deployment()
  {
  }

  /**
   * @return name
   */
  public String getName()
  {
    return _name;
  }

  /**
   * @param name Sets the name for the deployment
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * @return description
   */
  public String getDescription()
  {
    return _description;
  }

  /**
   * @param description Sets the description for the deployment
   */
  public void setDescription(String description)
  {
    _description = description;
  }

  /**
   * @return id of Context this deployment originated from
   */
  public Id getContextId()
  {
    return _contextId;
  }

  /**
   * @return the Id of the parent deployment.
   */
  public Id getParentDeploymentId()
  {
    return _parentDeploymentId;
  }

  /**
   * @param parentId Sets the id of the parent deployment
   */
  public void setParentDeploymentId(Id parentId)
  {
    _parentDeploymentId = parentId;
  }

  /**
   * @param id Sets the id of the Context this deployment originated from
   */
  public void setContextId(Id id)
  {
    _contextId = id;
  }

  /**
   * Gets the deploymentCollectionKey (aka alt key). The deployment collection is an optional grouping of deployments that allows deployments
   * to be associsted or from a new collection for wizard deployment process.
   *
   * @return deployment collection key
   */
  public String getDeploymentCollectionKey()
  {
    return _deploymentCollectionKey;
  }

  /**
   * Sets the the deploymentCollectionKey (aka alt key). The deployment collection is an optional grouping of deployments that allows deployments
   * to be associsted or from a new collection for wizard deployment process.
   *
   * @param deploymentCollectionKey
   */
  public void setDeploymentCollectionKey(String deploymentCollectionKey)
  {
    _deploymentCollectionKey = deploymentCollectionKey;
  }

  /**
   * @return type
   */
  public String getInstrumentType()
  {
    return _instrumentType;
  }

  /**
   * @param instrumentType Sets the type for the deployment
   */
  public void setInstrumentType(String instrumentType)
  {
    _instrumentType = instrumentType;
  }

  /**
   * Gets the start date, expected to be <code>null</code> until the deployment is active.
   *
   * @return start date
   */
  public Calendar getStartDate()
  {
    return _startDate;
  }

  /**
   * Sets the start date to the specified Calendar
   *
   * @param startDate Sets the deployment start date, expected to be <code>null</code> until the deployment is active.
   */
  public void setStartDate(Calendar startDate)
  {
    _startDate = startDate;
  }

  /**
   * Gets the end date, expected to be <code>null</code> until the deployment is complete.
   *
   * @return end date
   */
  public Calendar getEndDate()
  {
    return _endDate;
  }

  /**
   * Sets the end date to the specified Calendar
   *
   * @param endDate Sets the deployment end date, expected to be <code>null</code> until the deployment is complete.
   */
  public void setEndDate(Calendar endDate)
  {
    _endDate = endDate;
  }

  /**
   * Unlike getStartDate, this returns the planned start, which may be set before the deployment is
   * active.
   */
  public Calendar getScheduledStartDate()
  {
    return _scheduledStartDate;
  }

  public void setScheduledStartDate(Calendar scheduledStartDate)
  {
    _scheduledStartDate = scheduledStartDate;
  }

  public Calendar getScheduledEndDate()
  {
    return _scheduledEndDate;
  }

  public void setScheduledEndDate(Calendar scheduledEndDate)
  {
    _scheduledEndDate = scheduledEndDate;
  }

  /**
   * Gets the deployment status, expected to be <code>Status.Created</code> by default.
   *
   * @return the deployment status
   */
  public Status getStatus()
  {
    return _status;
  }

  /**
   * @param status Sets the deployment status
   */
  public void setStatus(Status status)
  {
    _status = status;
  }

  /**
   * Returns whether the deployment is anonymous or not.
   *
   * @return
   *    true if the deployment can be taken anonymously...  false otherwise.
   */
  public boolean getIsAnonymous()
  {
    return _anonymous;
  }

  /**
   * @param isAnonymous Sets whether the initial deployment can be taken anonymously or not.
   */
  public void setIsAnonymous(boolean isAnonymous)
  {
    _anonymous = isAnonymous;
  }

  /**
   * Gets the AlreadySubmittedFeedback to be used when a user attemps to submit an Instrument repsonse more than once.  This user
   * facing content allows the instructor to specify feedback to be displayed when a submission has previously been submitted and only one submission is allowed per deployment.
   *
   * @return
   * The AlreadySubmittedFeedback associated with the instrument which is formatted into HTML.
   */
  public FormattedText getAlreadySubmittedFeedback()
  {
    return _alreadySubmittedFeedback;
  }

  /**
   *@param alreadySubmittedFeedback Sets the AlreadySubmittedFeedback content  be used when a user attemps to submit an Instrument repsonse more than once.  This user
   * facing content allows the instructor to specify feedback to be displayed when a submission has previously been submitted and only one submission is allowed per deployment.
   */
  public void setAlreadySubmittedFeedback(FormattedText alreadySubmittedFeedback)
  {
    _alreadySubmittedFeedback = alreadySubmittedFeedback;
  }

  /**
   * Gets the NotAvailableFeedback to be used when a user attemps to access an Instrument when it is not available -
   * Status is complete or end date has passed.  This user
   * facing content allows the instructor to specify feedback to be displayed when.
   *
   * @return
   * The NotAvailableFeedback associated with the instrument which is formatted into HTML.
   */
  public FormattedText getNotAvailableFeedback()
  {
    return _notAvailableFeedback;
  }

  /**
   *@param notAvailableFeedback Sets the NotAvailableFeedback content  be used when a user attemps to access an Instrument when it is not available -
   * Status is complete or end date has passed. This user
   * facing content allows the instructor to specify feedback to be displayed when.
   */
  public void setNotAvailableFeedback(FormattedText notAvailableFeedback)
  {
    _notAvailableFeedback = notAvailableFeedback;
  }

  /**
   * Gets the SubmittedFeedback to be displayed when a user submits an Instrument.
   * This user facing content allows the instructor to specify feedback to be displayed when a response is submitted.
   *
   * @return
   * The SubmittedFeedback associated with the instrument, which is formatted into HTML.
   */
  public FormattedText getSubmittedFeedback()
  {
    return _submittedFeedback;
  }

  /**
   *@param submittedFeedback Sets the SubmittedFeedback content be used when a user submits an Instrument repsonse
   * This user facing content allows the instructor to specify feedback to be displayed when a submission has previously been submitted and only one submission is allowed per deployment.
   */
  public void setSubmittedFeedback(FormattedText submittedFeedback)
  {
    _submittedFeedback = submittedFeedback;
  }

  /**
   * Indicates if the deployment should be announced as a Course Announcement or not.  By default the announcement
   * should be as permanent As Course Management announcement.  The deployment should be announced as an ordinary announcement that does
   * expire and can be removed by the instructor later.
   *
   * @return
   *    true if the deployment should be announced false otherwise.
   */
  public boolean getIsCourseAnnouncement()
  {
    return _isCourseAnnouncement;
  }

  /**
   * @param isCourseAnnouncement Sets whether the deployment should be announced as a Course Announcement or not.  By default the announcement
   * should be as permanent As Course Management announcement.  The deployment should be announced as an ordinary announcement that does
   * expire and can be removed by the instructor later.
   */
  public void setIsCourseAnnouncement(boolean isCourseAnnouncement)
  {
    _isCourseAnnouncement = isCourseAnnouncement;
  }

  /**
   * Gets the message for the course announcement message.
   *
   * @return
   * The message for the course announcement message for the instrument, which is formatted into HTML.
   */
  public FormattedText getCourseAnnouncement()
  {
    return _courseAnnouncement;
  }

  /**
   *@param courseAnnouncement Sets the message for the course announcement message for the instrument, which is formatted into HTML.
   */
  public void setCourseAnnouncement(FormattedText courseAnnouncement)
  {
    _courseAnnouncement = courseAnnouncement;
  }

  /**
   * Provides a link to the instrument for the course announcement.
   */
  public String getCourseAnnInstLinkMessage()
  {
    return _courseAnnInstLinkMessage;
  }

  /**
   * @param mesg Sets the link for the course announcement message for the instrument.
   */
  public void setCourseAnnInstLinkMessage(String mesg)
  {
    _courseAnnInstLinkMessage = mesg;
  }

  /**
   * Indicates if the deployment should be announced as a System Announcement or not.  By default the announcement
   * should be as permanent As System Management announcement.  The deployment should be announced as an ordinary announcement that does
   * expire and can be removed by the instructor later.
   *
   * @return
   *    true if the deployment should be announced false otherwise.
   */
  public boolean getIsSystemAnnouncement()
  {
    return _isSystemAnnouncement;
  }

  /**
   * Sets whether the deployment should be announced as a System Announcement or not.  By default the announcement
   * should be as permanent As System Mangagement anouncement.  The deployment should be announced as an ordinary announcement that does
   * expire and can be removed by the instructor later.
   * @param isSystemAnnouncement
   */
  public void setIsSystemAnnouncement(boolean isSystemAnnouncement)
  {
    _isSystemAnnouncement = isSystemAnnouncement;
  }

  /**
   * Gets the message for the system announcement message.
   *
   * @return
   * The message for the system announcement message for the instrument, which is formatted into HTML.
   */
  public FormattedText getSystemAnnouncement()
  {
    return _systemAnnouncement;
  }

  /**
   * Sets the message for the system announcement message for the instrument, which is formatted into HTML.
   * @param systemAnnouncement
   */
  public void setSystemAnnouncement(FormattedText systemAnnouncement)
  {
    _systemAnnouncement = systemAnnouncement;
  }

  /**
   * Provides a link to the instrument for the system announcement.
   */
  public String getSystemAnnInstLinkMessage()
  {
    return _systemAnnInstLinkMessage;
  }

  /**
   * @param mesg Sets the link for the system announcement message for the instrument,
   */
  public void setSystemAnnInstLinkMessage(String mesg)
  {
    _systemAnnInstLinkMessage = mesg;
  }

  /**
   * Indicates if the system announcement is permanent or not.
   * @return boolean
   */
  public boolean getIsPermanentSystemAnnouncement()
  {
    return _isPermanentSystemAnnouncement;
  }

  /**
   * Sets whether the system announcement is permanent or not.
   * @param isPermanentAnnouncement
   */
  public void setIsPermanentSystemAnnouncement(boolean isPermanentAnnouncement)
  {
    _isPermanentSystemAnnouncement = isPermanentAnnouncement;
  }

  /**
   * Indicates if the course announcement is permanent or not.
   * @return boolean
   */
  public boolean getIsPermanentCourseAnnouncement()
  {
    return _isPermanentCourseAnnouncement;
  }

  /**
   * Sets whether the course announcement is permanent or not.
   * @param isPermanentAnnouncement
   */
  public void setIsPermanentCourseAnnouncement(boolean isPermanentAnnouncement)
  {
    _isPermanentCourseAnnouncement = isPermanentAnnouncement;
  }

  /**
   * Indicates if the deployment should be announced via email or not
   *
   * @return
   *    true if the deployment should be announced false otherwise.
   */
  public boolean getIsEmailDeployment()
  {
    return _emailDeployment;
  }

  /**
   * Sets whether the deployment should be announced via email or not
   *
   * @param emailDeployment
   *    true to announce the deployment via email false otherwise.
   */
  public void setIsEmailDeployment(boolean emailDeployment)
  {
    _emailDeployment = emailDeployment;
  }

  /**
   * Determines if a copy of the recipient membership list should be copied into the Context.
   *
   * @param generate Whether or not the participants should be copied into a context list or not.
   */
  public void setGenerateContextList(boolean generate)
  {
    _generateContextList = generate;
  }

  /**
   * Indicates if a context list should be generated or not.
   *
   * @return boolean
   */
  public boolean getGenerateContextList()
  {
    return _generateContextList;
  }

  /**
   * Gets the default Email message that was sent for this Deployment.
   * The default announcement message will be used when a deployment is created.
   *
   * @return The message for the HTML representation of the email.
   */
  public String getEmailMessage()
  {
    return _emailMessage;
  }

  /**
   * @param mesg Sets the Email message for the HTML representation of the email.
   */
  public void setEmailMessage(String mesg)
  {
    _emailMessage = mesg;
  }

  /**
   * Provides a link to the instrument for the Email.
   *
   * @return The link to the sent instrument.
   */
  public String getEmailInstLinkMessage()
  {
    return _emailInstLinkMessage;
  }

  /**
   * Sets the link to the instrument for the email.
   * @param mesg
   */
  public void setEmailInstLinkMessage(String mesg)
  {
    _emailInstLinkMessage = mesg;
  }

  /**
   * Gets the from email address for the deployment.
   *
   * @return String from address
   */
  public String getEmailFrom()
  {
    return _emailFrom;
  }

  /**
   * Sets the from email address for the deployment.
   *
   * @param emailFrom
   */
  public void setEmailFrom(String emailFrom)
  {
    _emailFrom = emailFrom;
  }

  /**
   * Gets the subject to use in the email message sent to recipients.
   *
   * @return the email subject.
   */
  public String getEmailSubject()
  {
    return _emailSubject;
  }

  /**
   * Sets the subject to use in the message sent to recipients.
   *
   * @param emailSubject set the subject used in the email message sent to recipients.
   */
  public void setEmailSubject(String emailSubject)
  {
    _emailSubject = emailSubject;
  }

  /**
   * Sets the count of recipients. The count will be processed and the total number of recipients will be set.
   *
   * @param recipientCount
   */
  public void setRecipientCount(int recipientCount)
  {
    _recipientCount = recipientCount;
  }

  /**
   * Returns the total number of recipients that will have access to the deployment.
   * The total number of recipients on the deployment supply membership list will be calculated and set for this instrument.
   *
   * @return integer
   */
  public int getRecipientCount()
  {
    return _recipientCount;
  }

  /**
   * Sets the count of responses. The count will be processed and the total number of responses will be set.
   *
   * @param responseCount
   */
  public void setResponseCount(int responseCount)
  {
    _responseCount = responseCount;
  }

  /**
   * Returns the total number of responses that were sent back.
   *
   * @return integer
   */
  public int getResponseCount()
  {
    return _responseCount;
  }

  /**
   * Sets the time that this record was last modified.
   *
   * @param dateModified
   */
  public void setModifiedDate(Calendar dateModified)
  {
    _modifiedDate = dateModified;
  }

  /**
   * Returns the time that this record was last modified.
   *
   * @return Calendar
   */
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  /**
   * Gets the Subject for the System Announcement.
   *
   * @return
   *    The Subject of the System Announcement, or the default title if none is set.
   */
  public String getSystemAnnouncementSubject()
  {
    // An empty stored subject is replaced by the bundle's default title. Storing an empty subject
    // therefore shows up through this getter as the default, not as the stored value.
    if (StringUtil.isEmpty(_systemAnnouncementSubject))
    {
      // The bundle is looked up on every call that needs the default, so the title follows the
      // current locale.
      final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");
      return bundle.getString("deployment.announce.title");
    }
    else
    {
      return _systemAnnouncementSubject;
    }
  }

  /**
   * Sets the Subject of the System Announcement.
   * @param systemAnnouncementSubject
   */
  public void setSystemAnnouncementSubject(String systemAnnouncementSubject)
  {
    _systemAnnouncementSubject = systemAnnouncementSubject;
  }

  /**
   * Gets the Subject for the Course Anncouncement.
   *
   * @return
   *    The message for the Subject of the Course Announcement.
   */
  public String getCourseAnnouncementSubject()
  {
    // This uses the same key as getSystemAnnouncementSubject, so with neither subject set both
    // announcements get the same default title.
    if (StringUtil.isEmpty(_courseAnnouncementSubject))
    {
      final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");
      return bundle.getString("deployment.announce.title");
    }
    else
    {
      return _courseAnnouncementSubject;
    }
  }


  /**
   * Sets the Subject of the Course Anncouncement.
   * @param courseAnnouncementSubject
   */
  public void setCourseAnnouncementSubject(String courseAnnouncementSubject)
  {
    _courseAnnouncementSubject = courseAnnouncementSubject;
  }

  /**
   * Returns the report containing any errors occurred during processing.
   *
   * @return
   *         report of deployment errors.
   */
  public DeploymentReport getErrors()
  {
    // This returns the live report rather than a copy, so changes made through it are seen by
    // every later caller.
    return _errors;
  }

  /**
   * Ensures all the constraints/validations for deployment are met
   *
   * @throws blackboard.data.ValidationException
   *
   */
  public void validate() throws ValidationException
  {
    // Problems are collected as warnings first so that one exception can carry all of them.
    ValidationException ve = new ValidationException();

    // The date check runs only when both scheduled dates are set. If either is null, this rule is
    // skipped and validation passes.
    if((null!=_scheduledStartDate)&&(null!=_scheduledEndDate))
    {
      //start date has to be before end date
      if(_scheduledEndDate.getTimeInMillis() <= _scheduledStartDate.getTimeInMillis())
      {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");
        ve.addWarning(new ValidationWarning(bundle.getString("deployment.scheduling.end.date.before.start.date")));
      }
    }

    //tell everyone about our problems ...
    if (ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }
  
}
