package blackboard.platform.email;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;
import blackboard.util.XSSUtil;

import com.sun.mail.smtp.SMTPAddressFailedException;
import com.sun.mail.smtp.SMTPMessage;
import com.sun.mail.smtp.SMTPSendFailedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Email message class that will send using a specified or configured SMTP host. The message body
 * may be plain text with smart URL detection, or HTML safe from XSS attacks, or it may be sent as
 * the specified text or HTML.
 */
public class BbMail
{
  public static final String DEFAULT_ENCODING = "UTF-8";

  // Text/headers encoding for Japanese.
  public static final String JAPANESE_ENCODING = "iso-2022-jp";

  private String _encoding = DEFAULT_ENCODING;
  private String _msgText = null;
  private InternetAddress _from = null;
  private String _subject = null;
  private List<BbMailAttachment> _attachments = null;
  private String _smtpHost = null;

  private RecipientManager _toRM;
  private RecipientManager _ccRM;
  private RecipientManager _bccRM;

  private BbResourceBundle _emailBundle = null;
  private BbResourceBundle _commonBundle = null;

  private boolean _isSent = false;
  private boolean _bccSender = true;

  private String _recipientAlias = null;
  private boolean _appendAliasToSubject = true;

  private PrintStream _debugOut = null;

  public static final int RESEND_ATTEMPTS = 3;

  public static final int SMTP_TOO_MANY_RECIPIENTS_RETURN_CODE = 452;
  public static final int SMTP_TOO_MANY_RECIPIENTS_RETURN_CODE_TEMP = 552;

  protected static final int DEFAULT_MAX_HEADER = 0x8000;
  protected static final int DEFAULT_MAX_RECIPIENTS_PER_MSG = 100;

  private static Log _log = LogServiceFactory.getInstance().getConfiguredLog("bbmail");

  static
  {
    // Fall back to the default log if no "bbmail" log is configured.
    if (null == _log)
    {
      _log = LogServiceFactory.getInstance().getDefaultLog();
    }
  }

  /**
   * Empty Constructor for BbMail object.
   */
  public BbMail()
  {
    _toRM = new RecipientManager();
    _ccRM = new RecipientManager();
    _bccRM = new RecipientManager();

    _emailBundle = BundleManagerFactory.getInstance().getBundle("email");
    _commonBundle = BundleManagerFactory.getInstance().getBundle("common");

    _encoding = AddressUtil.getCustomEncoding();
  }

  /**
   * Set encoding.
   * 
   * @param encoding
   */
  public void setEncoding(String encoding)
  {
    if (StringUtil.isEmpty(encoding))
    {
      return;
    }

    _encoding = encoding.trim();
  }

  /**
   * Get encoding.
   * 
   * @return encoding
   */
  public String getEncoding()
  {
    return _encoding;
  }

  /**
   * Set the from email address.
   * 
   * @param from
   */
  public void setFrom(String from)
  {
    if (StringUtil.isEmpty(from))
    {
      return;
    }

    try
    {
      _from = new InternetAddress(from.trim());
    }
    catch (AddressException e)
    {
      // ignore invalid address
    }
  }

  /**
   * Set the from email address.
   * 
   * @param from
   */
  public void setFrom(InternetAddress from)
  {
    _from = from;
  }

  /**
   * set the from information using a {@link User} object
   * 
   * @param fromUser
   */
  public void setFrom(User fromUser)
  {
    try
    {
      _from = AddressUtil.getValidAddressWithName(fromUser);
    }
    catch (AddressException e)
    {
      // ignore invalid address
    }
  }

  /**
   * Get the recipient alias
   * @return the recipient alias
   */
  public String getRecipientAlias()
  {
    return _recipientAlias;
  }

  /**
   * Set the recipient alias
   * @param recipientAlias
   */
  public void setRecipientAlias(String recipientAlias)
  {
    _recipientAlias = recipientAlias;
  }

  /**
   * Set the recipient email address list.
   * 
   * @param to
   */
  public void setTo(List<String> to)
  {
    _toRM.setEmails(to);
  }

  /**
   * Add {@link User} objects to the recipient list. These users will be validated when send is
   * called. If an email address is invalid for a {@link User} object the user will simply not be
   * retained.
   * 
   * @param users
   */
  public void addToUsers(List<User> users)
  {
    _toRM.addUsers(users);
  }

  /**
   * Set the recipient string. The string will be parsed by comma, space, and semi-colon and made
   * into a recipient list.
   * 
   * @param to
   */
  public void setTo(String to)
  {
    // setTo replaces the existing to list; the addresses parsed from the string are then added one
    // by one. A null string throws NullPointerException from StringTokenizer.
    _toRM.setEmail(null);
    StringTokenizer stTo = new StringTokenizer(to, ", ;");
    while (stTo.hasMoreTokens())
    {
      String token = stTo.nextToken().trim();
      if (!token.equals(""))
      {
        addTo(token);
      }
    }
  }

  /**
   * Set the carbon copy (cc) email address list.
   * 
   * @param cc
   */
  public void setCc(List<String> cc)
  {
    _ccRM.setEmails(cc);
  }

