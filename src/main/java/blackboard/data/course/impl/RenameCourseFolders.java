/*
 * Renames a course's stored content to match a new name in three steps: the local course file
 * directory, then the default content home folder, then the private documents folder. The
 * constructor stores the course and the new name, and rename runs the steps in that order. Each
 * step acts only if its source exists. There is no rollback, so if a later step fails, the earlier
 * moves stay in place.
 */
package blackboard.data.course.impl;

import blackboard.data.course.Course;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;

import java.io.File;

/**
 * @exclude
 * 
 */
public class RenameCourseFolders
{
    /**
     * Name of the data subdirectory under the course file root, the same "1" that
     * CourseManagerImpl.recycle uses for the recycle directory.
     */
    private static final String VI_DATA_DIRECTORY = "1";
    /**
     * The course that rename operation is being performed one.
     */
    private Course _courseToRename;

    /**
     * The new name.
     */
    private String _newName;
    
    public RenameCourseFolders(Course courseToRename, String newName)
    {
        _courseToRename = courseToRename;
        _newName = newName;
    }
    
    /**
     * Rename all course's content.
     * @throws Exception
     */
    public void rename() throws Exception
    {
        // The catch rethrows unchanged, so the first step that fails stops the remaining steps.
        try
        {
            renameLocalCourseFolder();
            renameCourseHomeFolder();
            renameCoursePrivateDocFolder();
            
        }
        catch (Exception e)
        {
            throw e;
        }
    }
   
    /**
     * Rename the course's private documents folder.
     * @throws Exception
     */
    private void renameCoursePrivateDocFolder() throws Exception
    {
        DocumentManagerEx docMgr = getDocumentManagerEx();
        PrivateDocumentManager privateDocMgr = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager();
        // The old location is computed from the Course object, and the new location from the new
        // name string alone.
        String privateDocHomeDir = privateDocMgr.getCourseLocation(_courseToRename);
        if(docMgr.getDocumentWithAdminContext(privateDocHomeDir) != null)
        {
           String newPrivateDocDir = privateDocMgr.getCourseLocation(_newName);
           docMgr.move(privateDocHomeDir, newPrivateDocDir, IDocumentManager.DuplicateFileHandling.ThrowError, true);
        }
    }
    
    /**
     * Gets the document manager extension.
     * @return
     */
    private DocumentManagerEx getDocumentManagerEx()
    {
        return ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    }

    /**
     * Rename course home folder.
     * @throws Exception
     */
    private void renameCourseHomeFolder() throws Exception
    {
        // Load course's content folder if any.
        DocumentManagerEx docMgr = getDocumentManagerEx();
        // Only a course that uses the default home directory gets its folder moved; a custom home
        // directory is left where it is.
        if(docMgr.isUsingDefaultHomeDirectory(_courseToRename))
        {
            String homeDir = docMgr.getDefaultHomeDirectory(_courseToRename);
            if(docMgr.getDocumentWithAdminContext(homeDir) != null)
            {
                // The new default path depends on whether the site is a course or an organization,
                // passed as the negation of isOrganization.
                String newHomeDir = docMgr.getDefaultHomeDirectory(_newName, !_courseToRename.isOrganization());
                docMgr.move(homeDir, newHomeDir, IDocumentManager.DuplicateFileHandling.ThrowError, true);
            }
        }
    }
    
    /**
     * Rename the course's local folder.
     * @throws FileSystemException
     */
    private void renameLocalCourseFolder() throws FileSystemException
    {
        CourseFileManager courseFileMgr = (CourseFileManager)FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
        File courseDir = courseFileMgr.getRootDirectory(_courseToRename);
        
        if (courseDir.exists())
        {
            // move the directory to the new name under the data directory
            File rootCourseDir = new File(courseFileMgr.getRootDirectory(), VI_DATA_DIRECTORY);
            // The target is always root/"1"/newName, wherever the old directory lay, and a false
            // result from renameTo is turned into an IllegalStateException.
            File newCourseDir = new File(rootCourseDir, _newName);
            if (!courseDir.renameTo(newCourseDir))
            {
                throw new IllegalStateException("Could not move course folder " + courseDir + " to " + newCourseDir);
            }
        }
    }
}
