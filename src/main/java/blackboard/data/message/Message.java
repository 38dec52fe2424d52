/*
 * Represents one message stored as files in a folder's directory: an <id>.header properties file
 * holding sender, recipients, subject, date, read flag, parent id, format and attachment keys,
 * plus an optional <id>.body file with the text. Messages are either loaded from those files, with
 * sender, recipients and body resolved lazily on first get, or built by createMessage or by the
 * reply, reply-all and forward factories, which load an existing message and rewrite its sender,
 * recipients, subject and body. send stamps a new date and id, then writes a separate copy into
 * each recipient's inbox and the sender's sent folder through sendToUser and save. Setters keep
 * the string and User-list forms of sender and recipients paired.
 */
package blackboard.data.message;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.FileUtil;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;
import blackboard.util.XSSUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Message extends BbObject
{
	public final static DataType DATA_TYPE = new DataType(Message.class);
	/**
	 * Passed to MessagingUtil.getUsersString as the limit when building the cached recipient-name
	 * string.
	 */
	private static final int MAX_RECIPIENT_LIST_LENGTH = 100;

  private MessageBox _box;
  private MessageFolder _folder;
  private Date _dateCreated;
  /**
   * Base file name of the header and body files; null for a new message until setDateCreated
   * assigns a UUID.
   */
  private String _id;
  /**
   * Id of the message this one answers; written to the header as an empty string when null.
   */
  private String _parentId = null;
	private boolean _hasBeenRead;
	private String _subject;
  private String _attachmentId;
	private String _attachmentName;
	/**
	 * Sender user name as stored in the header; _from is resolved from it lazily by getFrom.
	 */
	private String _strFrom;
	/**
	 * The three recipient strings are the serialised form written to the header; _to, _cc and _bcc
	 * are parsed from them on first get.
	 */
	private String _strTo;
	private String _strCc;
	private String _strBcc;
	/**
	 * Body format from the header, used by getBody to pick the FormattedText type when reading the
	 * body file.
	 */
	private String _strFormat;
	private User _from;
	/**
	 * Cached display string of the To recipients, filled on first call to getRecipientNames.
	 */
	private String _strRecipientNames;
	private List<User> _to;
	private List<User> _cc;
	private List<User> _bcc;
	private FormattedText _body;
	private MessageAttachment _attachment;
	
	
  
  public String getRecipientNames()
  {
  	// Computed once per instance; later calls return the cached value even if the To list changes
  	// afterwards.
  	if(null == _strRecipientNames)
  	{
      try
      {
      	// Only the To list contributes; Cc and Bcc names are not included.
      	_strRecipientNames = MessagingUtil.getUsersString(this.getToList(), MAX_RECIPIENT_LIST_LENGTH);
      }
      catch(MessageLoadingException e)
      {
      	// A failed lookup is cached too, so every later call returns "..." without retrying.
      	_strRecipientNames = "...";
      }
  	}
  	
  	return _strRecipientNames;
  }

	/**
	 * Private so instances come only from createMessage, the load methods, the reply and forward
	 * factories, or sendToUser.
	 */
	private Message(MessageBox box)
	{
		_box = box;
	}
	
	public static Message createMessage(MessageBox box)
	{
		// The new message has no id or date yet; both are assigned when send calls setDateCreated.
		Message message = new Message(box);
		message.setFrom(box.getOwner());
		// A message being composed belongs to the owner's sent folder, which is the folder its own
		// files would use.
		message._folder = box.getSentFolder();
		
		return message;
	}

  /**
   * Load all the messages from the MessageFolder.  Each Message is stored as
   * a .header file and an optional .body file; messages that fail to load are skipped.
   * @param folder
   * @return map of message id to Message
   */
  static Map<String,Message> loadMessages(MessageFolder folder)
  {
    // Keyed by id, the header file name without its extension; an empty map is returned for a null
    // folder.
    Map<String,Message> messages = new HashMap<String,Message>();

    if (folder != null)
    {
      File messageDir = folder.getDirectory();
      File[] files = messageDir.listFiles();

      for (int i=0; i<files.length; i++)
      {
        // Only header files start a message; a body file without a header is never picked up.
        if (".header".equals(FileUtil.getFileExtension(files[i])))
        {
          try
          {         	
            String id = files[i].getName();
            // For "abc.header" the id becomes "abc"; the text before the first ".header" is taken.
            id = id.substring(0, id.indexOf(".header"));
            Message message = loadMessage(folder, id, files[i]);
            messages.put(id, message);
          }
          catch (Exception e) { }
        }
      }
    }
    return messages;
  }

  
	/**
   * Load the message information for the given id in the message folder.
   * @param folder - The MessageFolder the Message should be in
   * @param id - The id (file name, e.g. the id string, not including the .header part)
   */
  static Message loadMessage(MessageFolder folder, String id)
  throws MessageLoadingException
  {
    // Locate the header file for this id
    File messageDir = folder.getDirectory();
    // The header file name is the id plus ".header", matching what saveHead writes.
    File headerFile = new File(messageDir, id+".header");

    return loadMessage(folder, id, headerFile);
  }
  
  
  
  /**
   * Load the message information for the given id in the message folder.
   * @param folder - The MessageFolder the Message should be in
   * @param id - The id (file name, e.g. the id string, not including the .header part)
   */
  static Message loadMessage(MessageFolder folder, String id, File headerFile)
  throws MessageLoadingException
  {
    try
    {
//      Load the header data from the file
      Properties header = FileUtil.loadPropertiesFromFile(headerFile);
      
      //-- Build the Message object
      Message message = new Message(folder.getMessageBox());
      message._id = id;
      message._folder = folder;
      // Missing keys load as empty strings, except Read, parentId, format and Date, which load as
      // null when absent.
      message._strFrom = header.getProperty("From","");
      
      message._attachmentName = header.getProperty("AttachmentName","");
      message._attachmentId = header.getProperty("AttachmentId","");

      message._strTo = header.getProperty("To","");
      message._strCc = header.getProperty("Cc","");
      message._strBcc = header.getProperty("Bcc","");

      message._subject = header.getProperty("Subject","");
      // Boolean.valueOf of null or of any text other than "true" (case ignored) gives false, so a
      // missing Read key means unread.
      message._hasBeenRead = Boolean.valueOf(header.getProperty("Read"));
      message._parentId = header.getProperty("parentId");
      message._strFormat = header.getProperty("format");

      String propDate = header.getProperty("Date");
      // The stored value is written by headerProperties as epoch milliseconds; MessagingUtil also
      // accepts a date string here.
      message._dateCreated = MessagingUtil.getDateFromStringOrLongString(propDate);
      
      // Sender, recipient lists, body and attachment are left unresolved and are loaded on first
      // access from the strings and files.
      message._strRecipientNames = null;
      
      
      
      return message;
    }
    catch (Exception e)
    {
    	BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
      // Every failure, including a missing or unreadable header, surfaces as one
      // MessageLoadingException with a localised message and the cause attached.
      throw new MessageLoadingException(bundle.getString("message.error.message.load"), e);
    }
  }
  
  /**
   * Shared first step of reply, reply-all and forward: loads the original and rewrites its body
   * into a quoted form while keeping the original's id and folder until send assigns a new id.
   */
  private static Message loadExisting(MessageFolder folder, String id)
  throws MessageLoadingException
  {
    try
    {
    	BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
      Message reply = Message.loadMessage(folder, id);
      
      // getBody reads the original's body file here, so a message with no body file quotes an
      // empty text.
      String orig = reply.getBody().getText();
      
      FormattedText.Type type = reply.getBody().getType();
      
      String lineBreak = PlatformUtil.EOL();
      
      if(FormattedText.Type.HTML == type)
      {
      	// HTML bodies need an explicit <br> so the quoted header lines break when rendered; plain
      	// text uses only the platform line end.
      	lineBreak = "<br>" + lineBreak;
      }
      
      // New body is the localised original-message label, then the sent-on label and the
      // original's formatted date, each followed by the break, then the original text.
      String newBody = bundle.getString("message.orriginal.message") + lineBreak
                    + bundle.getString("message.sent.on") + reply.getFormattedDateCreatedString() + lineBreak;
                    
      if(StringUtil.notEmpty(orig))
      {
      	newBody += orig;
      }
      
      // setBody runs the combined text through XSSUtil.filter while keeping the original type.
      reply.setBody(new FormattedText(newBody, type));
      // Records the original as parent; send later replaces _id but copies _parentId into every
      // delivered copy.
      reply._parentId = reply.getMessageId();

      return reply;
    }
    catch (Exception e)
    {
      throw new MessageLoadingException("Could not load message.", e);
    }
  }
  
  public static Message createReply(MessageFolder folder, String id)
  throws MessageLoadingException
  {
    try
    {    	
      Message reply = Message.loadExisting(folder,id);

      // Read before setFrom replaces it, so the original sender becomes the only To recipient.
      User origSender = reply.getFrom();
      User newSender = folder.getMessageBox().getOwner();

      reply.setFrom(newSender);

      List<User> toList = new ArrayList<User>();
      toList.add(origSender);
      reply.setToList(toList);
      // Cc and Bcc are cleared so only the original sender is addressed.
      reply.setCcList(null);
      reply.setBccList(null);
      reply.setSubject(Message.getReplySubject(reply.getSubject()));

      return reply;
    }
    catch (Exception e)
    {
      throw new MessageLoadingException("Could not load reply message.", e);
    }
  }

  public static Message createReplyAll(MessageFolder folder, String id)
  throws MessageLoadingException
  {
    try
    {
      Message reply = Message.loadExisting(folder, id);

      // This is the reply's own cached To list, so the additions and removals below change the
      // reply's recipients in place; headerProperties later serialises from this list.
      List<User> toList = reply.getToList();
      User origSender = reply.getFrom();
      
      if (origSender != null)
      {
        // The original sender joins the original To recipients; the reply's new sender, the box
        // owner, is not removed if already listed.
        toList.add(origSender);
      }
      
      User newSender = folder.getMessageBox().getOwner();
      
      reply.setFrom(newSender);

      
      //****** Remove duplicate users
      
      Map<Id, List<User>> dups = new HashMap<Id, List<User>>();
      Id currentId = null;
      
      // Groups users by Id so users loaded as separate objects with the same Id are recognised as
      // one person.
      for (User currentUser : toList)
      {
        currentId = currentUser.getId();

        if (dups.containsKey(currentId))
        {
          dups.get(currentId).add(currentUser);
        }
        else
        {
          List<User> sameIdUsers = new ArrayList<User>();
          sameIdUsers.add(currentUser);
          dups.put(currentId, sameIdUsers);
        }
      }

      for(List<User> dupesList : dups.values())
      {
        if (null != dupesList && !dupesList.isEmpty() && dupesList.size() > 1)
        {
          // All copies are removed and the first is appended, so deduplicated users move to the
          // end: [A, B, A'] with A and A' sharing an Id becomes [B, A].
          toList.removeAll(dupesList);
          toList.add(dupesList.get(0));
        }
      }
      
      // Cc from the original is kept for reply-all; only Bcc is cleared.
      reply.setBccList(null);
      
      // Each reply prepends one more localised prefix, so replying to a reply stacks prefixes.
      reply.setSubject(Message.getReplySubject(reply.getSubject()));

      return reply;
    }
    catch (Exception e)
    {
      throw new MessageLoadingException("Could not load reply all message.", e);
    }
  }
  
  public static Message createForward(MessageFolder folder, String id)
  throws MessageLoadingException
  {
    try
    {
      Message fwd = Message.loadExisting(folder, id);
      List<User> toList = new ArrayList<User>();
      toList.add(fwd.getFrom());

      User newSender = folder.getMessageBox().getOwner();
      fwd.setFrom(newSender);

      // A forward starts with no recipients at all; the caller must add them before send.
      fwd.setToList(null);
      fwd.setCcList(null);
      fwd.setBccList(null);

      fwd.setSubject(Message.getForwardSubject(fwd.getSubject()));

      return fwd;
    }
    catch (Exception e)
    {
      throw new MessageLoadingException("Could not load forwarded message.", e);
    }
  }

  public Date getDateCreated() 
  {
		return _dateCreated;
	}

	/**
	 * Setting the date also assigns a fresh UUID id, so every send and every delivered copy gets
	 * its own file names.
	 */
	private void setDateCreated(Date aDate) 
	{
		_dateCreated = aDate;
		_id = UuidFactory.createUuid();
	}
	
	public String getSubject() {
		return _subject;
	}
	
	public void setSubject(String subject) {
		// Subjects are filtered on every set, including subjects copied from loaded messages into
		// replies and delivered copies.
		_subject = XSSUtil.filter(subject, true);
	}

	public FormattedText getBody()
	throws MessageLoadingException
	{
		// The null check makes the body file read at most once while _body stays non-null;
		// setBody(null) causes the next call to read the file again.
		if (_body == null)
		{
			_body = new FormattedText();

			try 
			{
//			 If there is a body file, then load its contents into _body
				String contents = "";
				// Path is built from the current folder and id, so the message must have both
				// before the body is read.
				File bodyFile = new File(getFolder().getDirectory(), getMessageId()+".body");

				if (bodyFile != null && bodyFile.exists())
				{
					contents = FileUtil.readStringFromFile(bodyFile);
				}
				// A missing or empty body file leaves an empty FormattedText, which is cached like
				// any other body.
				if (StringUtil.notEmpty(contents))
				{
					FormattedText.Type ftType = FormattedText.Type.DEFAULT;
					if(StringUtil.notEmpty(_strFormat))
					{
						// Without a stored format the DEFAULT type is used; a stored value is
						// converted back with fromExternalString, the inverse of what
						// headerProperties writes.
						ftType = FormattedText.Type.fromExternalString(_strFormat);
					}
					_body = new FormattedText(contents, ftType);
				}
			}
			catch (Exception e)
			{
				throw new MessageLoadingException("Could not load message body.", e);
			}
		}
		return _body;
	}
	
	public void setBody(FormattedText body)
	{
		if(null != body)
		{
			// We do cleanup on text, but we keep type.
			body = new FormattedText(XSSUtil.filter(body.getText(), true), body.getType());
		}
    _body = body;
	}
	
  public MessageBox getBox() 
  {
		return _box;
	}
	
	public MessageFolder getFolder() 
	{
		return _folder;
	}

	public void setFolder(MessageFolder folder) 
	{
		_folder = folder;
	}

	public User getFrom()
	{
		try
		{
			if (_from == null)
			{
				// Resolved by user name on first call and cached after success.
				_from = UserDbLoader.Default.getInstance().loadByUserName(_strFrom);
			}
			return _from;
		}
		catch (Exception knfe)
		{
					BundleManager bundleMgr = BundleManagerFactory.getInstance();
					BbResourceBundle bundle = bundleMgr.getBundle("messaging");

					User unknownUser = new User();
					unknownUser.setFamilyName(bundle.getString("message.error.user.unknown"));
					return unknownUser;

		}
	}
	private void setFrom(User from)
	{
		_from = from;
		// Requires a non-null user, since its user name is read to keep _strFrom in step with
		// _from.
		_strFrom = from.getUserName();
	}
	
	public List<User> getToList()
	throws MessageLoadingException
	{
    try
    {
      // Parsed once from _strTo; an empty string yields an empty list, which is cached.
      if (_to == null)
      {
        _to = new ArrayList<User>();
        if(StringUtil.notEmpty(_strTo))
        {
          _to = MessagingUtil.getUserListFromString(_strTo);
        }
      }
      return _to;
    }
    catch (Exception e)
    {
      throw new MessageLoadingException("Could not load To list.", e);
    }
	}
	
	public void setToList(List<User> users)
	{
		_to = users;
		// Keeps _strTo in step so headerProperties and later loads see the same recipients.
		_strTo = MessagingUtil.getUserNamesString(users);
	}

	public List<User> getCcList()
	throws MessageLoadingException
	{
    try
    {
      if (_cc == null)
      {
        _cc = new ArrayList<User>();
        if(StringUtil.notEmpty(_strCc))
        {
          _cc = MessagingUtil.getUserListFromString(_strCc);
        }
      }
      return _cc;
    }
    catch (Exception e)
    {
      throw new MessageLoadingException("Could not load Cc list.", e);
    }
	}
	
	public void setCcList(List<User> users)
	{
		_cc = users;
		_strCc = MessagingUtil.getUserNamesString(users);
	}

	public List<User> getBccList()
	throws MessageLoadingException
	{
    try
    {
      if (_bcc == null)
      {
        _bcc = new ArrayList<User>();
        if(StringUtil.notEmpty(_strBcc))
        {
          _bcc = MessagingUtil.getUserListFromString(_strBcc);
        }
      }

      return _bcc;
    }
    catch (Exception e)
    {
      throw new MessageLoadingException("Could not load Bcc list.", e);
    }
	}
	
	public void setBccList(List<User> users)
	{
		_bcc = users;
		_strBcc = MessagingUtil.getUserNamesString(users);
	}

	public String getMessageId() {
		return _id;
	}

	String getAttachmentId() {
		return _attachmentId;
	}
	
	public void setAttachmentId(String attachmentId) {
		_attachmentId = attachmentId;
	}
	
	String getAttachmentName() {
		return _attachmentName;
	}
	
	public void setAttachmentName(String attachmentName) {
		_attachmentName = XSSUtil.filter(attachmentName, true);
	}

	public MessageAttachment getAttachment() throws MessageLoadingException {
		
		// Loaded only when an attachment id exists; the result is cached after the first load.
		if (StringUtil.notEmpty(_attachmentId) && _attachment == null)
		{
			_attachment = MessageAttachment.loadAttachment(this);
		}
		return _attachment;
	}

	void setAttachment(MessageAttachment attachment) {
		_attachment = attachment;
		// Keeps the id and the filtered file name consistent with the attached object so the
		// header records it.
		_attachmentId = attachment.getId();
		this.setAttachmentName(attachment.getAttachmentFileName());
	}
  
	public boolean getHasAttachment() {
		// Presence is decided by the id string alone, without loading the attachment.
		return StringUtil.notEmpty(_attachmentId);
	}
	public boolean getHasBeenRead()
	{
		return _hasBeenRead;
	}
	public void setHasBeenRead(boolean bool)
	{
    _hasBeenRead = bool;
	}
	public void setHasBeenRead(boolean bool, boolean update)
	throws MessagePersistingException
	{
	  _hasBeenRead = bool;
	  if(update)
	  	this.saveHead();
	}
	public void send()
	throws MessagePersistingException
	{
    try
    {
      // Assigns the send date and a new id; for a reply or forward this replaces the id inherited
      // from the original.
      this.setDateCreated(new Date());
      this.setFrom(_box.getOwner());
      // Each To, Cc and Bcc user gets a separate copy in their inbox for this course; a user
      // listed in more than one list gets one copy per listing.
      this.sendToList(this.getToList());
      this.sendToList(this.getCcList());
      this.sendToList(this.getBccList());
      // The sender's copy is written last, into the sent folder of this message's box.
      this.sendToUser(this.getBox().getSentFolder());
    }
    catch (Exception e)
    {
      throw new MessagePersistingException("Could not send message.", e);
    }
	}

	private void save()
	throws MessagePersistingException
	{
		try
		{
			// Header first, then body; a body failure leaves the header already written.
			this.saveHead();
			this.saveBody();
		} catch (Exception e)
		{
			throw new MessagePersistingException("Could not save message.", e);
		}
	}
	
  private void saveHead()
  throws MessagePersistingException
  {
    try
    {
      Properties headerProps = this.headerProperties();
      File dir = this.getFolder().getDirectory();
      File headerFile = new File(dir, this.getMessageId()+".header");



      // Save the headerProperties to the header file
      FileUtil.createNewFile(headerFile, true);
      FileUtil.writePropertyFile(headerFile, headerProps);
    }
    catch (Exception e)
    {
      throw new MessagePersistingException("Could not save message.", e);
    }    
  }
  
  private void saveBody()
  throws MessagePersistingException
  {
    try 
    {
      FormattedText bft = this.getBody();
      if (bft != null)
      {
        String b = bft.getText();
        // Empty body text writes no body file; getBody then finds none and returns an empty text.
        if (StringUtil.notEmpty(b))
        {
          File dir = this.getFolder().getDirectory();
          File bodyFile = new File(dir, this.getMessageId()+".body");

          
          FileUtil.createNewFile(bodyFile, true);

          OutputStream out = new BufferedOutputStream(new FileOutputStream(bodyFile));
          try
          {
            // A UTF-8 byte-order marker precedes the text, which is written as UTF-8 bytes.
            FileUtil.addFileMarker(out,FileUtil.UTF_8_BOM_MARKERS);
            out.write(b.getBytes("UTF-8"));
          }
          finally
          {
            // Closed in finally so the file handle is released even if a write fails.
            out.close();
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new MessagePersistingException("Could not save message.", e);
    }
  }

	private void sendToList(List<User> users) throws MessagePersistingException
	{
    try
    {
      if (null != users && users.size() > 0)
      {
        // Recipient boxes are opened in the sender box's course, so copies land in each user's
        // inbox for that course.
        Course course = this.getBox().getCourse();
        
        MessageBox userBox = null;
        MessageFolder userInboxFolder = null;
        
        for (User user : users)
        {
          userBox = MessageBox.initMessageBox(user, course);
          userInboxFolder = userBox.getInboxFolder();
          // A failure stops the loop and is wrapped; copies already delivered to earlier users
          // stay in place.
          this.sendToUser(userInboxFolder);
        }
      }
    }
    catch (Exception e)
    {
      throw new MessagePersistingException("Could not send message to user list.", e);
    }
	}
	
  public void move(MessageFolder targetFolder) throws MessagePersistingException
  {
    try
    {
      // Files are moved while _folder still points at the source, because getHeadFile and
      // getBodyFile build paths from the current folder.
      this.moveHead(targetFolder);
      this.moveBody(targetFolder);
      // Drops this object from the source folder's in-memory list before the folder and box fields
      // switch to the target.
      this.getFolder().getMessageList().remove(this);
      this.setFolder(targetFolder);
      this._box = targetFolder.getMessageBox();
    } 
    catch (Exception e)
    {
      throw new MessagePersistingException("Could not move message.", e);
    }

  }
  
  private File getHeadFile()
  {
    return new File(this.getFolder().getDirectory(), _id+".header");
  }
  
  private File getBodyFile()
  {
    return new File(this.getFolder().getDirectory(), _id+".body");
  }
  
  private void moveBody(MessageFolder folder) throws MessagePersistingException
  {
    try
    {
      File bodyFile = getBodyFile();
      // A message may have no body file, so the body move is skipped when none exists.
      if (bodyFile.exists())
      { 
        FileUtil.moveFile(bodyFile, folder.getDirectory());
      }
    }
    catch (Exception e)
    {
      throw new MessagePersistingException("Could not recycle message body.", e);

    }
  }
  
  private void moveHead(MessageFolder folder) throws MessagePersistingException
  {
    try
    {
      File headerFile = getHeadFile();
      FileUtil.moveFile(headerFile, folder.getDirectory());
    }
    catch (Exception e)
    {
      throw new MessagePersistingException("Could not recycle message body.", e);

    }
  }
  
  private void deleteHead() throws MessagePersistingException
  {
    try
    {
      File headerFile = getHeadFile();
      if(headerFile != null && headerFile.exists())
      {
        // Files are passed to FileUtil.recycle rather than removed directly.
        FileUtil.recycle(headerFile);
      }
    }
    catch (Exception e)
    {
      throw new MessagePersistingException("Could not delete message head.", e);
    }
  }

  private void deleteBody() throws MessagePersistingException
  {
    try
    {
      File bodyFile = this.getBodyFile();
      if (bodyFile != null && bodyFile.exists())
      {
        FileUtil.recycle(bodyFile);
      }
    }
    catch (Exception e)
    {
      throw new MessagePersistingException("Could not recycle message body.", e);
    }
  }

  private void deleteAttachment()  throws MessagePersistingException
  {
    try
    {
      // Uses the in-memory attachment id, so it still works after the header file has been
      // recycled.
      MessageAttachment a = this.getAttachment();
      if (a != null) 
      {
        a.delete();
      }
    }
    catch (Exception e)
    {
      throw new MessagePersistingException("Could not delete message attachment.", e);
    }
  }

  public void delete()
  throws MessagePersistingException
  {
    try
    {
      // Header, then body, then attachment; the first failure stops the rest.
      this.deleteHead();
      this.deleteBody();
      this.deleteAttachment();

    }
    catch (Exception e)
    {
      throw new MessagePersistingException("Could not delete message.", e);
    }

  }

  public String getFormattedDateCreatedString()
	{
		return MessagingUtil.formatDate(this.getDateCreated());
	}

	private Properties headerProperties() throws MessageLoadingException
  {
    Properties p = new Properties();

    // Stored as epoch milliseconds; requires a date set by loading or by send.
    p.setProperty("Date", String.valueOf(this.getDateCreated().getTime()));
    
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("messaging");
    final String unknownUserName = bundle.getString("message.error.user.unknown");
    String fromUserName = getFrom().getUserName();
    
    // From is omitted when the user name is empty or equals the localised unknown label, so it
    // loads back as an empty string.
    if(!StringUtil.isEmpty(fromUserName) && !fromUserName.equals(unknownUserName))
    	p.setProperty("From", fromUserName);
    
    String subject = this.getSubject();
    if(null == subject)
    {
      subject = "";
    }
    
    p.setProperty("Subject", subject);

    p.setProperty("To", MessagingUtil.getUserNamesString(this.getToList()));
    p.setProperty("Cc", MessagingUtil.getUserNamesString(this.getCcList()));
    p.setProperty("Bcc", MessagingUtil.getUserNamesString(this.getBccList()));

    if(_parentId == null)
    {
      // Normalises the field itself to the empty string, not only the written property.
      _parentId = "";
    }

    p.setProperty("parentId", _parentId);
    
    // Reading the body here loads it from file if not yet loaded, so the written format matches
    // the body type.
    FormattedText b = this.getBody();
    if(b != null)
    {
    	String format = b.getType().toExternalString();
      p.setProperty("format", format);
    }
    
    if (this.getHasAttachment())
    {
    	// Attachment keys are written only when an attachment id exists; otherwise they load back
    	// as empty strings.
    	p.setProperty("AttachmentId", this.getAttachmentId());
    	p.setProperty("AttachmentName", this.getAttachmentName());
    }

    if (this.getHasBeenRead())
    {
      p.setProperty("Read", "true");
    }
    else
    {
      p.setProperty("Read", "false");
    }
    return p;
  }

	/**
	 * Delivers one independent copy into targetFolder and saves it there; the copy gets its own id
	 * via setDateCreated but keeps this message's date and parent id.
	 */
	void sendToUser(MessageFolder targetFolder)
	throws MessageLoadingException, MessagePersistingException
	{
    Message newMessage = new Message(targetFolder.getMessageBox());
    
    newMessage.setFolder(targetFolder);
    newMessage._parentId = this._parentId;
    newMessage.setDateCreated(this.getDateCreated());
    // Every delivered copy starts unread, including the sender's sent-folder copy.
    newMessage.setHasBeenRead(false);
    newMessage.setSubject(this.getSubject());
    newMessage.setFrom(this.getFrom());
    newMessage.setToList(this.getToList());
    newMessage.setCcList(this.getCcList());
    newMessage.setBccList(this.getBccList());
    
    // The body passes through XSSUtil.filter again on the copy, keeping its type.
    newMessage.setBody(this.getBody());
    
    MessageAttachment att = this.getAttachment();
    if(att != null)
    {
      // The attachment is copied to the new message before save so its id and name are written
      // into the copy's header.
      att.copyTo(newMessage);
    }

    newMessage.save();
	}

	@Override
	public String toString() {
    // Field dump with "<br>" separators; the date is formatted with the default date-only format,
    // so the time of day is omitted.
    StringBuffer sb = new StringBuffer();
    
    sb.append("_box = ");
    sb.append(_box.toString());
    sb.append("<br>");

    sb.append("_folder = ");
    sb.append(_folder.toString());
    sb.append("<br>");

    sb.append("_id = ");
    sb.append(_id);
    sb.append("<br>");

    sb.append("_parentId = ");
    sb.append(_parentId);
    sb.append("<br>");

    sb.append("_dateCreated = ");
    DateFormat df = DateFormat.getDateInstance();
    sb.append(df.format(_dateCreated));
    sb.append("<br>");
    
    sb.append("_hasBeenRead = ");
    sb.append(_hasBeenRead);
    sb.append("<br>");
    
    sb.append("_subject = ");
    sb.append(_subject);
    sb.append("<br>");
    
    sb.append("_strFormat = ");
    sb.append(_strFormat);
    sb.append("<br>");
    
    sb.append("_attachmentId = ");
    sb.append(_attachmentId);
    sb.append("<br>");
    
    sb.append("_attachment = ");
    sb.append(_attachment.toString());
    sb.append("<br>");
    
    sb.append("_strFrom = ");
    sb.append(_strFrom);
    sb.append("<br>");
    
    sb.append("_strTo = ");
    sb.append(_strTo);
    sb.append("<br>");
    
    sb.append("_strCc = ");
    sb.append(_strCc);
    sb.append("<br>");
    
    sb.append("_strBcc = ");
    sb.append(_strBcc);
    sb.append("<br>");
    
    sb.append("_from = ");
    sb.append(_from.toString());
    sb.append("<br>");
    
    sb.append("_to = ");
    sb.append(_to.toString());
    sb.append("<br>");
    
    sb.append("_cc = ");
    sb.append(_cc.toString());
    sb.append("<br>");
    
    sb.append("_bcc = ");
    sb.append(_bcc.toString());
    sb.append("<br>");
    
    sb.append("_body = ");
    sb.append(_body.getText());
    sb.append("<br>");
    
    sb.append(_body.getType().toExternalString());
    sb.append("<br>");
    
    return sb.toString();
	}
	
	
  
  private static String getReplySubject(String subject)
  {
  	BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
    // The localised prefix is simply prepended to the subject as given.
    return bundle.getString("message.re") + subject;
  }
  
  private static String getForwardSubject(String subject)
  {
		BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
    return bundle.getString("message.fwd") + subject;
  }

	@Override
	public DataType getDataType() 
	{
		return DATA_TYPE;
	}
}