  /**
   * Add {@link User} objects to the cc list. These users will be validated when send is called. If
   * an email address is invalid for a {@link User} object the user will simply not be retained.
   * 
   * @param users
   */
  public void addCcUsers(List<User> users)
  {
    _ccRM.addUsers(users);
  }

  /**
   * Set the carbon copy (cc) string. The string will be parsed by comma, space, and semi-colon and
   * made into a cc list.
   * 
   * @param cc
   */
  public void setCc(String cc)
  {
    // setCc replaces the existing cc list, and a null string throws NullPointerException.
    _ccRM.setEmail(null);
    StringTokenizer stCc = new StringTokenizer(cc, ", ;");
    while (stCc.hasMoreTokens())
    {
      String token = stCc.nextToken().trim();
      if (!token.equals(""))
      {
        addCc(token);
      }
    }
  }

  /**
   * Set the blind carbon copy (bcc) email address list.
   * 
   * @param bcc
   */
  public void setBcc(List<String> bcc)
  {
    _bccRM.setEmails(bcc);
  }

  /**
   * Add {@link User} objects to the bcc list. These users will be validated when send is called. If
   * an email address is invalid for a {@link User} object the user will simply not be retained.
   * 
   * @param users
   */
  public void addBccUsers(List<User> users)
  {
    _bccRM.addUsers(users);
  }

  /**
   * Set the blind carbon copy (bcc) string. The string will be parsed by comma, space, and
   * semi-colon and made into a bcc list.
   * 
   * @param bcc
   */
  public void setBcc(String bcc)
  {
    // setBcc replaces the existing bcc list, and a null string throws NullPointerException.
    _bccRM.setEmail(null);
    StringTokenizer stBcc = new StringTokenizer(bcc, ", ;");
    while (stBcc.hasMoreTokens())
    {
      String token = stBcc.nextToken().trim();
      if (!token.equals(""))
      {
        addBcc(token);
      }
    }
  }

  /**
   * Add {@link User} objects to the bcc list excluding the sender. This has a side effect of
   * modifying the passed in list. These users will be validated when send is called. If an email
   * address is invalid for a {@link User} object the user will simply not be retained.
   * 
   * @param sender
   * @param users
   */
  public void addBccUsersExcludingSender(User sender, List<User> users)
  {
    // Removing an element from the list while the for-each loop is running over it can throw
    // ConcurrentModificationException. The catch below swallows that exception, and whatever
    // remains in the list is added as is.
    try
    {
      for (User u : users)
      {
        if (u.getUserName().equals(sender.getUserName()))
        {
          users.remove(u);
        }
      }
    }
    catch (Exception e)
    {
      //ignore errors due to bad users passed in
    }
    _bccRM.addUsers(users);
  }

  /**
   * Disable automatically bcc-ing the sender of this message.
   */
  public void doNotBccSender()
  {
    _bccSender = false;
  }

  /**
   * Set the email subject.
   * 
   * @param subject
   */
  public void setSubject(String subject)
  {
    // A null or blank subject is stored as "", so the message subject is never null.
    if (StringUtil.isEmpty(subject))
    {
      _subject = "";
      return;
    }

    // XSS filtering is applied to the subject after it is trimmed.
    _subject = XSSUtil.filter(subject.trim(), true);
  }

  /**
   * Set the email body.
   * 
   * @param body
   */
  public void setBody(String body)
  {
    // Filter any XSS code if it is found in the body text
    _msgText = XSSUtil.filter(body, true);
  }

  /**
   * Set the email body with the body argument as a "trusted" element.
   * 
   * @param body
   */
  public void setBodyTrusted(String body)
  {
    // The body is stored without any XSS filtering.
    _msgText = body;
  }

  /**
   * Add a single "To" recipient address.
   * 
   * @param to
   */
  public void addTo(String to)
  {
    _toRM.addEmail(to);
  }

  /**
   * Add a single "Cc" recipient address.
   * 
   * @param cc
   */
  public void addCc(String cc)
  {
    _ccRM.addEmail(cc);
  }

  /**
   * Add a single "Bcc" recipient address.
   * 
   * @param bcc
   */
  public void addBcc(String bcc)
  {
    _bccRM.addEmail(bcc);
  }

  /**
   * Add a single attachment.
   * 
   * @param attachmentPath
   */
  public void addAttachment(String attachmentPath)
  {
    addAttachment(attachmentPath, null);
  }

  /**
   * Add a single attachment with the specified filename.
   * 
   * @param attachmentPath
   * @param attachmentName
   */
  public void addAttachment(String attachmentPath, String attachmentName)
  {
    // An empty path is ignored. A path that does not exist is skipped later, when the MIME message
    // is built.
    if (StringUtil.isEmpty(attachmentPath))
      return;

    if (_attachments == null)
      _attachments = new ArrayList<BbMailAttachment>();

    if (StringUtil.isEmpty(attachmentName))
      _attachments.add(new BbMailAttachment(attachmentPath.trim()));
    else
      _attachments.add(new BbMailAttachment(attachmentPath.trim(), attachmentName.trim()));
  }

  /**
   * Set smtp host name, optional: to override Blackboard configured SMTP host.
   * 
   * @param smtpHost
   */
  protected void setSmtpHost(String smtpHost)
  {
    _smtpHost = smtpHost;
  }

