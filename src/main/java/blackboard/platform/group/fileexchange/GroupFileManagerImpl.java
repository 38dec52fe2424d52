/*
 * Carries out the group file exchange by pairing database records from GroupFileDAO with files
 * under the group's root directory on disk, where each file lives in a folder named after its
 * record id. Adding writes the records first to get that id, then copies the upload there and
 * records its size; deleting removes the records first and then the file and its folder. Both
 * resolve the root from the course in the current request context. Access checks combine the
 * context's course, course role, group and group membership, and every stored name is checked to
 * stay inside its folder before the disk is touched.
 */
package blackboard.platform.group.fileexchange;

import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.GroupDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

public class GroupFileManagerImpl
  implements GroupFileManager
{
  public Collection<GroupFile> getGroupFiles(Id groupId)
  {
    return GroupFileDAO.get().loadByGroupId(groupId);
  }

  /**
   * givenFileName becomes the display name and fileName both the stored name and the name on disk;
   * file is only read from.
   */
  public void addFile(Id groupId, String givenFileName, File file, String fileName)
  {
    OutputStream out = null;
    try
    {
      Context ctx = ContextManagerFactory.getInstance().getContext();
      blackboard.platform.filesystem.manager.GroupFileManager gMgr = (blackboard.platform.filesystem.manager.GroupFileManager)FileSystemServiceFactory.getInstance().getFileManager(Group.DATA_TYPE);

      File newFileDest = gMgr.getRootDirectory(ctx.getCourseId(), groupId);

      // The records exist before the name check below, so a rejected name throws after both rows
      // are inserted.
      Id newGroupFileId = GroupFileDAO.get().addFile(groupId, ctx.getCourseMembership().getId(), givenFileName, fileName);

      newFileDest = new File(newFileDest, newGroupFileId.getExternalString() + File.separatorChar);
      File fileDir = newFileDest;
      File target = new File(fileDir, fileName);
      // A name such as "../x" resolves outside the per-file folder and is refused before anything
      // is created on disk.
      if (!isWithinDirectory(fileDir, target))
      {
        throw new IllegalArgumentException("invalid file name: " + fileName);
      }
      // The result of mkdir is not checked; if the folder is missing, the FileOutputStream below
      // fails and the error surfaces as a RuntimeException.
      fileDir.mkdir();
      newFileDest = target;

      out = new FileOutputStream(newFileDest);
      FileUtil.writeFileToStream(file, out);
      // The size recorded is the length of the copy just written, not of the source file.
      GroupFileDAO.get().updateFileSize(newGroupFileId, newFileDest.length());
    }
    catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    catch (FileSystemException e) {
      throw new RuntimeException(e);
    }
    finally {
      if (out != null)
        try {
          // Closing is kept separate so that a close failure is only logged and does not hide an
          // earlier exception.
          out.close();
        } catch (IOException e) {
          LogServiceFactory.getInstance().logError("error closing file output stream during group file exchange upload", e);
        }
    }
  }

  public boolean deleteFile(Id fileId, Id groupId)
  {
    try {
      // The record is loaded first because its file name and group are needed to find the file on
      // disk after the rows are gone.
      GroupFile fileToBeDeleted = GroupFileDAO.get().loadById(fileId);

      if (fileToBeDeleted == null)
      {
        return false;
      }

      if (!GroupFileDAO.get().deleteFile(fileId, groupId))
      {
        return false;
      }

      Context ctx = ContextManagerFactory.getInstance().getContext();

      blackboard.platform.filesystem.manager.GroupFileManager gMgr = (blackboard.platform.filesystem.manager.GroupFileManager)FileSystemServiceFactory.getInstance().getFileManager(Group.DATA_TYPE);

      // This group id matches the groupId argument, since the link delete above only succeeds for
      // that pair.
      File fileLocation = gMgr.getRootDirectory(ctx.getCourseId(), fileToBeDeleted.getGroupId());
      fileLocation = new File(fileLocation, fileToBeDeleted.getId().getExternalString() + File.separatorChar);
      File file = new File(fileLocation, fileToBeDeleted.getFileName());

      boolean inside;
      try
      {
        inside = isWithinDirectory(fileLocation, file);
      }
      catch (IOException e)
      {
        throw new RuntimeException(e);
      }
      if (!inside)
      {
        throw new RuntimeException("cannot delete the file");
      }

      // A file already missing from disk still counts as deleted, because its records are gone.
      if (!file.exists())
      {
        return true;
      }

      if (!file.canWrite())
      {
        throw new RuntimeException("cannot delete the file");
      }

      if (!file.delete())
      {
        throw new RuntimeException("file was not deleted");
      }

      // The folder is removed only if now empty; a failure here is ignored.
      fileLocation.delete();
      return true;
    }
    catch (FileSystemException e) {
      throw new RuntimeException(e);
    }
    catch (KeyNotFoundException e)
    {
      return false;
    }
    catch (PersistenceRuntimeException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Without a course there is no access. With no course membership only a system admin is allowed;
   * course builders, instructors, teaching assistants and graders are allowed for any group of the
   * course; any other member is allowed only for the context's own group and only with a group
   * membership.
   */
  public boolean canAccessFileExchange(Id groupId)
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();

    if (ctx.getCourseId() == null)
    {
      return false;
    }

    CourseMembership cm = ctx.getCourseMembership();

    if (cm == null)
    {
      if (ctx.getUser().getSystemRole() == User.SystemRole.SYSTEM_ADMIN)
      {
        return true;
      }
    }
    else
    {
      if ((cm.getRole().equals(CourseMembership.Role.COURSE_BUILDER)) || (cm.getRole().equals(CourseMembership.Role.INSTRUCTOR)) || (cm.getRole().equals(CourseMembership.Role.TEACHING_ASSISTANT)) || (cm.getRole().equals(CourseMembership.Role.GRADER)))
      {
        return isGroupBelongToCourse(groupId, ctx.getCourseId());
      }

      if (ctx.getGroupId().equals(groupId))
      {
        GroupMembership gm = ctx.getGroupMembership();
        return gm != null;
      }
      return false;
    }

    return false;
  }

  private static boolean isWithinDirectory(File dir, File file) throws IOException
  {
    String dirPath = dir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // The separator is appended so that a folder "/g/12" does not match "/g/123/a"; a path equal
    // to the folder itself also returns false.
    return filePath.startsWith(dirPath + File.separator);
  }

  private boolean isGroupBelongToCourse(Id groupId, Id courseId)
  {
    try {
      Group group = GroupDbLoader.Default.getInstance().loadById(groupId);
      // A group that cannot be found counts as not in the course, while other load failures are
      // rethrown unchecked.
      return group.getCourseId().equals(courseId);
    }
    catch (KeyNotFoundException e) {
      return false;
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }
}
