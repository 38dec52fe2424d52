/*
 * Holds the settings for one notification email: sender, user recipients, external addresses,
 * subject, body text, attachments, a course id, a receipt flag, a list for collected exceptions
 * and the mail object to send with. The class only stores and returns these values and sends
 * nothing itself. Lists are kept by reference, so later changes by the caller show through the
 * getters.
 */
package blackboard.ls.ews;

import blackboard.data.user.User;
import blackboard.platform.email.BbMail;

import java.io.File;
import java.util.List;

public class NotificationMessenger {

	private User _sender;
	private List<User> _recipients;
	private List<String> _externals;
	private String _subject;
	private String _messageText;
	private List<File> _attachments;
	/**
	 * Read and written only through getCourseId and setCourseId; no member uses this name.
	 */
	private String _prepend;
	private boolean _sendReceipt;
	private List<Exception> _exceptionList;
	private BbMail _mailer;

	/**
	 * Only the sender is set here; every other field stays null, or false for the receipt flag,
	 * until its setter is called.
	 */
	public NotificationMessenger(User sender) {
		setSender(sender);
	}

	public List<File> getAttachments() {
		return _attachments;
	}

	public void setAttachments(List<File> _attachments) {
		this._attachments = _attachments;
	}

	public List<String> getExternals() {
		return _externals;
	}

	public void setExternals(List<String> _externals) {
		this._externals = _externals;
	}

	public String getMessageText() {
		return _messageText;
	}

	public void setMessageText(String text) {
		this._messageText = text;
	}

	public String getCourseId() {
		return _prepend;
	}

	public void setCourseId(String _prepend) {
		this._prepend = _prepend;
	}

	public List<User> getRecipients() {
		return _recipients;
	}

	public void setRecipients(List<User> _recipients) {
		this._recipients = _recipients;
	}

	public User getSender() {
		return _sender;
	}

	public void setSender(User _sender) {
		this._sender = _sender;
	}

	public boolean isSendReceipt() {
		return _sendReceipt;
	}

	public void setSendReceipt(boolean receipt) {
		this._sendReceipt = receipt;
	}

	public String getSubject() {
		return _subject;
	}

	public void setSubject(String _subject) {
		this._subject = _subject;
	}

	public List<Exception> getExceptionList() {
		return _exceptionList;
	}

	public void setExceptionList(List<Exception> list) {
		_exceptionList = list;
	}

	public BbMail getMailer() {
		return _mailer;
	}

	public void setMailer(BbMail _mailer) {
		this._mailer = _mailer;
	}

}
