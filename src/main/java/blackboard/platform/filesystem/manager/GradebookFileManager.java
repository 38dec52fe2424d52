package blackboard.platform.filesystem.manager;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.gradebook2.AttemptFileType;
import blackboard.platform.gradebook2.GroupAttempt;

import java.io.File;

/**
 * The file manager for manipulating gradebook paths and directory.
 */
public class GradebookFileManager extends AbstractFileManager
{
    /**
     * @param crsId the id of the course whose files we are looking for.
     * @return the web directory where the course uses to store the website
     * contents.
     * @throws FileSystemException if there is an error in getting a pointer to
     * the file system directory.
     */
    public String getWebContentDirectory(Id crsId) throws FileSystemException
    {
        // Assumes the course web root ends with '/', which gives for example "<course web
        // root>gradebook/".
        StringBuffer webContentDir = new StringBuffer();
        webContentDir.append(getCourseFileManager().getWebRootDirectory(crsId));
        webContentDir.append("gradebook");
        webContentDir.append('/');

        return webContentDir.toString();
    }

    /**
     * @param crsId the id of the course whose files we are looking for.
     * @return the web directory where the course uses to store the website
     * contents.
     * @throws FileSystemException if there is an error in getting a pointer to
     * the file system directory.
     */
    public String getWebContentDirectory(Id crsId, Id contentId) throws FileSystemException
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getWebContentDirectory(crsId));
        sb.append(contentId.toExternalString());
        sb.append('/');
        return sb.toString();
    }

    /**
     * @param courseId the id of the course whose files we are looking for.
     * @return the root directory where the course uses to store the website
     * @throws FileSystemException if there is an error in getting a pointer to
     * the directory.
     */
    public File getGradebookDirectory(Id courseId) throws FileSystemException
    {
        // Rejects a missing course id up front instead of resolving it to a fallback course.
        if (courseId == null || !courseId.isSet())
        {
            throw new FileSystemException("Invalid Course Id:" + courseId);
        }
        File result = new File(getCourseFileManager().getRootDirectory(courseId), "gradebook");
        if (!result.exists())
        {
            result.mkdirs();
        }
        return result;
    }

    /**
     * @param courseId the id of the course whose files we are looking for.
     * @param attemptId The attempt Id.
     * @return the root directory where the course uses to store the website
     * contents.
     * @throws FileSystemException if there is an error in getting a pointer to
     * the directory.
     */
    public File getGradebookDirectory(Id courseId, Id attemptId) throws FileSystemException
    {
        // Only the attempt id is checked here. The course id is validated by the nested call.
        if (attemptId == null || !attemptId.isSet())
        {
            throw new FileSystemException("Invalid Attempt Id:" + attemptId);
        }
        File result = new File(getGradebookDirectory(courseId), attemptId.toExternalString());
        if (!result.exists())
        {
            result.mkdirs();
        }
        return result;
    }

    /**
     * @param attemptId The attempt Id
     * @param courseId the id of the course whose files we are looking for.
     * @param fileGuid The GUID of the file.
     * @return The directory where the instructor has access to the file.
     * @throws FileSystemException if there is an error in getting a pointer to
     * the directory.
     */
    public File getGradebookInstructorDirectory(Id courseId, Id attemptId, String fileGuid) throws FileSystemException
    {
        if (fileGuid == null || fileGuid.length() == 0)
        {
            throw new FileSystemException("Invalid File GUID:" + fileGuid);
        }
        // Because of the trailing separator the result is "<attempt dir>/instructor/<guid>/", and
        // mkdirs creates both levels.
        String localDirName = "instructor" + File.separatorChar + fileGuid + File.separatorChar;
        File result = new File(getGradebookDirectory(courseId, attemptId), localDirName);
        if (!result.exists())
        {
            result.mkdirs();
        }
        return result;
    }

    /**
     * @param attemptId The attempt Id
     * @param courseId the id of the course whose files we are looking for.
     * @param fileGuid The GUID of the file.
     * @return The directory where the student can get access to the file.
     * @throws FileSystemException if there is an error in getting a pointer to
     * the directory.
     */
    public File getGradebookStudentDirectory(Id courseId, Id attemptId, String fileGuid) throws FileSystemException
    {
        if (fileGuid == null || fileGuid.length() == 0)
        {
            throw new FileSystemException("Invalid File GUID:" + fileGuid);
        }
        // Same layout as the instructor directory, with "student" in place of "instructor".
        String localDirName = "student" + File.separatorChar + fileGuid + File.separatorChar;
        File result = new File(getGradebookDirectory(courseId, attemptId), localDirName);
        if (!result.exists())
        {
            result.mkdirs();
        }
        return result;
    }

    /**
     * @param courseId
     * @param attemptId
     * @param fileType
     * @return the directory name
     * @throws FileSystemException if there is an error in getting a pointer to
     * the file system directory.
     */
    public String getWebAttemptDirectory(Id courseId, Id attemptId, AttemptFileType fileType) throws FileSystemException
    {
        String strAttemptFolder = attemptId.toExternalString();
        // Group attempts get an extra "grp/" level, so a group attempt and a plain attempt with
        // the same external id do not share a folder.
        if (attemptId.getDataType() == GroupAttempt.DATA_TYPE)
        {
            strAttemptFolder = "grp/" + attemptId.toExternalString();
        }
        
        return this._getWebAttemptDirectory(courseId, strAttemptFolder, fileType.getFolderName());
    }
    
    private String _getWebAttemptDirectory(Id courseId, String attemptId, String attemptFolderName) throws FileSystemException
    {
        // Produces "<course web root>attempt/<attempt folder>/<type folder>/".
        String strWebAttemptDir = getCourseFileManager().getWebRootDirectory(courseId) +
                                  "attempt" +
                                  '/' +
                                  attemptId +
                                  '/' +
                                  attemptFolderName + 
                                  '/';
        return strWebAttemptDir;
    }

    private String _getWebAttemptDirectory(String courseId, String attemptId, String attemptFolderName)
    {
        String strWebAttemptDir = getCourseFileManager().getWebRootDirectory(courseId) +
                                  "attempt" +
                                  '/' +
                                  attemptId +
                                  '/' +
                                  attemptFolderName + 
                                  '/';
        return strWebAttemptDir;
    }

    /**
     * Same group-attempt prefix rule as the AttemptFileType overload, but the type folder comes
     * from the single-letter mapping below.
     */
    public String getWebAttemptDirectory(Id courseId, Id attemptId, AttemptFile.FileType fileType) throws FileSystemException
    {
        String strAttemptFolder = attemptId.toExternalString();
        if (attemptId.getDataType() == GroupAttempt.DATA_TYPE)
        {
            strAttemptFolder = "grp/" + attemptId.toExternalString();
        }
        
        return getWebAttemptDirectory(courseId, strAttemptFolder, fileType);
    }
    
    public String getWebAttemptDirectory(Id crsId, String attemptId, AttemptFile.FileType fileType) throws FileSystemException
    {
        try
        {
            // The Id is turned into the course's string courseId before the path is built, so both
            // overloads yield the same web path for the same course.
            return getWebAttemptDirectory(getCourseObject(crsId).getCourseId(), attemptId, fileType);
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.attempt");
            throw new FileSystemException(errMsg, e);
        }
    }

    public String getWebAttemptDirectory(String courseId, String attemptId, AttemptFile.FileType fileType) throws FileSystemException
    {
        try
        {
            // Any file type not listed below, including null, falls back to "s", the student
            // folder.
            String typeDir = "s";
            if (fileType == AttemptFile.FileType.STUDENT)
            {
                typeDir = "s";
            }
            else if (fileType == AttemptFile.FileType.INSTRUCTOR_COMMENTS)
            {
                typeDir = "c";
            }
            else if (fileType == AttemptFile.FileType.INSTRUCTOR_NOTES)
            {
                typeDir = "n";
            }
            
            String strWebAttemptDir = _getWebAttemptDirectory(courseId, attemptId, typeDir) ;
            
            return strWebAttemptDir;
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.attempt");
            throw new FileSystemException(errMsg, e);
        }
    }

    /**
     * @param courseId
     * @param attemptId
     * @param fileType
     * @return the directory
     * @throws FileSystemException if there is an error in getting a pointer to
     * the file system directory.
     */
    public File getAttemptDirectory(Id courseId, Id attemptId, AttemptFileType fileType) throws FileSystemException
    {
        String strAttemptFolder = attemptId.toExternalString();
        // Uses equals here, while the web variant compares with ==. Both apply the same "grp"
        // prefix.
        if (attemptId.getDataType().equals(GroupAttempt.DATA_TYPE))
        {
            strAttemptFolder = "grp" + File.separatorChar + attemptId.toExternalString();
        }

        String strAttemptDir = "attempt" +
                               File.separatorChar +
                               strAttemptFolder +
                               File.separatorChar +
                               fileType.getFolderName() + 
                               File.separatorChar;

        File fAttemptDir;
        try
        {
            fAttemptDir = new File(getCourseFileManager().getRootDirectory(courseId), strAttemptDir);
        }
        catch (Exception e)
        {
            // A failure to find the course root escapes unwrapped as a RuntimeException, not as a
            // FileSystemException.
            throw new RuntimeException(e);
        }
        if (!fAttemptDir.exists())
        {
        	// Unlike the sibling methods, a failed mkdirs is reported as an error instead of
        	// returning a directory that does not exist.
        	if (!fAttemptDir.mkdirs())
        	{
        		throw new FileSystemException("Cannot create directory " + fAttemptDir);
        	}
        }
        return fAttemptDir;
    }

    public File getAttemptDirectory(Id courseId, Id attemptId, AttemptFile.FileType fileType) throws FileSystemException
    {
        try
        {
            // The Id is resolved to a Course first, then to its string courseId for the path.
            return getAttemptDirectory(getCourseObject(courseId), attemptId, fileType);
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.attempt");
            throw new FileSystemException(errMsg, e);
        }
    }

    public File getAttemptDirectory(Course crs, Id attemptId, AttemptFile.FileType fileType) throws FileSystemException
    {
        return getAttemptDirectory(crs.getCourseId(), attemptId, fileType);
    }

    public File getAttemptDirectory(String courseId, Id attemptId, AttemptFile.FileType fileType) throws FileSystemException
    {
        try
        {
            // Uses the same s/c/n mapping and "s" default as getWebAttemptDirectory, so web and
            // disk paths stay in step.
            String typeDir = "s";
            if (fileType == AttemptFile.FileType.STUDENT)
            {
                typeDir = "s";
            }
            else if (fileType == AttemptFile.FileType.INSTRUCTOR_COMMENTS)
            {
                typeDir = "c";
            }
            else if (fileType == AttemptFile.FileType.INSTRUCTOR_NOTES)
            {
                typeDir = "n";
            }
            String strAttemptFolder = attemptId.toExternalString();
            if (attemptId.getDataType().equals(GroupAttempt.DATA_TYPE))
            {
                strAttemptFolder = "grp" + File.separatorChar + attemptId.toExternalString();
            }
            String strAttemptDir = "attempt" + File.separatorChar + strAttemptFolder + File.separatorChar + typeDir + File.separatorChar;
            File fAttemptDir = new File(getCourseFileManager().getRootDirectory(courseId), strAttemptDir);
            if (!fAttemptDir.exists())
            {
                fAttemptDir.mkdirs();
            }
            return fAttemptDir;
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.attempt");
            throw new FileSystemException(errMsg, e);
        }
    }
}