  /**
   * Send message.
   * 
   * @throws UnsupportedEncodingException
   * @throws MessagingException
   * @throws ValidationException
   */
  public void send() throws UnsupportedEncodingException,
      MessagingException, ValidationException
  {
    InternetAddress from = null;
    try
    {
      // A null _from throws NullPointerException here, and it is caught below, so a missing sender
      // and an invalid sender produce the same ValidationException.
      _from.validate();

      from = _from;
    }
    catch (Exception e)
    {
      throw new ValidationException(_emailBundle.getString("error.email.reset.email.address"));
    }

    // email
    MimeMessage msg = createMimeMessage();

    msg.setFrom(from);
    
    if ((! StringUtil.isEmpty(getRecipientAlias())) && _appendAliasToSubject)
    {
      msg.setSubject(_commonBundle.getString("common.pair.colon", getRecipientAlias(), _subject), _encoding);
    }
    else
    {
     msg.setSubject(_subject, _encoding);
    }
    
    msg.setSentDate(new Date());

    buildMessageBody(msg);

    // Recipients are validated after the body is built. An empty body therefore does not prevent
    // this check.
    validate();

    // send()
    Exception e = null;
    try
    {
      attemptSend(msg, RESEND_ATTEMPTS);
    }
    catch (MessagingException me)
    {
      e = me;
      throw me;
    }
    finally
    {
      // Sending has been attempted, so flag isSent property as true.
      _isSent = true;

      // log statistics
      log(msg, e);

      if (null != _debugOut)
      {
        _debugOut.close();
        _debugOut = null;
      }
    }
  }

  /**
   * Log statistics and exception (if any).
   * 
   * @param msg
   *            The message that was sent
   * @param e
   *            Any exception that was thrown while sending the email.
   */
  private void log(MimeMessage msg, Exception e)
  {
    // compile sent address list
    String successful = getUsersEmailString(getSentUsers())
        + getEmailString(getSentEmailsAddresses());
    String failed = getUsersEmailString(getFailedUsers())
        + getEmailString(getFailedEmailAddressess());

    // build log messages
    String successMsg = "email.log.success";
    String failureMsg = "email.log.fail";

    // stats - successful
    if (StringUtil.notEmpty(successful))
    {
      String statusMsg = successMsg;

      if (null != e)
      {
        statusMsg = failureMsg;
      }
      String logmsg = _emailBundle.getString(statusMsg, getLogArgs(successful, msg));
      _log.logDebug(logmsg);
    }

    // stats - failed
    if (StringUtil.notEmpty(failed))
    {
      String logmsg = _emailBundle.getString(failureMsg, getLogArgs(failed, msg));
      _log.logDebug(logmsg);
    }

    // handles exceptions
    if (null != e)
    {
      _log.logError(_emailBundle.getString("email.exception"), e);
    }
  } // end of log

  /**
   * Retrieve an array of user related strings used to fill out a debug log message. This should be
   * called after the message has been sent.
   * 
   * @param emails
   * @param msg
   * @return
   */
  private String[] getLogArgs(String emails, MimeMessage msg)
  {
    // from
    String from = "";
    try
    {
      InternetAddress[] f = (InternetAddress[]) msg.getFrom();
      for (int i = 0; i < f.length; i++)
      {
        String ad = f[i].getAddress();
        if (StringUtil.notEmpty(ad))
        {
          from += ad + "; ";
        }
      }
    }
    catch (Exception e)
    {
      from = _emailBundle.getString("email.email_unavailable");
    }

    // timestamp
    Date timestamp = null;
    try
    {
      timestamp = msg.getSentDate();
    }
    catch (Exception e)
    {
      timestamp = new Date();
    }

    // subject
    String subject = null;
    try
    {
      subject = msg.getSubject();
    }
    catch (Exception e)
    {
      subject = _emailBundle.getString("email.subject_unavailable");
    }

    // compile log args
    String locDate = LocaleManagerFactory.getInstance().getLocale().formatDate(timestamp);
    String msgId = "";
    try
    {
      msgId = msg.getMessageID();
    }
    catch (javax.mail.MessagingException e1)
    {
      msgId = _emailBundle.getString("email.log.msgId_unknown");
    }

    String[] args = { msgId, locDate, from, subject, emails };

    return args;

  } // end of getLogArgs

