/*
 * Provides discussion-forum operations by handing work to the forum, settings, registry,
 * group-membership and conference loaders and persisters; it holds no fields, so any two instances
 * behave the same. Forum flags live as per-forum registry entries holding "Y" or "N".
 * loadPropertiesById and saveProperties translate between those entries and a ForumProperties
 * object, and setForumProperty does a load-or-create and persist for each key. Questions about
 * ownership go from a forum to its conference and that conference's owner, which is how the group
 * id, owner type and course id are found. Subscription mail runs from sendSubscriptionEmails
 * through prepareSubscriptionEmails, which gathers forum and thread subscribers, to createEmail,
 * which builds one BCC message; any failure is rethrown as a DiscussionboardException.
 */
package blackboard.data.discussionboard.datamanager.impl;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.GroupMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumProperties;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.discussionboard.datamanager.DiscussionboardException;
import blackboard.data.discussionboard.datamanager.ForumManager;
import blackboard.data.discussionboard.datamanager.ForumManagerEx;
import blackboard.data.discussionboard.datamanager.MessageManager;
import blackboard.data.discussionboard.datamanager.MessageManagerFactory;
import blackboard.data.registry.ForumRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.data.registry.RegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.discussionboard.ForumDbPersister;
import blackboard.persist.discussionboard.UserForumSettingsDbLoader;
import blackboard.persist.discussionboard.UserForumSettingsDbPersister;
import blackboard.persist.discussionboard.UserMsgStateDbLoader;
import blackboard.persist.discussionboard.impl.MessageTagDao;
import blackboard.persist.registry.ForumRegistryEntryDbLoader;
import blackboard.persist.registry.ForumRegistryEntryDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.email.BbMail;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.DiscussionBoardFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.tagging.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ForumManagerImpl
    implements ForumManager, ForumManagerEx
{

    public ForumManagerImpl()
    {
    }

    /**
     * Returns a fresh instance on every call rather than a shared one. The class has no fields, so
     * this costs only an allocation, and callers may keep or discard the instance freely.
     */
    public static ForumManager getInstance()
    {
        return new ForumManagerImpl();
    }

    /**
     * Hands the forum to the default persister. update does exactly the same, so any distinction
     * between a new and an existing forum is left to the persister.
     */
    public void save(Forum forum)
        throws PersistenceException, ValidationException
    {
        ForumDbPersister.Default.getInstance().persist(forum);
    }

    public void delete(Forum forum)
        throws PersistenceException
    {
        // A null forum is ignored without error, unlike deleteById, which passes its id straight
        // to the persister.
        if(forum == null)
        {
            return;
        } else
        {
            ForumDbPersister.Default.getInstance().deleteById(forum.getId());
            return;
        }
    }

    public void deleteById(Id forumId)
        throws PersistenceException, KeyNotFoundException
    {
        ForumDbPersister.Default.getInstance().deleteById(forumId);
    }

    public void deleteByConferenceId(Id conferenceId)
        throws PersistenceException, KeyNotFoundException
    {
        ForumDbPersister.Default.getInstance().deleteByConferenceId(conferenceId);
    }

    public void update(Forum forum)
        throws PersistenceException, ValidationException
    {
        ForumDbPersister.Default.getInstance().persist(forum);
    }

    public List<Forum> loadByConferenceId(Id conferenceId)
        throws PersistenceException, KeyNotFoundException
    {
        return ForumDbLoader.Default.getInstance().loadByConferenceId(conferenceId);
    }

    public List<Forum> loadByCourseId(Id courseId)
        throws PersistenceException, KeyNotFoundException
    {
        // The course's conference id is resolved through ConferenceManagerImpl first, and then
        // forums are loaded as for any conference.
        Id conf_id = (new ConferenceManagerImpl()).getConferenceIdFromCourseId(courseId);
        return loadByConferenceId(conf_id);
    }

    public List<Forum> loadByGroupId(Id groupId)
        throws PersistenceException, KeyNotFoundException
    {
        // Forums are stored per conference, so the group's conference is resolved first.
        return loadByConferenceId(ConferenceDbLoader.Default.getInstance().loadByGroupId(groupId).getId());
    }

    public Forum loadById(Id forumId)
        throws PersistenceException, KeyNotFoundException
    {
        return ForumDbLoader.Default.getInstance().loadById(forumId);
    }

    public void setForumAdminByUsernames(Id forumId, String aUserNamesStrings[], boolean isAdmin)
        throws PersistenceException, KeyNotFoundException, ValidationException
    {
        UserForumSettings ufs = null;
        for(int i = 0; i < aUserNamesStrings.length; i++)
        {
            // The strings are looked up as batch UIDs. Each user's settings row for this forum is
            // then loaded, or built fresh with forum and user ids when the loader returns null.
            User user = UserDbLoader.Default.getInstance().loadByBatchUid(aUserNamesStrings[i]);
            ufs = UserForumSettingsDbLoader.Default.getInstance().loadByForumIdAndUserId(forumId, user.getId());
            if(ufs == null)
            {
                ufs = new UserForumSettings();
                ufs.setForumId(forumId);
                ufs.setUserId(user.getId());
            }
            ufs.setAdminInd(isAdmin);
            // Rows are persisted inside the loop, one user at a time, so an exception for a later
            // entry propagates after earlier users have already been saved.
            UserForumSettingsDbPersister.Default.getInstance().persist(ufs);
        }

    }

    public void setBlockUsersByUsernames(Id forumId, String aUserNamesStrings[], boolean isBlock)
        throws PersistenceException, KeyNotFoundException, ValidationException
    {
        UserForumSettings ufs = null;
        for(int i = 0; i < aUserNamesStrings.length; i++)
        {
            // Uses the same batch-UID lookup and the same load-or-create of the settings row as
            // setForumAdminByUsernames.
            User user = UserDbLoader.Default.getInstance().loadByBatchUid(aUserNamesStrings[i]);
            ufs = UserForumSettingsDbLoader.Default.getInstance().loadByForumIdAndUserId(forumId, user.getId());
            if(ufs == null)
            {
                ufs = new UserForumSettings();
                ufs.setForumId(forumId);
                ufs.setUserId(user.getId());
            }
            // With isBlock false a blocked user goes back to the default role; any other role is
            // kept. The settings record is persisted either way, so a record is created for users
            // who had none.
            if(isBlock)
                ufs.setForumRole(UserForumSettings.ForumRole.BLOCKED);
            else if(UserForumSettings.ForumRole.BLOCKED.equals(ufs.getForumRole()))
                ufs.setForumRole(UserForumSettings.ForumRole.DEFAULT);
            UserForumSettingsDbPersister.Default.getInstance().persist(ufs);
        }

    }

    public List<Forum> loadWithStatusByConferenceId(Id conferenceId, Id userId)
        throws PersistenceException, KeyNotFoundException
    {
        return ForumDbLoader.Default.getInstance().loadForumsByConferenceIdWithStatus(conferenceId, userId);
    }

    public ForumProperties loadPropertiesById(Id forumId)
        throws PersistenceException, KeyNotFoundException
    {
        // All entries for the forum are loaded once as a Registry and then read key by key. Each
        // flag goes through getBooleanRegistryValue, so a missing entry or a null value reads as
        // false.
        Registry fr = ForumRegistryEntryDbLoader.Default.getInstance().loadRegistryByForumId(forumId);
        ForumProperties fp = new ForumProperties();
        fp.setForumId(forumId);
        RegistryEntry tmp_entry = fr.getEntry("ALLOW_ANONYMOUS");
        fp.setAllowAnonymous(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("ALLOW_ATTACHMENT");
        fp.setAllowAttachemnt(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("ALLOW_EDIT");
        fp.setAllowEdit(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("ALLOW_DELETE");
        fp.setAllowDelete(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("ALLOW_CREATE");
        fp.setAllowCreate(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("ALLOW_DELETE_TREE");
        fp.setAllowDeleteTree(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("ALLOW_FORUM_GRADING");
        fp.setAllowForumGrading(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("ALLOW_MEMBER_RATE");
        fp.setAllowMemberRate(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("ALLOW_SUBSCRIBE");
        fp.setAllowThreadSubscribe(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("ALLOW_FORUM_SUBSCRIBE");
        fp.setAllowForumSubscribe(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("INCLUDE_MESSAGE_IN_SUBSCRIPTION");
        fp.setIncludeMessageInSubscription(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("ALLOW_THREAD_GRADING");
        fp.setAllowThreadGrading(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("ALLOW_MESSAGE_TAGGING");
        fp.setAllowMessageTagging(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("ALLOW_QUOTE");
        // ALLOW_QUOTE is the one flag that defaults to true, because only a present entry with a
        // non-null value is parsed. For example, no entry gives TRUE, while a stored "N" gives
        // FALSE.
        fp.setAllowQuote(tmp_entry != null && tmp_entry.getValue() != null ? getBooleanRegistryValue(tmp_entry) : Boolean.TRUE);
        tmp_entry = fr.getEntry("ENFORCE_MODERATION");
        fp.setEnforceModeration(getBooleanRegistryValue(tmp_entry));
        tmp_entry = fr.getEntry("ANONYMOUS_USER");
        // When no value is stored, the anonymous label falls back to the string "anonymous.label",
        // the same string saveProperties writes for a null label.
        fp.setAnonymousUser(tmp_entry != null && tmp_entry.getValue() != null ? tmp_entry.getValue() : "anonymous.label");
        // Grading details are loaded only when forum grading is on. The flag is never null here,
        // because getBooleanRegistryValue always returns TRUE or FALSE.
        if(fp.getAllowForumGrading().booleanValue())
        {
            tmp_entry = fr.getEntry("FORUM_GRADE_HANDLE");
            // A missing FORUM_GRADE_HANDLE entry leaves the line item reference null.
            fp.setForumGradeLineitemPk(tmp_entry != null ? tmp_entry.getValue() : null);
            DiscussionBoardGradeManagerImpl grdMgrImpl = new DiscussionBoardGradeManagerImpl();
            try
            {
                // If no points are found, the KeyNotFoundException is swallowed: points stay
                // unset, and the rest of the properties are still returned.
                float points_possible = grdMgrImpl.getForumPointsPossible(forumId);
                fp.setForumPointsPossible(points_possible);
            }
            catch(KeyNotFoundException e)
            {
                // Do nothing here
            }
        }
        return fp;
    }

    public void saveProperties(ForumProperties fp)
        throws PersistenceException, ValidationException
    {
        // Each flag is written as "Y" or "N", the form getBooleanRegistryValue reads back. Every
        // getter used here must return non-null, since booleanValue() is called on it directly.
        // Each key costs its own load-or-create and persist through setForumProperty.
        setForumProperty("ALLOW_ANONYMOUS", fp.getAllowAnonymous().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ALLOW_ATTACHMENT", fp.getAllowAttachment().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ALLOW_CREATE", fp.getAllowCreate().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ALLOW_DELETE", fp.getAllowDelete().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ALLOW_EDIT", fp.getAllowEdit().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ALLOW_DELETE_TREE", fp.getAllowDeleteTree().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ALLOW_FORUM_GRADING", fp.getAllowForumGrading().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ALLOW_MEMBER_RATE", fp.getAllowMemberRate().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ALLOW_SUBSCRIBE", fp.getAllowThreadSubscribe().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ALLOW_FORUM_SUBSCRIBE", fp.getAllowForumSubscribe().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("INCLUDE_MESSAGE_IN_SUBSCRIPTION", fp.getIncludeMessageInSubscription().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ALLOW_THREAD_GRADING", fp.getAllowThreadGrading().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ALLOW_MESSAGE_TAGGING", fp.getAllowMessageTagging().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ALLOW_QUOTE", fp.getAllowQuote().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ENFORCE_MODERATION", fp.getEnforceModeration().booleanValue() ? "Y" : "N", fp.getForumId());
        setForumProperty("ANONYMOUS_USER", fp.getAnonymousUser() == null ? "anonymous.label" : fp.getAnonymousUser(), fp.getForumId());
        // The grade handle is passed through unchanged, null included.
        setForumProperty("FORUM_GRADE_HANDLE", fp.getForumGradeLineitemPk(), fp.getForumId());
    }

    /**
     * Only a case-insensitive "Y" gives TRUE. For example, "y" gives TRUE, while "N", "yes", a
     * null value or a null entry all give FALSE, so the result is never null.
     */
    private Boolean getBooleanRegistryValue(RegistryEntry re)
    {
        Boolean tmp = null;
        if(re != null)
        {
            String value = re.getValue();
            if(value == null)
            {
                tmp = Boolean.FALSE;
            } else
            {
                tmp = value.equalsIgnoreCase("Y") ? Boolean.TRUE : Boolean.FALSE;
            }
        } else
        {
            tmp = Boolean.FALSE;
        }
        return tmp;
    }

    public void setForumProperty(String key, String value, Id forumId)
        throws PersistenceException, ValidationException
    {
        ForumRegistryEntryDbLoader fr_loader = ForumRegistryEntryDbLoader.Default.getInstance();
        ForumRegistryEntryDbPersister fr_persister = ForumRegistryEntryDbPersister.Default.getInstance();
        ForumRegistryEntry fre = null;
        try
        {
            // A PersistenceException from this lookup is treated as "no entry yet", and the catch
            // builds a new entry for this key and forum.
            fre = fr_loader.loadByKeyAndForumId(key, forumId);
        }
        catch(PersistenceException e)
        {
            fre = new ForumRegistryEntry();
            fre.setKey(key);
            fre.setForumId(forumId);
            return;
        }
        finally
        {
            // The finally block runs even after the return in the catch. So a found entry and a
            // newly built one both get the value and are persisted, and the return only ends the
            // method once that is done.
            fre.setValue(value);
            fr_persister.persist(fre);
        }
    }

    public String getForumProperty(String key, Id forumId)
        throws PersistenceException
    {
        ForumRegistryEntryDbLoader fr_loader = ForumRegistryEntryDbLoader.Default.getInstance();
        ForumRegistryEntry fre = null;
        try
        {
            // Any PersistenceException from the lookup yields null, so to callers an absent entry
            // and a failed load look the same.
            fre = fr_loader.loadByKeyAndForumId(key, forumId);
        }
        catch(PersistenceException pe)
        {
            return null;
        }
        return fre.getValue();
    }

    public Boolean getForumPropertyBoolean(String key, Id forumId)
        throws PersistenceException
    {
        ForumRegistryEntryDbLoader fr_loader = ForumRegistryEntryDbLoader.Default.getInstance();
        ForumRegistryEntry fre = null;
        try
        {
            // There are three outcomes: null when the lookup throws, otherwise TRUE or FALSE by
            // the rule of getBooleanRegistryValue. For example, a stored "n" gives FALSE, not
            // null.
            fre = fr_loader.loadByKeyAndForumId(key, forumId);
        }
        catch(PersistenceException pe)
        {
            return null;
        }
        return getBooleanRegistryValue(fre);
    }

    public void reposition(Id forumId, int position)
        throws PersistenceException, KeyNotFoundException
    {
        ForumDbPersister.Default.getInstance().reposition(forumId, position);
    }

    public ConferenceOwner.OwnerType getConferenceOwnerType(Forum f)
        throws PersistenceException
    {
        // Passing no conference makes the two-argument form load it from the forum's conference
        // id.
        return getConferenceOwnerType(f, null);
    }

    public ConferenceOwner.OwnerType getConferenceOwnerType(Forum f, Conference c)
        throws PersistenceException
    {
        // Starts empty, so a forum with an unset conference id, or a conference with no owner,
        // ends with null as the result.
        String name = "";
        if(c == null)
        {
            Id conf_id = f.getConferenceId();
            ConferenceManagerImpl confMgrImpl = new ConferenceManagerImpl();
            if(null != conf_id && conf_id.isSet())
            {
                // The conference is loaded only when the forum's conference id is present and set.
                Conference conf = confMgrImpl.loadById(conf_id);
                if(conf.getOwner() != null)
                    name = conf.getOwner().getOwnerName().toFieldName();
            }
        } else
        if(c.getOwner() != null)
            name = c.getOwner().getOwnerName().toFieldName();
        // An empty or null name means no owner was found, which gives null. Otherwise the field
        // name is turned back into an OwnerType through BbEnum.fromFieldName.
        if(name == null || name.equals(""))
            return null;
        else
            return (ConferenceOwner.OwnerType)BbEnum.fromFieldName(name, blackboard.data.discussionboard.ConferenceOwner.OwnerType.class);
    }

    public Id getGroupId(Forum f)
    {
        Id conf_id = f.getConferenceId();
        ConferenceManagerImpl confMgrImpl = new ConferenceManagerImpl();
        try
        {
            Conference conf = confMgrImpl.loadById(conf_id);
            // The owner id is returned only when the owner's type is GROUP; any other owner type,
            // or no owner, gives null.
            if(conf.getOwner() == null || !blackboard.data.discussionboard.ConferenceOwner.OwnerType.GROUP.equals(conf.getOwner().getOwnerName()))
                return null;
            else
                return conf.getOwner().getOwnerId();
        }
        catch(PersistenceException pe)
        {
            // A failure to load the conference is also reported as null, the same as for a forum
            // not owned by a group.
            return null;
        }
    }

    public boolean isUserInGroup(Forum f, CourseMembership cm)
    {
        // False whenever the forum has no group owner. Otherwise the result is true only if a
        // membership for the member's user id is found in that group.
        Id g_id = getGroupId(f);
        if(g_id == null)
            return false;
        try
        {
            GroupMembershipDbLoader gm_loader = GroupMembershipDbLoader.Default.getInstance();
            GroupMembership gm = gm_loader.loadByGroupAndUserId(g_id, cm.getUserId());
            if(gm == null)
                return false;
            else
                return true;
        }
        catch(KeyNotFoundException ke)
        {
            // A KeyNotFoundException means false without logging. Any other persistence error is
            // logged, then falls through to false below.
            return false;
        }
        catch(PersistenceException pe)
        {
            LogServiceFactory.getInstance().logError("Error loading object from database.", pe);
        }
        return false;
    }

    public boolean isUserInGroup(Id groupId, Id userId)
    {
        // Same membership check as the forum-based overload, but with the group given directly; a
        // null group id gives false without a database call.
        if(groupId == null)
            return false;
        try
        {
            GroupMembershipDbLoader gm_loader = GroupMembershipDbLoader.Default.getInstance();
            GroupMembership gm = gm_loader.loadByGroupAndUserId(groupId, userId);
            if(gm == null)
                return false;
            else
                return true;
        }
        catch(KeyNotFoundException ke)
        {
            return false;
        }
        catch(PersistenceException pe)
        {
            LogServiceFactory.getInstance().logError("Error loading object from database.", pe);
        }
        return false;
    }

    public Id copy(Id s_forum_id, Id t_conference_id, boolean ifCopyAll, String session_id, String forum_name)
        throws PersistenceException
    {
        // The whole copy is done by the loader's single-forum copy, with the session id and name
        // passed through; whatever id it returns is returned here.
        return ForumDbLoader.Default.getInstance().forumSingleCopy(s_forum_id, t_conference_id, ifCopyAll, session_id, forum_name);
    }

    public List<Conference> loadMessageCount(Id forum_id, Id thread_id)
        throws PersistenceException
    {
        return ForumDbLoader.Default.getInstance().MsgCountByForumIdOrThreadId(forum_id, thread_id);
    }

    public List<Tag> loadForumMessageTags(Id forumId)
    {
        MessageTagDao messageTagDao = new MessageTagDao();
        return messageTagDao.loadTagsByForumId(forumId);
    }

    List<User> loadUsersSubscribedToThread(Id topMessageInThreadId)
    {
        ArrayList<User> userList = new ArrayList<User>();
        try
        {
            // Collects, in loader order, the user of each state marked as subscribed on the
            // thread's top message.
            List<UserMsgState> umsList = UserMsgStateDbLoader.Default.getInstance().loadSubscribedByMsgMainId(topMessageInThreadId);
            for(int i = 0; i < umsList.size(); i++)
            {
                UserMsgState ums = umsList.get(i);
                userList.add(ums.getUser());
            }

        }
        catch(Exception e1)
        {
            // Any exception is logged at info level, and the users gathered so far are returned,
            // possibly none, so a load failure yields a shorter list instead of an error.
            LogServiceFactory.getInstance().logInfo("user message states could not be loaded for message " + topMessageInThreadId.toExternalString(), e1);
        }
        return userList;
    }

    List<User> loadUsersSubscribedToForum(Id forumId)
    {
        ArrayList<User> userList = new ArrayList<User>();
        try
        {
            List<UserForumSettings> umsList = UserForumSettingsDbLoader.Default.getInstance().loadSubscribedByForumId(forumId);
            for(int i = 0; i < umsList.size(); i++)
            {
                UserForumSettings ums = umsList.get(i);
                User user = ums.getUser();
                // Settings rows whose user is null are skipped, so only loaded users reach the
                // mail.
                if(user != null)
                    userList.add(user);
            }

        }
        catch(Exception e1)
        {
            // As for threads, a failure is logged at info level and the partial or empty list is
            // returned.
            LogServiceFactory.getInstance().logInfo("user message states could not be loaded for forum " + forumId.toExternalString(), e1);
        }
        return userList;
    }

    BbMail createEmail(List<User> subscribers, String emailUrl, Forum forum, Message message, Course course)
        throws KeyNotFoundException, PersistenceException
    {
        String subject;
        String body;
        // The properties must already be set on the forum, which prepareSubscriptionEmails
        // ensures, because the include-message flag is read from them below.
        ForumProperties fp = forum.getProperties();
        String forumTitle = forum.getTitle();
        String prefixSubject = forumTitle;
        String toAlias = "";
        BbResourceBundle dbBundle = BundleManagerFactory.getInstance().getBundle("discussion_board");
        // Inside a course, the subject prefix is the course title and the recipient alias is the
        // course id. Without a course, the forum title and a localized alias are used instead.
        if(null != course)
        {
            prefixSubject = course.getTitle();
            toAlias = course.getCourseId();
        } else
        {
            toAlias = dbBundle.getString("subscription.mail.alias");
        }
        subject = dbBundle.getString("subscription.mail.subject", prefixSubject, message.getSubject());
        User manager = UserDbLoader.Default.getInstance().loadByUserName("Administrator");
        BbMail subMail = new BbMail();
        subMail.setFrom(manager);
        // Subscribers are added only as BCC recipients, so none of them sees the others'
        // addresses; the visible recipient is the alias set next.
        subMail.addBccUsers(subscribers);
        subMail.setRecipientAlias(toAlias);
        subMail.setSubject(subject);
        subMail.doNotBccSender();
        // With the include flag on, the body carries the poster name, the link and then the full
        // message text. Otherwise a summary of poster, forum title and subject is sent, followed
        // by the link and a footer.
        if(fp.getIncludeMessageInSubscription().booleanValue())
        {
            body = dbBundle.getString("subscription.mail.bodyContained", message.getPostedName(), emailUrl);
            FormattedText msgBody = message.getBody();
            // Message text and embedded files are added only when the body exists and has
            // non-empty text.
            if(null != msgBody && msgBody.getText().length() > 0)
            {
                body = body + "\n\n" + msgBody.getText();
                DiscussionBoardFileManager dMgr = (DiscussionBoardFileManager)FileSystemServiceFactory.getInstance().getFileManager(Message.DATA_TYPE);
                try
                {
                    // Without a course, Id.UNSET_ID is used to locate the message's file root.
                    // Files in its "embedded" subfolder are attached by absolute path and name.
                    Id courseIdObj = course != null ? course.getId() : Id.UNSET_ID;
                    File dbDirectory = new File(dMgr.getRootDirectory(courseIdObj, message.getId()), "embedded");
                    if(dbDirectory.exists())
                    {
                        File files[] = dbDirectory.listFiles();
                        if(files.length > 0)
                        {
                            for(File f : files)
                                subMail.addAttachment(f.getAbsolutePath(), f.getName());

                        }
                    }
                }
                catch(Exception e)
                {
                    // Attachment failures are logged and the mail is still built, just without
                    // those files.
                    LogServiceFactory.getInstance().logError("Could not attach VTBE files for message to subscription email.", e);
                }
            }
            subMail.setBody(body);
        } else
        {
            body = dbBundle.getString("subscription.mail.body", message.getPostedName(), forumTitle, message.getSubject());
            String footer = dbBundle.getString("subscription.mail.footer");
            body = body + "\n\n" + emailUrl + "\n\n" + footer;
            subMail.setBody(body);
        }
        return subMail;
    }

    BbMail prepareSubscriptionEmails(String emailUrl, Message message, Forum forum, Course course)
        throws KeyNotFoundException, PersistenceException
    {
        BbMail subMail = null;
        if(forum != null)
        {
            ForumProperties fp = forum.getProperties();
            // Properties are loaded on demand and stored on the forum, since createEmail reads
            // them from the forum itself, not from this local.
            if(null == fp)
            {
                fp = loadPropertiesById(forum.getId());
                forum.setProperties(fp);
            }
            // Only PUBLISHED messages trigger mail. A null forum or message, or any other
            // lifecycle, leaves the result null.
            if(message != null && message.getLifecycle().equals(blackboard.data.discussionboard.Message.MessageLifecycle.PUBLISHED))
            {
                // Forum and thread subscribers are simply appended, so a user subscribed to both
                // appears twice in the list handed to createEmail.
                List<User> subscribers = new ArrayList<User>();
                if(null != fp && fp.getAllowForumSubscribe().booleanValue())
                    subscribers.addAll(loadUsersSubscribedToForum(forum.getId()));
                if(null != fp && fp.getAllowThreadSubscribe().booleanValue())
                {
                    MessageManager m = MessageManagerFactory.getMessageManagerInstance();
                    // Thread subscriptions are kept on the thread's top message, so that message
                    // is loaded from the posted one first.
                    Message topThread = m.loadTopThreadById(message.getId());
                    subscribers.addAll(loadUsersSubscribedToThread(topThread.getId()));
                }
                // With no subscribers, no mail object is built, and the callers then send nothing.
                if(subscribers.size() > 0)
                    subMail = createEmail(subscribers, emailUrl, forum, message, course);
            }
        }
        return subMail;
    }

    public void sendSubscriptionEmails(String emailUrl, Message replyMessage, Forum forum)
    {
        try
        {
            Context ctx = ContextManagerFactory.getInstance().getContext();
            // The course comes from the current context and may be null; createEmail then falls
            // back to forum-level subject and alias.
            Course course = ctx.getCourse();
            BbMail subMail = prepareSubscriptionEmails(emailUrl, replyMessage, forum, course);
            if(null != subMail)
                subMail.send();
        }
        catch(Exception e)
        {
            BbResourceBundle dbBundle = BundleManagerFactory.getInstance().getBundle("discussion_board");
            // Every failure, checked or unchecked, is wrapped in DiscussionboardException with a
            // localized message. Since no throws clause is declared, that exception is unchecked.
            throw new DiscussionboardException(dbBundle.getString("subscription.mail.error"), e);
        }
    }

    /**
     * As sendSubscriptionEmails(String, Message, Forum), with the given files attached too; the
     * first argument is the message link, as there.
     */
    public void sendSubscriptionEmails(String from, Message msg, Forum forum, String sendHtml, File[] pdfAttachments)
    {
        try
        {
            Course course = ContextManagerFactory.getInstance().getContext().getCourse();
            BbMail subMail = prepareSubscriptionEmails(from, msg, forum, course);
            if(null != subMail)
            {
                // Extra files are added only when a mail was built, after its own embedded
                // attachments; a null array adds nothing.
                if(null != pdfAttachments)
                    for(File f : pdfAttachments)
                        subMail.addAttachment(f.getAbsolutePath(), f.getName());
                subMail.send();
            }
        }
        catch(Exception e)
        {
            BbResourceBundle dbBundle = BundleManagerFactory.getInstance().getBundle("discussion_board");
            throw new DiscussionboardException(dbBundle.getString("subscription.mail.error"), e);
        }
    }

    public Id copy(Id srcForumId, Id destConferenceId, boolean justMessages, boolean copyAttachments,
                   String copyAnnouncements, String copyGradingInfo)
        throws PersistenceException
    {
        // The copy procedure takes only the messages flag; the other options have no counterpart in it.
        return ForumDbLoader.Default.getInstance().forumSingleCopy(srcForumId, destConferenceId, justMessages, null, null);
    }

    public Id getCourseId(Id forumId)
    {
        try
        {
            // Walks from forum to conference to course. Any PersistenceException on the way is
            // rethrown as PersistenceRuntimeException, so callers need no checked handling.
            return ConferenceDbLoader.Default.getInstance().loadById(loadById(forumId).getConferenceId()).getCourseId();
        }
        catch(PersistenceException e)
        {
            throw new PersistenceRuntimeException(e);
        }
    }
}
