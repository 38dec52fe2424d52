package blackboard.data.message;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.course.CourseEnrollmentManagerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;

import java.io.File;

/**
 * A user's message box in one course: a directory named by the user name under the course's
 * messaging directory, holding an inbox and a sent folder.
 */
public class MessageBox
{
  private static final String INBOX_FOLDER = "inbox";
  private static final String SENT_FOLDER = "sent";

  private User _owner;
  private Course _course;
  private File _directory;
  private MessageFolder _inboxFolder;
  private MessageFolder _sentFolder;

  // prevent instantiation: use initMessageBox
  private MessageBox(User owner, Course course, File directory)
  {
    _owner = owner;
    _course = course;
    _directory = directory;
  }

  public static MessageBox initMessageBox(User user, Course course) throws MessageLoadingException
  {
    return initMessageBox(user, course, false);
  }

  /**
   * Unless ignoreCourseMembership is set, the user must be enrolled in the course. The box and
   * folder directories are created when missing.
   */
  public static MessageBox initMessageBox(User user, Course course, boolean ignoreCourseMembership)
    throws MessageLoadingException
  {
    try
    {
      if (!ignoreCourseMembership
          && null == CourseEnrollmentManagerFactory.getInstance().getUserCourseMembership(course.getId(), user.getId()))
      {
        throw new IllegalStateException("User is not enrolled in the course.");
      }
      CourseFileManager mgr = (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
      MessageBox box = new MessageBox(user, course, new File(mgr.getMessagingDirectory(course.getId()), user.getUserName()));
      box._inboxFolder = new MessageFolder(box, INBOX_FOLDER);
      box._sentFolder = new MessageFolder(box, SENT_FOLDER);
      return box;
    }
    catch (Exception e)
    {
      throw new MessageLoadingException("Could not load message box.", e);
    }
  }

  public User getOwner()
  {
    return _owner;
  }

  public Course getCourse()
  {
    return _course;
  }

  public File getDirectory()
  {
    return _directory;
  }

  public MessageFolder getInboxFolder()
  {
    return _inboxFolder;
  }

  public MessageFolder getSentFolder()
  {
    return _sentFolder;
  }
}