  /**
   * Get an email address and name for each User in the specified list. The result string is
   * formatted like this:
   * 
   * <pre>
   * 
   *          &lt;email address&gt; &lt;user name&gt;; &lt;email address&gt; &lt;user name&gt;; &lt;email address&gt; &lt;user name&gt;;
   * </pre>
   * 
   * @param users
   * @return String
   */
  private String getUsersEmailString(List<User> users)
  {
    String str = "";
    Iterator<User> itr = users.iterator();
    while (itr.hasNext())
    {
      User user = itr.next();
      String email = user.getEmailAddress();
      if (StringUtil.notEmpty(email))
      {
        str += email;
      }
      String name = LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.SHORT);
      if (StringUtil.notEmpty(name))
      {
        str += " " + name;
      }
      str += "; ";
    }
    return str;
  }

  /**
   * Get the email address from a list of addresses.
   * 
   * @param emails
   * @return
   */
  private String getEmailString(List<String> emails)
  {
    String str = "";
    Iterator<String> itr = emails.iterator();
    while (itr.hasNext())
    {
      String email = itr.next();
      if (StringUtil.notEmpty(email))
        str += email + "; ";
    }
    return str;
  }

  /**
   * Returns the <code>User</code> objects, who have been successfully send emails.
   * 
   * @return
   */
  public List<User> getSentUsers()
  {
    List<User> users = new ArrayList<User>();
    if (_isSent)
    {
      users.addAll(_toRM.getValidUsers());
      users.addAll(_ccRM.getValidUsers());
      users.addAll(_bccRM.getValidUsers());
    }
    return users;
  }

  /**
   * Returns the email address, which have been successfully send emails.
   * 
   * @return
   */
  public List<String> getSentEmailsAddresses()
  {
    List<String> emails = new ArrayList<String>();
    if (_isSent)
    {
      emails.addAll(_toRM.getValidManualEmails());
      emails.addAll(_ccRM.getValidManualEmails());
      emails.addAll(_bccRM.getValidManualEmails());
    }
    return emails;
  }

  /**
   * Returns the <code>User</code> objects, who have been unsuccessfully attempted to send emails.
   * Email address can be invalid or rejected at SMTP.
   * 
   * @return
   */
  public List<User> getFailedUsers()
  {
    // The failed lists from the to manager are extended in place with the cc and bcc failures.
    // Whether this changes the manager's own list depends on what getFailedUsers returns.
    List<User> users = _toRM.getFailedUsers();
    users.addAll(_ccRM.getFailedUsers());
    users.addAll(_bccRM.getFailedUsers());
    return users;
  }

  public List<String> getFailedEmailAddressess()
  {
    List<String> emails = _toRM.getFailedEmails();
    emails.addAll(_ccRM.getFailedEmails());
    emails.addAll(_bccRM.getFailedEmails());
    return emails;
  }

  private void attemptSend(MimeMessage msg, int retries) throws MessagingException
  {
    List<InternetAddress> to = _toRM.getValidAddresses();
    List<InternetAddress> cc = _ccRM.getValidAddresses();
    List<InternetAddress> bcc = _bccRM.getValidAddresses();

    // The sender is added here, after validate() has run, so a message whose only address is the
    // sender still fails validation. It is also counted in the header and recipient batching.
    if (_bccSender)
    {
      // Add the configured "From" address to the bcc list.
      bcc.add(_from);
    }

    int maxLength = getMaxHeaderLength();

    List<ArrayList<InternetAddress>> maxHeaderBatchedTo = getHeaderBatchedInternetAddresses(to,
        maxLength);
    List<ArrayList<InternetAddress>> maxHeaderBatchedCc = getHeaderBatchedInternetAddresses(cc,
        maxLength);
    List<ArrayList<InternetAddress>> maxHeaderBatchedBcc = getHeaderBatchedInternetAddresses(bcc,
        maxLength);
    // Both batching schemes are computed, and the one that yields more batches is used for all
    // three recipient types. Each type is padded out to numBatches by getBatchedAddress, which
    // returns null past the end of a type's list.
    int numBatchesBasedOnHeaderLength = Math.max(Math.max(maxHeaderBatchedTo.size(),
        maxHeaderBatchedCc.size()), maxHeaderBatchedBcc.size());

    int maxRecipients = getMaxRecipientsPerMsg();
    List<ArrayList<InternetAddress>> maxRecipientBatchedTo = new ArrayList<ArrayList<InternetAddress>>();
    List<ArrayList<InternetAddress>> maxRecipientBatchedCc = new ArrayList<ArrayList<InternetAddress>>();
    List<ArrayList<InternetAddress>> maxRecipientBatchedBcc = new ArrayList<ArrayList<InternetAddress>>();

    setRecipientListsBasedOnMaxRecipients(to, cc, bcc, maxRecipientBatchedTo, maxRecipientBatchedCc,
        maxRecipientBatchedBcc, maxRecipients);
    int numBatchesBasedOnRecipients = Math.max(Math.max(maxRecipientBatchedTo.size(),
        maxRecipientBatchedCc.size()), maxRecipientBatchedBcc.size());

    int numBatches = numBatchesBasedOnHeaderLength > numBatchesBasedOnRecipients ? numBatchesBasedOnHeaderLength
        : numBatchesBasedOnRecipients;

    // When both counts are equal, the header-length batches are chosen.
    List<ArrayList<InternetAddress>> batchedTo = numBatches == numBatchesBasedOnHeaderLength ? maxHeaderBatchedTo : maxRecipientBatchedTo;
    List<ArrayList<InternetAddress>> batchedCc = numBatches == numBatchesBasedOnHeaderLength ? maxHeaderBatchedCc : maxRecipientBatchedCc;
    List<ArrayList<InternetAddress>> batchedBcc = numBatches == numBatchesBasedOnHeaderLength ? maxHeaderBatchedBcc : maxRecipientBatchedBcc;

    MessagingException exceptions = null;
    
    for (int i = 0; i < numBatches; i++)
    {
      try
      {
        InternetAddress[] ia = getBatchedAddress(batchedTo, i);
        // Every batch needs a TO header. A batch with no to addresses, such as an all-bcc send,
        // gets the alias group, the bitbucket address or the from address from getDefaultRecipient
        // instead.
        if (ia == null || ia.length == 0)
        {
          ia = getDefaultRecipient(getRecipientAlias(), _from);
        }
        msg.setRecipients(Message.RecipientType.TO, ia);
        msg.setRecipients(Message.RecipientType.CC, getBatchedAddress(batchedCc, i));
        msg.setRecipients(Message.RecipientType.BCC, getBatchedAddress(batchedBcc, i));
  
        attemptSendInner(msg, retries);
      }
      catch (MessagingException ex)
      {
        if (null == exceptions)
        {
          exceptions = ex;
        }
        else
        {
          exceptions.setNextException(ex);
        }
      }
    }

    if (null != exceptions)
    {
      throw exceptions;
    }
  }

  private InternetAddress[] getBatchedAddress(List<ArrayList<InternetAddress>> batchedAddresses,
      int i)
  {
    InternetAddress[] addresses = null;

    if (batchedAddresses.size() > i)
    {
      addresses = new InternetAddress[batchedAddresses.get(i).size()];
      List<InternetAddress> tmp = batchedAddresses.get(i);
      addresses = tmp.toArray(addresses);
    }
    return addresses;
  }

  private void attemptSendInner(MimeMessage msg, int retries) throws MessagingException
  {
    // retries starts at RESEND_ATTEMPTS when called from send() and counts down by one on each
    // retry, so this condition holds for every call.
    if (retries < (RESEND_ATTEMPTS + 1))
    {
      try
      {
        Transport.send(msg);
      }
      catch (SendFailedException sfe)
      {
        Exception moreException = sfe.getNextException();

        Address[] validunsent = sfe.getValidUnsentAddresses();
        Address[] invalid = sfe.getInvalidAddresses();
        // Rejected addresses are marked in all three managers, because the managers do not record
        // which list an address came from.
        if (invalid != null)
        {
          for (int i = 0; i < invalid.length; i++)
          {
            Address ia = invalid[i];

            _toRM.markInternetAddressFailed((InternetAddress) ia);
            _ccRM.markInternetAddressFailed((InternetAddress) ia);
            _bccRM.markInternetAddressFailed((InternetAddress) ia);
          }
        }
        // An SMTP address or send failure is rethrown as it is once the rejected addresses are
        // marked, and the retry bookkeeping below is skipped.
        if ((moreException != null)
            && ((moreException.getClass() == SMTPAddressFailedException.class) || (moreException.getClass() == SMTPSendFailedException.class)))
        {
          throw (MessagingException) moreException;
        }
        if (validunsent != null && validunsent.length > 0)
        {
          List<InternetAddress> to = new ArrayList<InternetAddress>();
          List<InternetAddress> cc = new ArrayList<InternetAddress>();
          List<InternetAddress> bcc = new ArrayList<InternetAddress>();
          for (int i = 0; i < validunsent.length; i++)
          {
            InternetAddress temp = (InternetAddress) validunsent[i];
            if (_toRM.getValidAddresses().contains(temp))
            {
              to.add(temp);
            }
            else if (_ccRM.getValidAddresses().contains(temp))
            {
              cc.add(temp);
            }
            else if (_bccRM.getValidAddresses().contains(validunsent[i]))
            {
              bcc.add(temp);
            }
          }

          // The valid unsent addresses are retried while retries remain; once they run out, they
          // are marked failed in the else branch.
          if (retries > 0)
          {
            setRecipients(msg, to, Message.RecipientType.TO);
            setRecipients(msg, cc, Message.RecipientType.CC);
            setRecipients(msg, bcc, Message.RecipientType.BCC);

            attemptSendInner(msg, retries - 1);
          }
          else
          {
            for (int i = 0; i < validunsent.length; i++)
            {
              Address ia = validunsent[i];

              _toRM.markInternetAddressFailed((InternetAddress) ia);
              _ccRM.markInternetAddressFailed((InternetAddress) ia);
              _bccRM.markInternetAddressFailed((InternetAddress) ia);
            }
          }
        }
      }
    }
  }

  /**
   * Create the email session and MimeMessage.
   * 
   * @return {@link SMTPMessage}
   * 
   * @throws ValidationException
   */
  private SMTPMessage createMimeMessage() throws ValidationException
  {
    validateSMTPHost();

    // Start: set some smtp server session properties.
    Properties props = new Properties();

    // Session properties are built per message, so a host set with setSmtpHost or found in
    // configuration applies only to this send.
    // A host given as host:port names its port; otherwise the transport's default port 25 is used.
    boolean withPort = _smtpHost.matches("[^:]+:\\d+");
    props.put("mail.smtp.host", withPort ? _smtpHost.substring(0, _smtpHost.indexOf(':')) : _smtpHost);
    if (withPort)
      props.put("mail.smtp.port", _smtpHost.substring(_smtpHost.indexOf(':') + 1));
    props.put("mail.transport.protocol", "smtp");
    props.put("mail.user", _from);
    props.put("mail.from", _from);

    /*
     * A timeout of 0 will block indefinitely.
     */
    props.put("mail.smtp.timeout", 30 * 1000);
    props.put("mail.smtp.connectiontimeout", 30 * 1000);
    // End: set some smtp server session properties.

    Session session = Session.getInstance(props, null);

    // see if mail debugging is turned on in the conf file.
    String strDebug = ConfigurationServiceFactory.getInstance().getBbProperties().getProperty(
        "bbconfig.email.debug");
    if (StringUtil.notEmpty(strDebug) && strDebug.equalsIgnoreCase("true"))
    {
      session.setDebug(true);
      try
      {
        _debugOut = getDebugOut();
        session.setDebugOut(_debugOut);
      }
      catch (Exception e)
      {
      } // ignore
    }

    SMTPMessage msg = new SMTPMessage(session);

    // Send-partial lets the transport deliver to the accepted recipients even when some are
    // rejected. The rejected ones then come back through SendFailedException.
    msg.setSendPartial(true);

    return msg;
  }

  private void buildMessageBody(MimeMessage msg) throws MessagingException,
      UnsupportedEncodingException
  {
    // handles html and plain text
    Multipart alternativePart = new MimeMultipart("alternative");
    addMessageTextToMime(alternativePart);

    // With attachments, the message is multipart/mixed: the first part wraps the text/html
    // alternative, and the attachment parts follow it.
    if (null != _attachments && !_attachments.isEmpty())
    {
      // mixed
      Multipart mixedPart = new MimeMultipart("mixed");

      // wrap alternative parts
      MimeBodyPart wrap = new MimeBodyPart();
      wrap.setContent(alternativePart);
      mixedPart.addBodyPart(wrap);

      // add attachments
      addAttachmentsToMime(mixedPart);
      msg.setContent(mixedPart);
    }
    else
    {
      msg.setContent(alternativePart);
    }
  }

  /**
   * Add message text to the passed in {@link Multipart} object. Take the "plain" text as well as
   * the HTML into account. Once this is completed, the object can be added to the MimeMessage.
   * 
   * @param mp
   * @throws MessagingException
   */
  private void addMessageTextToMime(Multipart mp) throws MessagingException
  {
    // text/plain
    MimeBodyPart plaintextPart = new MimeBodyPart();
    plaintextPart.setText(_msgText, _encoding);
    mp.addBodyPart(plaintextPart);

    // text/html
    MimeBodyPart htmlPart = new MimeBodyPart();
    // The HTML part is produced from the same text as the plain part, run through
    // TextFormat.format with mode 2.
    htmlPart.setContent(TextFormat.format(_msgText, 2), "text/html; charset=" + _encoding);
    mp.addBodyPart(htmlPart);
  }

  /**
   * Add all of the attachments for this BbMail object to the enclosing mixedPart.
   * 
   * @param mp
   * @throws UnsupportedEncodingException
   * @throws MessagingException
   */
  private void addAttachmentsToMime(Multipart mp) throws UnsupportedEncodingException,
      MessagingException
  {
    if (_attachments != null && !_attachments.isEmpty())
    {
      Iterator<BbMailAttachment> itr = _attachments.iterator();
      while (itr.hasNext())
      {
        BbMailAttachment bbAtt = itr.next();

        File file = new File(bbAtt.getFilePath());
        // A missing file is skipped silently, and the mail is still sent without it.
        if (!file.exists())
          continue;

        MimeBodyPart att = new MimeBodyPart();
        FileDataSource fds = new FileDataSource(file);
        att.setDataHandler(new DataHandler(fds));
        // The file name is XSS-filtered and then Q-encoded in the message charset, so names that
        // are not ASCII survive in the header.
        att.setFileName(MimeUtility.encodeText(XSSUtil.filter(bbAtt.getFileName(), true), _encoding, "Q"));

        mp.addBodyPart(att);
      }
    }
  }

  /**
   * Validates the SMTP host name specified and gets the host name from configuration service if it
   * was not specified at the override level.
   * 
   * @throws ValidationException
   */
  private void validateSMTPHost() throws ValidationException
  {
    if (StringUtil.isEmpty(_smtpHost))
    {
      // from hosted configuration
      _smtpHost = ConfigurationServiceFactory.getInstance().getBbProperties().getProperty(
          "bbconfig.smtpserver.hostname");
    }

    if (StringUtil.isEmpty(_smtpHost))
    {
      throw new ValidationException(_emailBundle.getString("error.email.smtp"));
    }
  }

  /**
   * Validate that there is at least one recipient.
   * 
   * @throws ValidationException
   */
  private void validate() throws ValidationException
  {
    // At least one recipient is required
    boolean isToRecipient = _toRM.getValidAddresses().size() > 0;
    boolean isCcRecipient = _ccRM.getValidAddresses().size() > 0;
    boolean isBccRecipient = _bccRM.getValidAddresses().size() > 0;

    boolean isRecipient = isToRecipient || isCcRecipient || isBccRecipient;

    // If no recipient is set then throw exception
    if (!isRecipient)
    {
      throw new ValidationException(_emailBundle.getString("error.email.valid_recipient"));
    }
  }

  RecipientManager getToRM()
  {
    return _toRM;
  }

  private void setRecipients(MimeMessage msg, List<InternetAddress> addresses,
      Message.RecipientType type) throws MessagingException
  {
    if (msg != null && addresses != null)
    {
      InternetAddress[] ta = new InternetAddress[addresses.size()];
      ta = addresses.toArray(ta);

      msg.setRecipients(type, ta);
    }
  }

  /**
   * Splits to, cc and bcc into batches that share one cap of maxRecipients - 1 addresses per
   * batch, filling to first, then cc, then bcc. One slot is held back, which leaves room for the
   * sender that attemptSend appends to bcc before batching. With the default of 100 the cap is 99,
   * so 150 to and 60 bcc give ceil(210 / 99) = 3 batches.
   */
  private void setRecipientListsBasedOnMaxRecipients(List<InternetAddress> to,
      List<InternetAddress> cc, List<InternetAddress> bcc,
      List<ArrayList<InternetAddress>> batchedTo, List<ArrayList<InternetAddress>> batchedCc,
      List<ArrayList<InternetAddress>> batchedBcc, int maxRecipients)
  {
    // Marked as a double so that a division operation can later be performed.
    double adjustedMaxRecipients = maxRecipients - 1;

    // The double divisor makes this a true division, so any remainder rounds up to an extra batch.
    // For example 100 recipients / 99 = 1.01, which becomes 2 batches.
    int numBatches = (int) Math.ceil((to.size() + cc.size() + bcc.size()) / adjustedMaxRecipients);

    int toCount, ccCount, bccCount;
    int toMarker = 0;
    int ccMarker = 0;
    int bccMarker = 0;

    for (int i = 0; i < numBatches; i++)
    {
      toCount = ccCount = bccCount = 0;

      ArrayList<InternetAddress> currentList = new ArrayList<InternetAddress>();
      batchedTo.add(currentList);

      // Add numRecipients to the batchedTo list
      if (null != to && to.size() > 0)
      {
        while (toCount < adjustedMaxRecipients && toMarker <= to.size() - 1)
        {
          toCount++;
          batchedTo.get(i).add(to.get(toMarker));
          toMarker++;
        }
      }

      // Add numRecipients to the batchedCc list
      currentList = new ArrayList<InternetAddress>();
      batchedCc.add(currentList);

      // ccCount starts from toCount, so cc only fills the space that to left in this batch. It
      // keeps the to count when cc is empty, so the bcc test below still counts the to addresses.
      ccCount = toCount;
      if (null != cc && cc.size() > 0 && ccCount < adjustedMaxRecipients)
      {
        while (ccCount < adjustedMaxRecipients && ccMarker <= cc.size() - 1)
        {
          ccCount++;
          batchedCc.get(i).add(cc.get(ccMarker));
          ccMarker++;
        }
      }

      // Add numRecipients to the batchedBcc list
      currentList = new ArrayList<InternetAddress>();
      batchedBcc.add(currentList);

      // bccCount starts from ccCount, so bcc only takes the remaining slots in this batch.
      if (null != bcc && bcc.size() > 0 && ccCount < adjustedMaxRecipients)
      {
        bccCount = ccCount;

        while (bccCount < adjustedMaxRecipients && bccMarker <= bcc.size() - 1)
        {
          bccCount++;
          batchedBcc.get(i).add(bcc.get(bccMarker));
          bccMarker++;
        }
      }

    }
  }

  /**
   * Splits the passed in list of addresses into multiple batches that conforms to the max length
   * specified. This is to break up the recipient list so they don't all show up in the message
   * header.
   * 
   * @param addresses
   * @param max
   */
  protected static List<ArrayList<InternetAddress>> getHeaderBatchedInternetAddresses(
      List<InternetAddress> addresses, int max)
  {
    List<ArrayList<InternetAddress>> batched = null;

    if (addresses != null)
    {
      batched = new ArrayList<ArrayList<InternetAddress>>();

      StringBuffer tmp = new StringBuffer();
      String delimiter = ", \r\n\t";

      Iterator<InternetAddress> itr = addresses.iterator();
      ArrayList<InternetAddress> currentList = new ArrayList<InternetAddress>();
      batched.add(currentList);

      while (itr.hasNext())
      {
        InternetAddress address = itr.next();
        currentList.add(address);

        // next address followed by the separator
        String next = address.getAddress() + delimiter;
        int length = next.length() + tmp.length();

        // A new batch is opened only when another address follows, so the last batch is never left
        // empty. The address that crossed the limit stays in the earlier batch, which means a
        // batch can run past max by one address.
        if ((length >= max) && itr.hasNext())
        {
          tmp = new StringBuffer();
          currentList = new ArrayList<InternetAddress>();
          batched.add(currentList);
        }

        // The text of the address that triggers the split is added to the fresh buffer, so the
        // next batch's length starts from it.
        tmp.append(next);
      }
    }

    return batched;
  }

  /**
   * Splits the passed in list of addresses into multiple batches so that no batch holds more than
   * the given number of recipients.
   * 
   * @param addresses
   * @param max
   */
  protected static List<ArrayList<InternetAddress>> getRecipientBatchedInternetAddresses(
      List<InternetAddress> addresses, int max)
  {
    List<ArrayList<InternetAddress>> batched = null;

    if (null != addresses)
    {
      int i = 0;

      batched = new ArrayList<ArrayList<InternetAddress>>();
      ArrayList<InternetAddress> currentList = new ArrayList<InternetAddress>();
      batched.add(currentList);

      for (InternetAddress addy : addresses)
      {
        if (++i > max)
        {
          // Resetting i to 0 and then adding an address means the next batch holds max + 1 items
          // before it splits. With max 2, five addresses split into batches of 2 and 3.
          i = 0;
          currentList = new ArrayList<InternetAddress>();
          batched.add(currentList);
        }

        currentList.add(addy);
      }
    }
    return batched;
  }

  /**
   * @param groupName
   * @param fromEmail
   * @return An undisclosed group named after groupName (if given) plus the bitbucket_address (if
   *         configured). If both the bitbucket_address & the group name are empty, it returns
   *         the from address.
   */
  protected static InternetAddress[] getDefaultRecipient(String groupName, InternetAddress fromEmail)
      throws AddressException
  {
    String address = ConfigurationServiceFactory.getInstance().getBbProperty(
        "bbconfig.email.bitbucket_address");

    List<InternetAddress> list = new ArrayList<InternetAddress>();
    
    if (StringUtil.notEmpty(groupName))
    {
      // The group syntax "name":; yields an empty named group, so only the alias shows in the TO
      // header and no individual addresses are exposed.
      list.add(AddressUtil.getValidAddress("\"" + groupName + "\":;"));
    }

    // A configured bitbucket address is always added. The from address is used only when both the
    // alias and the bitbucket address are empty.
    if (StringUtil.notEmpty(address))
    {
      list.add(AddressUtil.getValidAddress(address));
    }
    else if (list.isEmpty())
    {
      // fall back to from address
      fromEmail.validate();
      list.add(fromEmail);
    }

    InternetAddress[] array = new InternetAddress[list.size()];
    array = list.toArray(array);

    return array;
  }

  /**
   * Get the maximum length of the addresses in an email header before they are split into
   * separate batches. The default length will be used if none was found in the config or if an
   * invalid value was specified.
   * 
   * @return int
   */
  protected static int getMaxHeaderLength()
  {
    int length = DEFAULT_MAX_HEADER;

    String max = ConfigurationServiceFactory.getInstance().getBbProperties().getProperty(
        "bbconfig.smtpserver.maxheaderlength");

    if (null != max)
    {
      try
      {
        // Any numeric value is accepted, including 0 or a negative number. The batching code will
        // then start a new batch for every address after the first.
        length = Integer.valueOf(max);
      }
      catch (Exception e)
      {
      } // ignore
    }

    return length;
  }

  /**
   * Returns the max recipients per message based on the configured
   * smtpserver.max.recipients.per.message setting or the default value. Values lower than the
   * default value are raised to the default value.
   * 
   * @return the max number of recipients per message
   */
  protected static int getMaxRecipientsPerMsg()
  {
    int maxRecipients = DEFAULT_MAX_RECIPIENTS_PER_MSG;

    String userSetMaxRecipients = ConfigurationServiceFactory.getInstance().getBbProperties()
        .getProperty("bbconfig.smtpserver.max.recipients.per.message");

    if (null != userSetMaxRecipients)
    {
      try
      {
        maxRecipients = Integer.valueOf(userSetMaxRecipients);

        // The configured value can only raise the limit. Anything below 100 is clamped to 100, and
        // text that does not parse leaves the limit at 100.
        if (maxRecipients < DEFAULT_MAX_RECIPIENTS_PER_MSG)
        {
          maxRecipients = DEFAULT_MAX_RECIPIENTS_PER_MSG;
        }
      }
      catch (Exception e)
      {
      }
    }

    return maxRecipients;
  }

  private PrintStream getDebugOut() throws FileSystemException, IOException
  {
    FileSystemService fs = FileSystemServiceFactory.getInstance();
    File logDir = fs.getLogsDirectory();

    File logFile = new File(logDir, "debugEmail.txt");
    FileUtil.createNewFile(logFile, true);

    // The debug file is created through FileUtil.createNewFile and then opened with a fresh
    // FileOutputStream, so each debug-enabled send starts the file over.
    PrintStream ps = new PrintStream(new FileOutputStream(logFile));
    return ps;
  }

  /**
   * Sets whether to append the alias to the email subject. Append is default to true
   * @param aliasToSubject
   */
  public void setAppendAliasToSubject(boolean aliasToSubject)
  {
    _appendAliasToSubject = aliasToSubject;
  }
  
  /**
   * BbMailAttachment used to hold attachment properties such as filename and file path.
   */
  private class BbMailAttachment
  {
    private String _fileName;
    private String _filePath;

    /**
     * Constructor for BbMailAttachment object.
     * 
     * @param filePath
     */
    BbMailAttachment(String filePath)
    {
      _filePath = filePath;
      // With no name given, the name defaults to the last path element of the file.
      _fileName = new File(filePath).getName();
    }

    /**
     * Constructor for BbMailAttachment object.
     * 
     * @param filePath
     * @param fileName
     */
    BbMailAttachment(String filePath, String fileName)
    {
      _filePath = filePath;
      _fileName = fileName;
    }

    /**
     * Gets the attachment file's path.
     * 
     * @return String
     */
    String getFilePath()
    {
      return _filePath;
    }

    /**
     * Gets the attachment file's name.
     * 
     * @return String
     */
    String getFileName()
    {
      return _fileName;
    }
  }
}
