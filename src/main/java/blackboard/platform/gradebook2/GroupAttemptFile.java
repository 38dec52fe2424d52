/*
 * Describes one file attached to a group attempt, read from the group_attempt_files_vw view, with
 * its type telling whether it belongs to the student submission, the instructor notes or the
 * feedback. getDisplayName prefers the link name over the stored file name. getUrl builds the
 * file's web path inside the current course's file area from the attempt id, the type's folder
 * name and the file name.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.util.FileUtil;
import blackboard.util.UrlUtil;

import java.util.Calendar;

@Table("group_attempt_files_vw")
public class GroupAttemptFile extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GroupAttemptFile.class);

  /**
   * Folder name under which group attempt files are placed
   */
  public static final String GROUP_ATTEMPT_PREFIX = "grp";

  @Column("group_attempt_pk1")
  @RefersTo(GroupAttempt.class)
  private Id _groupAttemptId;

  @Column(value = "file_name", multiByte = true)
  private String _name;

  @Column(value = "link_name", multiByte = true)
  private String _linkName;

  @Column("file_size")
  private long _size;

  @Column("file_type")
  private AttemptFileType _fileType;

  @Column("dtmodified")
  private Calendar _modifiedDate;

  @Column("files_pk1")
  @RefersTo(ContentFile.class)
  private Id _fileId;

  /**
   * @return a pk1 from files table in db
   */
  public Id getFileId()
  {
    return _fileId;
  }

  public void setFileId(Id fileId)
  {
    _fileId = fileId;
  }

  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  public void setModifiedDate(Calendar modifiedDate)
  {
    _modifiedDate = modifiedDate;
  }

  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }

  public void setGroupAttemptId(Id groupAttemptId)
  {
    _groupAttemptId = groupAttemptId;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getEncodedName()
  {
    return FileUtil.encodeFileName(_name);
  }

  public long getSize()
  {
    return _size;
  }

  public void setSize(long size)
  {
    _size = size;
  }

  /**
   * @return the fileType
   */
  public AttemptFileType getFileType()
  {
    return _fileType;
  }

  /**
   * @param fileType
   *          the fileType to set
   */
  public void setFileType(AttemptFileType fileType)
  {
    _fileType = fileType;
  }

  /**
   * Has a human meaningful identifier for file
   * 
   * @return the linkName
   */
  public String getLinkName()
  {
    return _linkName;
  }

  /**
   * @param linkName
   *          the linkName to set
   */
  public void setLinkName(String linkName)
  {
    _linkName = linkName;
  }

  /**
   * Return display name from _linkName or _name
   */
  public String getDisplayName()
  {
    // A null link name falls back to the stored file name, while an empty link name is returned
    // unchanged.
    return null != _linkName ? _linkName : _name;
  }

  /**
   * Return absolute course URL to the file
   */
  public String getUrl()
  {
    // Needs a current context that has a course, because the path is rooted in that course's web
    // directory.
    Context context = ContextManagerFactory.getInstance().getContext();
    char slash = '/';

    CourseFileManager cMgr = (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);

    try
    {
      // For attempt id X, folder F and file a.txt this gives the web root followed directly by
      // attempt/grp/X/F/a.txt, with no separator added after the root; any failure while building
      // the path is rethrown as an unchecked exception.
      String url = cMgr.getWebRootDirectory(context.getCourse().getCourseId()) + "attempt" + slash + GROUP_ATTEMPT_PREFIX + slash + _groupAttemptId.toExternalString() + slash
                   + getFileType().getFolderName() + slash + _name;

      // create the url and encode it with path safe option
      return UrlUtil.encodePathSafeUrl(url);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }

  }

}
