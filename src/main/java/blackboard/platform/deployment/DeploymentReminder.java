package blackboard.platform.deployment;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.deployment.service.impl.DeploymentException;
import blackboard.platform.deployment.service.internal.DeploymentDbLoader;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.constraints.NotNull;
import blackboard.platform.validation.constraints.Range;
import blackboard.util.TextFormat;

import java.util.Calendar;

/**
 * Reminders that are sent out before the instrument deployment opens and closes.
 */
@Table("deployment_reminder")
public class DeploymentReminder extends AbstractIdentifiable implements Identifiable, DeployableReminder
{
  /**
   * Specifies the units of time to measure something (The time to send, the time to repeat, etc).
   */
  @EnumValueMapping(values = {"H", "D", "W", "M"} )
  public enum TimeUnits
  {
    // The EnumValueMapping codes follow this order: Hour is H, Day is D, Week is W, Month is M.
    // Reordering the constants would change the stored meaning of existing rows.
    Hour,
    Day,
    Week,
    Month
  }
  ;

  /**
   * Specifies the point at which time is measured from (The time to send).
   */
  @EnumValueMapping(values = {"S", "E", "A"} )
  public enum TimeBase
  {
    // The EnumValueMapping codes follow this order: AfterDeploymentStart is S, BeforeDeploymentEnd
    // is E, AbsoluteTime is A. Keep the constants and the codes in step.
    AfterDeploymentStart,
    BeforeDeploymentEnd,
    AbsoluteTime
  }
  ;

  /**
   * This Datatype for the DeploymentReminder entity
   */
  public static final DataType DATA_TYPE = new DataType(DeploymentReminder.class);

  @Column(value = "deployment_pk1", def = "deploymentId")
  @RefersTo(Deployment.class)
  private Id _deploymentId;

  /**
   * This is a count of sendTimeUnits measured from sendTimeBase. The Range constraint on its
   * getter rejects negative values, so the direction comes from the base, not from the sign.
   */
  @Column(value = "send_time_relative", def = "sendTimeRelative")
  private int _sendTimeRelative;

  /**
   * A date and time kept separately from the relative amount. Its name pairs it with the
   * AbsoluteTime base.
   */
  @Column(value = "send_time_absolute", def = "sendTimeAbsolute")
  private Calendar _sendTimeAbsolute;

  /**
   * This defaults to Hour, so a reminder built without setting units satisfies the NotNull check
   * on getSendTimeUnits.
   */
  @Column(value = "send_time_units", def = "sendTimeUnits")
  private TimeUnits _sendTimeUnits = TimeUnits.Hour;

  /**
   * This defaults to AfterDeploymentStart, so getSendTimeBase is non-null until
   * setSendTimeBase(null) is called.
   */
  @Column(value = "send_time_base", def = "sendTimeBase")
  private TimeBase _sendTimeBase = TimeBase.AfterDeploymentStart;

  @Column(value = "repeat_enabled", def = "repeatEnabled")
  private boolean _repeatEnabled;

  /**
   * An Integer, unlike sendTimeRelative, so it can be null. Its getter has no NotNull or Range
   * constraint.
   */
  @Column(value = "repeat_interval", def = "repeatInterval")
  private Integer _repeatInterval;

  /**
   * The unit defaults to Hour even when repeating is disabled.
   */
  @Column(value = "repeat_interval_units", def = "repeatIntervalUnits")
  private TimeUnits _repeatIntervalUnits = TimeUnits.Hour;

  @Column(value = "message", def = "message", multiByte = true)
  private String _message;

  @Column(value = "subject", def = "subject", multiByte = true)
  private String _subject;

  @Column(value = "instrument_link_msg", def = "instLinkMessage", multiByte = true)
  private String _instLinkMesg;

  @Column(value = "last_sent", def = "lastSent")
  private Calendar _lastSent;

  /**
   * Returns the id of the Deployment assocated with this reminder.
   *
   * @return Id of the associated Deployment
   */
  @NotNull(bundle = "data_validation", message = "required")
  public Id getDeploymentId()
  {
    return _deploymentId;
  }

  /**
   * Sets the id of the Deployment assocated with this reminder.
   *
   * @param deploymentId
   */
  public void setDeploymentId(Id deploymentId)
  {
    _deploymentId = deploymentId;
  }

  /**
   * Returns the length of time used when sending relative to a Base.
   *
   * @return length of time to be used when calculating the time a reminder is sent.
   */
  @Range(min = 0.0, bundle = "data_validation", message = "range")
  public int getSendTimeRelative()
  {
    return _sendTimeRelative;
  }

  /**
   * @param sendTime Sets the length of time used when sending relative to a Base.
   */
  public void setSendTimeRelative(int sendTime)
  {
    _sendTimeRelative = sendTime;
  }

  /**
   * Returns the absolute date and time to send reminders.
   *
   * @return date and time to be used when generating the reminder.
   */
  public Calendar getSendTimeAbsolute()
  {
    return _sendTimeAbsolute;
  }

  /**
   * @param sendTimeAbsolute Sets the absolute date and time to send reminders.
   */
  public void setSendTimeAbsolute(Calendar sendTimeAbsolute)
  {
    _sendTimeAbsolute = sendTimeAbsolute;
  }

