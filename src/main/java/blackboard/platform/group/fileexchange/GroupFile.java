/*
 * Holds one uploaded file of a group's file exchange as a read-only row of the group_file_vw view,
 * pairing the uploading course membership and group with the file's size, stored name and display
 * name. Besides plain accessors it derives two values that depend on shared state: the web
 * download path, which uses the course in the current request context, and the submitter's display
 * name, which comes from BlogCache. The DATA_TYPE set here is also what the DAO uses to type the
 * keys it generates for new file rows.
 */
package blackboard.platform.group.fileexchange;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.blog.BlogCache;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.Calendar;

/**
 * Rows are read through a view, so the setters only change this object; new files are written to
 * the underlying tables by GroupFileDAO.addFile.
 */
@Table(value = "group_file_vw")
public class GroupFile extends AbstractIdentifiable
{
  @Column("course_users_pk1")
  @RefersTo(CourseMembership.class)
  private Id submitterId;

  @Column("groups_pk1")
  @RefersTo(Group.class)
  private Id groupId;

  @Column("upload_date")
  private Calendar uploadDate;

  @Column("file_size")
  private int size;

  @Column("file_name")
  private String fileName;

  @Column("link_name")
  private String linkName;

  public GroupFile()
  {
  }

  public Id getSubmitterId()
  {
    return this.submitterId;
  }

  public void setSubmitterId(Id submitterId)
  {
    this.submitterId = submitterId;
  }

  public Id getGroupId() {
    return this.groupId;
  }

  public void setGroupId(Id groupId) {
    this.groupId = groupId;
  }

  public Calendar getUploadDate() {
    return this.uploadDate;
  }

  public void setUploadDate(Calendar uploadDate) {
    this.uploadDate = uploadDate;
  }

  public int getSize() {
    return this.size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public String getFileName() {
    return this.fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getLinkName() {
    return this.linkName;
  }

  public void setLinkName(String linkName) {
    this.linkName = linkName;
  }

  /**
   * The path is only right while the current context's course owns this group, because the course
   * id comes from the context and not from the group.
   */
  public String getDownloadPath()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    try
    {
      blackboard.platform.filesystem.manager.GroupFileManager gMgr = (blackboard.platform.filesystem.manager.GroupFileManager)FileSystemServiceFactory.getInstance().getFileManager(Group.DATA_TYPE);
      String path = gMgr.getWebRootDirectory(ctx.getCourseId(), this.groupId);
      // Each file sits in a folder named after its own id, so a web root "/courses/c/groups/g", id
      // "_7_1" and file "a.pdf" give "/courses/c/groups/g/_7_1/a.pdf".
      path = path + "/" + getId().toExternalString() + "/" + this.fileName;
      return path;
    }
    catch (FileSystemException e)
    {
      // On a file system failure the error is logged and an empty string is returned, so callers
      // get no exception and must treat "" as no link.
      LogServiceFactory.getInstance().logError("could not create download path for group file id:" + getId().toExternalString(), e); }
    return "";
  }

  public String getSubmitterLocaleName()
  {
    // Without a submitter the lookup is skipped and an empty name is shown.
    if (this.submitterId == null)
      return "";
    return BlogCache.get().getLocaleName(this.submitterId);
  }

  static
  {
    DATA_TYPE = new DataType(GroupFile.class);
  }

public static final DataType DATA_TYPE;
}
