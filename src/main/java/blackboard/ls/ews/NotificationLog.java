/*
 * Record of one sent notification: course, rule name and type, date, delivery type, sender, and
 * recipient names and emails, each held in a plain field. Two methods go beyond storage.
 * getNotificationDateLabel formats the date in the current locale. getNotificationRuleTypeLabel
 * looks up a localized rule-type name whose wording depends on the service level of the course in
 * the current context.
 */
package blackboard.ls.ews;

import blackboard.data.course.Course;
import blackboard.ls.ews.NotificationRule.RuleType;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Calendar;

public class NotificationLog
{
	/**
	 * Loaded once when the class initializes and shared by every instance; it is only used to
	 * resolve rule-type labels.
	 */
	private static BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("ews");

	/**
	 * Starts as Id.UNSET_ID rather than null until setId assigns a real id.
	 */
	protected Id id = Id.UNSET_ID;
	protected String courseId;
	protected String ruleName;
	protected Calendar notificationDate;
	protected NotificationType notificationType;
	protected RuleType notificationRuleType;
	protected String recipientUserName ;
	protected String recipientEmailList;
	protected String senderUserName;
	protected String recipientFirstName ;
	protected String recipientLastName ;

	public static final DataType DATA_TYPE = new DataType(NotificationLog.class);

	public Id getId()
	{
		return id;
	}
	
	public void setId(Id id)
	{
		this.id = id;
	}
	
	public String getCourseId()
	{
		return courseId;
	}
	
	public void setCourseId(String courseId)
	{
		this.courseId = courseId;
	}

	public Calendar getNotificationDate()
	{
		return notificationDate;
	}
	
	public String getNotificationDateLabel()
	{
		// Uses the locale current at call time, with a medium date and a short time; an unset
		// notificationDate throws a NullPointerException at getTime.
		return LocaleManagerFactory.getInstance().getLocale()
				.formatDateTime(getNotificationDate().getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.SHORT);
	}

	public void setNotificationDate(Calendar notificationDate)
	{
		this.notificationDate = notificationDate;
	}
	
	public NotificationType getNotificationType()
	{
		return notificationType;
	}
	
	public void setNotificationType(NotificationType notificationType)
	{
		this.notificationType = notificationType;
	}
	
	public String getRecipientEmailList()
	{
		return recipientEmailList;
	}
	
	public void setRecipientEmailList(String recipientEmailList)
	{
		this.recipientEmailList = recipientEmailList;
	}
	
	public String getRecipientUserName()
	{
		return recipientUserName;
	}

	public void setRecipientUserName(String recipientName)
	{
		this.recipientUserName = recipientName;
	}

	public String getRecipientFirstName()
	{
		return recipientFirstName;
	}

	public void setRecipientFirstName(String recipientName)
	{
		this.recipientFirstName = recipientName;
	}

	public String getRecipientLastName()
	{
		return recipientLastName;
	}

	public void setRecipientLastName(String recipientName)
	{
		this.recipientLastName = recipientName;
	}
	
	public String getRuleName()
	{
		return ruleName;
	}
	
	public void setRuleName(String ruleName)
	{
		this.ruleName = ruleName;
	}
	
	public RuleType getNotificationRuleType()
	{
		return notificationRuleType;
	}
	
	public String getNotificationRuleTypeLabel()
	{
		Context ctx = ContextManagerFactory.getInstance().getContext();
		// Requires the current context to carry a course, since the service level is read from it.
		Course.ServiceLevel serviceLevel = ctx.getCourse().getServiceLevelType();
		
		String _serviceKey = "course";
		if(serviceLevel == Course.ServiceLevel.COMMUNITY)
		  _serviceKey = "organization";
		// For a COMMUNITY course the key is built as ews.rule_type.NAME.organization, and for any
		// other service level as ews.rule_type.NAME.course, where NAME is the rule type's enum
		// name.
		String key = "ews.rule_type." + getNotificationRuleType().name() + "." + _serviceKey;	    
	    return bundle.getString(key);
	}
	
	public void setNotificationRuleType(RuleType notificationRuleType)
	{
		this.notificationRuleType = notificationRuleType;
	}
	
	public String getSenderUserName()
	{
		return senderUserName;
	}

	public void setSenderUserName(String senderUsername)
	{
		this.senderUserName = senderUsername;
	}

	/**
	 * The constant Email maps to the stored value EMAIL, so the persisted text differs in case
	 * from the constant name.
	 */
	@EnumValueMapping(values = {"EMAIL"})
	public static enum NotificationType
	{
		Email;
	}
}