  /**
   * Returns the time unit used when sending relative to a Base.
   *
   * @return time units of measurement to be used when calculating the time a reminder is sent.
   */
  @NotNull(bundle = "data_validation", message = "required")
  public TimeUnits getSendTimeUnits()
  {
    return _sendTimeUnits;
  }

  /**
   * @param sendTimeUnits Sets the time units of measurement used when sending relative to a Base.
   */
  public void setSendTimeUnits(TimeUnits sendTimeUnits)
  {
    _sendTimeUnits = sendTimeUnits;
  }

  /**
   * Returns the Base used when measuring the time that a reminder is sent.
   *
   * @return TimeBase specifying the point at which to measure from.
   */
  @NotNull(bundle = "data_validation", message = "required")
  public TimeBase getSendTimeBase()
  {
    return _sendTimeBase;
  }

  /**
   * @param sendTimeBase Sets the TimeBase used when measuring the time that a reminder is sent.
   */
  public void setSendTimeBase(TimeBase sendTimeBase)
  {
    _sendTimeBase = sendTimeBase;
  }

  /**
   * Returns true if the reminder should be repeated.
   *
   * @return true if the reminder should be repeated.
   */
  public boolean isRepeatEnabled()
  {
    return _repeatEnabled;
  }

  /**
   * @param repeatEnabled Sets whether or not the reminder should be repeated.
   */
  public void setRepeatEnabled(boolean repeatEnabled)
  {
    _repeatEnabled = repeatEnabled;
  }

  /**
   * Returns the interval specified to be used between each reminder to be sent out.
   *
   * @return measurement of an interval specified by the associated TimeUnits.
   */
  public Integer getRepeatInterval()
  {
    return _repeatInterval;
  }

  /**
   * @param repeatInterval Sets the interval used when reminders are to be repeated.
   */
  public void setRepeatInterval(Integer repeatInterval)
  {
    _repeatInterval = repeatInterval;
  }

  /**
   * Returns the units used to measure the interval for repeating the reminder.
   *
   * @return TimeUnits to be used to measure the interval for repeating the reminder.
   */
  public TimeUnits getRepeatIntervalUnits()
  {
    return _repeatIntervalUnits;
  }

  /**
   * @param repeatIntervalUnits Sets the units used to measure the interval for repeating the reminder.
   */
  public void setRepeatIntervalUnits(TimeUnits repeatIntervalUnits)
  {
    _repeatIntervalUnits = repeatIntervalUnits;
  }

  /**
   * Returns the message to be sent as a reminder.
   *
   * @return message to be sent as a reminder.
   */
  @NotNull(bundle = "data_validation", message = "required")
  public String getMessage()
  {
    return _message;
  }

  /**
   * @param message Sets the message to be sent.
   */
  public void setMessage(String message)
  {
    _message = message;
  }

  /**
   * Returns the subject that is used in the message.
   *
   * @return subject that is used in the message.
   */
  @Override
  @NotNull(bundle = "data_validation", message = "required")
  @Length(max = 255, bundle = "data_validation", message = "maxlength")
  public String getSubject()
  {
    return _subject;
  }

  /**
   * @param subject The subject to use in the message.
   */
  public void setSubject(String subject)
  {
    _subject = subject;
  }

  /**
   * Returns URL for linking back to the instrument.
   *
   * @return URL for linking back to the instrument.
   */
  @Override
  @Length(max = 255, bundle = "data_validation", message = "maxlength")
  public String getInstLinkMessage()
  {
    return _instLinkMesg;
  }

  /**
   * @param instLinkMesg The URL to link back to the instrument.
   */
  public void setInstLinkMessage(String instLinkMesg)
  {
    _instLinkMesg = instLinkMesg;
  }

  /**
   * Returns date and time of last sent reminder.
   *
   * @return date and time of last sent reminder.
   */
  public Calendar getLastSent()
  {
    return _lastSent;
  }

  /**
   * @param lastSent Sets thd date and time of the last reminder sent.
   */
  public void setLastSent(Calendar lastSent)
  {
    _lastSent = lastSent;
  }

  /**
   * Returns the from adress for the message.
   */
  @Override
  public String getFromAddress()
  {
    // Loads the owning deployment from the database on every call. A load failure surfaces as
    // DeploymentException rather than a checked exception.
    return getDeployment().getEmailFrom();
  }

  /**
   * @return the message formatted for the specific reminder type.
   */
  @Override
  public String getFormattedMessage()
  {
    // Formats the stored message on each call; _message itself is left unchanged.
    return TextFormat.format(_message, 2);
  }

  /**
   * Returns true if the reminder should notify contacts associated with the deployment.
   *
   * @return true if the reminder should notify contacts associated with the deployment.
   */
  @Override
  public boolean isNotifyDeploymentContacts()
  {
    // Always true, so every reminder of this type notifies the deployment's contacts.
    return true;
  }

  /**
   * Retrieves the assocated Deployment from the persistence layer.
   *
   * @return the associated Deployment from the persistence layer.
   *
   * @throws DeploymentException if an error is encountered retrieving the Deployment.
   */
  private Deployment getDeployment()
  {
    try
    {
      return DeploymentDbLoader.Default.getInstance().loadById(_deploymentId);
    }
    catch(PersistenceException pe)
    {
      // PersistenceException is wrapped because this method declares no checked exceptions. That
      // lets the interface methods that call it keep their signatures.
      throw new DeploymentException(pe);
    }
  }
}
