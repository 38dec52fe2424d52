/*
 * Collects the outcome of one deployment run as mutable counters, name and address lists, and
 * status flags, which startDeployment returns as its summary. Counters start at zero and move by
 * one per call, lists start empty and are handed out and replaced by reference, and flags start
 * false. No field is derived from another, so totals and outcome counts agree only if callers keep
 * them in step.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.platform.deployment.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * For internal use only. Clients need not call these methods
 */
public class DeploymentReport
{

  /**
   * No total here is computed from its success and failure parts; each counter holds only what
   * callers added.
   */
  private int _totalAnnouncementsCount;
  private int _successfulAnnouncementsCount;
  private int _failedAnnouncementsCount;
  /**
   * Counts emails sent, apart from the notification counters; it has no setter, so it moves only
   * through its increment and decrement methods.
   */
  private int _successfulEmailCount;
  private boolean _isSuccessfulSystemAnnouncement;
  private boolean _isEmailNotificationAborted;
  private boolean _isResponseGenerationError;
  /**
   * Set by the caller, not computed from the counts or other flags.
   */
  private boolean _isSuccessfulDeployment;

  /**
   * These lists start empty but can be swapped by setters, so they may end up shared with the
   * caller.
   */
  private List<String> _successfulCourseOrgNames;
  private List<String> _failedCourseOrgNames;

  // Notifications attributes
  private int _totalNotificationsCount;
  private int _successfulNotificationsCount;
  private int _failedNotificationsCount;
  private List<Response> _failedNotificationResponses;
  private List<String> _failedRecipients;
  private List<String> _failedEmailAddresses;
  private List<String> _invalidEmailAddresses;

  private boolean _listSelected;
  private int _totalRecipients;

  /**
   * Starts every counter at zero, every flag at false and every list empty, so the list getters
   * return null only after a setter is passed null.
   */
  public DeploymentReport()
  {
    _totalAnnouncementsCount = 0;
    _successfulAnnouncementsCount = 0;
    _failedAnnouncementsCount = 0;
    _successfulEmailCount = 0;
    _isSuccessfulSystemAnnouncement = false;
    _isEmailNotificationAborted = false;
    _isResponseGenerationError = false;
    _isSuccessfulDeployment = false;

    _successfulCourseOrgNames = new ArrayList<String>();
    _failedCourseOrgNames = new ArrayList<String>();

    _totalNotificationsCount = 0;
    _successfulNotificationsCount = 0;
    _failedNotificationsCount = 0;
    _failedNotificationResponses = new ArrayList<Response>();
    _failedRecipients = new ArrayList<String>();
    _failedEmailAddresses = new ArrayList<String>();
    _invalidEmailAddresses = new ArrayList<String>();

    _listSelected = false;
    _totalRecipients = 0;
  }

  public boolean getIsSuccessfulDeployment()
  {
    return _isSuccessfulDeployment;
  }

  public void setIsSuccessfulDeployment(boolean isSuccessfulDeployment)
  {
    _isSuccessfulDeployment = isSuccessfulDeployment;
  }

  public int getFailedAnnouncementsCount()
  {
    return _failedAnnouncementsCount;
  }

  public void incrementFailedAnnouncementsCount()
  {
    _failedAnnouncementsCount++;
  }

  public List<String> getFailedEmailAddresses()
  {
    // Like the other list getters, returns the live list, not a copy; adding to it records into
    // this report directly.
    return _failedEmailAddresses;
  }

  public void setFailedEmailAddresses(List<String> failedEmailAddresses)
  {
    // Replaces the list reference, so later changes by the caller show up in the report and the
    // reverse; null is stored as is.
    _failedEmailAddresses = failedEmailAddresses;
  }

  public List<Response> getFailedNotificationResponses()
  {
    return _failedNotificationResponses;
  }

  public void setFailedNotificationResponses(List<Response> failedNotificationResponses)
  {
    _failedNotificationResponses = failedNotificationResponses;
  }

  public int getFailedNotificationsCount()
  {
    return _failedNotificationsCount;
  }

  public void incrementFailedNotificationsCount()
  {
    _failedNotificationsCount++;
  }

