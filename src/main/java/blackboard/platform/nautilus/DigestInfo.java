/*
 * Carries the subject, message, recipient and course id of a digest as a plain mutable value
 * object. The constructor sets all four fields, and each field has its own getter and setter; no
 * value is checked, so any of them may be null.
 */
package blackboard.platform.nautilus;

import blackboard.persist.Id;

/**
 * Stores information for digests.
 */
public class DigestInfo
{
	private String _subject;
	private String _message;
	private String _to;
	private Id _courseId;

	public DigestInfo(String subject, String message, String to, Id courseId)
	{
		_subject = subject;
		_message = message;
		_to = to;
		_courseId = courseId;
	}

	public String getTo()
    {
	    return _to;
	}

	public String getSubject()
    {
	    return _subject;
    }

	public String getMessage()
    {
	    return _message;
    }

	public void setTo(String to)
	{
		_to = to;
	}

	public void setSubject(String subject)
    {
	    _subject = subject;
    }

	public void setMessage(String message)
    {
	    _message = message;
    }

	public Id getCourseId()
	{
		return _courseId;
	}

	public void setCourseId(Id courseId)
	{
		_courseId = courseId;
	}

}
