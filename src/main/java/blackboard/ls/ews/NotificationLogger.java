/*
 * Carries what is needed to log a sent notification: mailer, course id, rule, target users and
 * sender. Each is set and read through plain accessors, and nothing here validates or fills them,
 * so unset fields stay null.
 */
package blackboard.ls.ews;

import blackboard.data.user.User;
import blackboard.platform.email.BbMail;

import java.util.Set;

/**
 * Helper object for logging notifications.
 */
public class NotificationLogger
{
	private BbMail _mailer;
	private String _courseId;
	private NotificationRule _rule;
	/**
	 * The setter keeps the reference it is given, so later changes to that set show up here.
	 */
	private Set<User> _targetUsers;
	private User _sender;

	public String getCourseId()
	{
		return _courseId;
	}

	public void setCourseId(String id)
	{
		_courseId = id;
	}
	
	public BbMail getMailer()
	{
		return _mailer;
	}

	public void setMailer(BbMail _mailer)
	{
		this._mailer = _mailer;
	}

	public NotificationRule getRule()
	{
		return _rule;
	}

	public void setRule(NotificationRule _rule)
	{
		this._rule = _rule;
	}

	public User getSender()
	{
		return _sender;
	}

	public void setSender(User _sender)
	{
		this._sender = _sender;
	}

	public Set<User> getTargetUsers()
	{
		return _targetUsers;
	}

	public void setTargetUsers(Set<User> users)
	{
		_targetUsers = users;
	}
}