  public List<String> getFailedRecipients()
  {
    return _failedRecipients;
  }

  public void setFailedRecipients(List<String> failedRecipients)
  {
    _failedRecipients = failedRecipients;
  }

  public int getSuccessfulAnnouncementsCount()
  {
    return _successfulAnnouncementsCount;
  }

  public void incrementSuccessfulAnnouncementsCount()
  {
    _successfulAnnouncementsCount++;
  }

  public int getSuccessfulNotificationsCount()
  {
    return _successfulNotificationsCount;
  }

  public void incrementSuccessfulNotificationsCount()
  {
    _successfulNotificationsCount++;
  }

  /**
   * No floor at zero: a decrement before any increment leaves the count at -1.
   */
  public void decrementSuccessfulNotificationsCount()
  {
    _successfulNotificationsCount--;
  }

  public void incrementSuccessfulEmailCount()
  {
    _successfulEmailCount++;
  }

  public void decrementSuccessfulEmailCount()
  {
    // As with notifications, this count is not kept from going below zero.
    _successfulEmailCount--;
  }  

  public int getTotalAnnouncementsCount()
  {
    return _totalAnnouncementsCount;
  }

  public void incrementTotalAnnouncementsCount()
  {
    _totalAnnouncementsCount++;
  }

  public int getTotalNotificationsCount()
  {
    return _totalNotificationsCount;
  }

  /**
   * Number of notifications sent through email to the recipients for the deployment
   * 
   * @return count of notifications sent through email
   */
  public int getSuccessfulEmailCount()
  {
    return _successfulEmailCount;
  }
  public void incrementTotalNotificationsCount()
  {
    _totalNotificationsCount++;
  }

  public List<String> getFailedCourseOrgNames()
  {
    return _failedCourseOrgNames;
  }

  public void setFailedCourseOrgNames(List<String> failedCourseOrgNames)
  {
    _failedCourseOrgNames = failedCourseOrgNames;
  }

  public List<String> getSuccessfulCourseOrgNames()
  {
    return _successfulCourseOrgNames;
  }

  public void setSuccessfulCourseOrgNames(List<String> successfulCourseOrgNames)
  {
    this._successfulCourseOrgNames = successfulCourseOrgNames;
  }

  /**
   * Writes the same flag as setSuccessfulSystemAnnouncement; the two setters are interchangeable.
   */
  public void setIsSuccessfulSystemAnnouncement(boolean isSuccess)
  {
    this._isSuccessfulSystemAnnouncement = isSuccess;
  }

  public List<String> getInvalidEmailAddresses()
  {
    return _invalidEmailAddresses;
  }

  public void setInvalidEmailAddresses(List<String> invalidEmailAddresses)
  {
    _invalidEmailAddresses = invalidEmailAddresses;
  }

  public boolean getIsEmailNotificationAborted()
  {
    return _isEmailNotificationAborted;
  }

  public void setIsEmailNotificationAborted(boolean isEmailNotificationAborted)
  {
    _isEmailNotificationAborted = isEmailNotificationAborted;
  }

  public boolean getIsSuccessfulSystemAnnouncement()
  {
    return _isSuccessfulSystemAnnouncement;
  }

  public void setSuccessfulSystemAnnouncement(boolean isSuccessfulSystemAnnouncement)
  {
    _isSuccessfulSystemAnnouncement = isSuccessfulSystemAnnouncement;
  }

  public boolean getIsResponseGenerationError()
  {
    return _isResponseGenerationError;
  }

  public void setIsResponseGenerationError(boolean isResponseGenerationError)
  {
    _isResponseGenerationError = isResponseGenerationError;
  }

  public boolean isListSelected()
  {
    return _listSelected;
  }

  /**
   * Plain recorded values; the report does not check _totalRecipients against any list or counter.
   */
  public void setListSelected(boolean listSelected)
  {
    this._listSelected = listSelected;
  }

  public int getTotalRecipients()
  {
    return _totalRecipients;
  }

  public void setTotalRecipients(int totalRecipients)
  {
    this._totalRecipients = totalRecipients;
  }
}
