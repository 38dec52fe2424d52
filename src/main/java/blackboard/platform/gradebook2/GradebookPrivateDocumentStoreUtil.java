package blackboard.platform.gradebook2;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class GradebookPrivateDocumentStoreUtil
{	
	private static final String PRIVATEDOC = "privatedoc";
	private static final String GRADEBOOK = "gradebook";
	
	// these modules are PREFIXED to the grade_xid when put into the cs folder
	public static final String ATTEMPT = "attempt";
	public static final String GROUPATTEMPT = "groupattempt";
	public static final String GRADE_DETAIL = "gradeDetail";
	public static final String GRADE_HISTORY = "gradeHistory";
	public static final String ATTEMPT_NOTES = "attemptNotes";
	public static final String GROUPATTEMPT_NOTES = "groupattemptNotes";
	public static final String GRADE_DETAIL_NOTES = "gradeDetailNotes";
	public static final String GRADE_HISTORY_NOTES = "gradeHistoryNotes";
  public static final String NOTES_AND_FEEDBACK = "notesAndFeedback";
	

	public static final String GRADEBOOK_PRIVATE_DOC_FOLDER_PATH  =
    "/" + GRADEBOOK + "/" + NOTES_AND_FEEDBACK + "/";

	/**
	 * These numbers are the capture group positions in GRADE_COMMENTS_URL_PATTERN and must follow
	 * its group order.
	 */
	public static final int GRADE_COMMENTS_TYPE_GROUP = 1;
  public static final int GRADE_COMMENTS_ID_GROUP = 2;
  public static final int GRADE_COMMENTS_TIME_GROUP = 3;
  
  /**
   * NOTES_AND_FEEDBACK is left out because it is the parent folder, not a type folder. A new type
   * prefix must be added here, or its paths will not match.
   */
  private static final String TYPE_GROUP = "(" + ATTEMPT + "|" + ATTEMPT_NOTES + "|" +
    GRADE_DETAIL + "|" + GRADE_DETAIL_NOTES + "|" +
    GRADE_HISTORY + "|" + GRADE_HISTORY_NOTES + "|" +
    GROUPATTEMPT + "|" + GROUPATTEMPT_NOTES + ")";

  /**
   * Matches paths under the notes-and-feedback folder. Group 1 is the type folder, group 2 is
   * everything up to the next slash (lazy), and group 3 is the rest. For example,
   * "/gradebook/notesAndFeedback/attemptNotes/abc/f.txt" gives "attemptNotes", "abc" and "f.txt".
   */
  public static final Pattern GRADE_COMMENTS_URL_PATTERN =
    Pattern.compile(GRADEBOOK_PRIVATE_DOC_FOLDER_PATH + TYPE_GROUP + "/" +
                    "(.+?)" + "/" + "(.+)");

	public static boolean hasEmbeddedGradingNotesAndFeedbackFiles(Course course)
      throws PersistenceException
	{
		return getPrivateDocManager().resourceExists(course, GRADEBOOK_PRIVATE_DOC_FOLDER_PATH);
	}
	
	public static String extractGradebookNotesAndFeedbackRelativePath(String fullPath)
	{
	  String relativePath = "";
	  
	  if(StringUtil.isEmpty(fullPath))
	  {
	    return relativePath;
	  }
	  
	  int position = fullPath.indexOf(GRADEBOOK_PRIVATE_DOC_FOLDER_PATH);
	  if(position > -1)
	  {
	    // Skips the leading slash of the folder path, so the result is relative.
	    // "/x/gradebook/notesAndFeedback/a.txt" gives "gradebook/notesAndFeedback/a.txt". A null
	    // or empty input, or one that lacks the folder, gives "".
	    relativePath = fullPath.substring(position + 1, fullPath.length());
	  }
	  
	  return relativePath;
	}
	
	public static List<String> getAllEmbeddedGradingNotesAndFeedbackFiles(Course course) 
	{
	  // Get all the files in the gradebook private doc folder
	  List<String> filesList = new ArrayList<String>();	  
	  try
	  {
      // Any failure, including a failed load, is rethrown unchecked rather than returning an empty
      // list.
      ResourceFolder folder = getPrivateDocManager().loadFolder(course, GRADEBOOK + "/" + NOTES_AND_FEEDBACK);
      List<String> resources = folder.getDirectoryListing(true);
      for(String resource: resources)
      {
        if(isFile(resource))
          filesList.add(resource);
      }
	  	return filesList;
	  }
	  catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

  /**
   * Determines if the given path string points to a file; if an extension exist
   * it must be a file.
   * 
   * @return true if the file contains an extension
   */
  private static boolean isFile(String path)
  {
    // An extensionless entry counts as a folder, so a file without an extension is left out of
    // listings.
    return StringUtil.notEmpty(FileUtil.getFileExtension(path));
  }	
	
	public static String getAttemptFilePath(Id attemptId, boolean notesFlag)
	{
	  return buildAttemptFilePath(attemptId, notesFlag);
	}

  public static String getGroupAttemptFilePath(Id groupAttemptId, boolean notesFlag)
  {
    return buildGroupAttemptFilePath(groupAttemptId, notesFlag);
  }

  public static String getAttemptFilePath(AttemptDetail attempt, boolean notesFlag)
  {
		// An overridden group attempt uses the member's own attempt folder, not the shared group
		// folder.
		if(attempt.isGroupAttempt() && !attempt.isOverride()){
    	return getGroupAttemptFilePath(attempt.getGroupAttemptId(), notesFlag);
    }
  	return getAttemptFilePath(attempt.getId(), notesFlag);
  }
  
  public static String getOverrideGradeFilePath(Id gradeId, boolean notesFlag)
  {
    return buildOverridenGradeFilePath(gradeId, notesFlag);
  }

  public static String getGradeHistoryFilePath(Id gradeId, long historyTime, 
                                               boolean notesFlag)
  {
    return buildGradeHistoryFilePath(gradeId, historyTime, notesFlag);
  }

  /**
   * Gives "/gradebook/notesAndFeedback/gradeHistory[Notes]/<grade xid>/<historyTime>". The time
   * segment is what extractHistoryTime parses back.
   */
  private static String buildGradeHistoryFilePath(Id gradeId, long historyTime,
                                                  boolean notesFlag)
  {
    StringBuilder folderPath = new StringBuilder(GRADEBOOK_PRIVATE_DOC_FOLDER_PATH);
    
    if (notesFlag)
    {
      folderPath.append(GRADE_HISTORY_NOTES);
    }
    else
    {
      folderPath.append(GRADE_HISTORY);
    }

    folderPath.append("/");
    // append the xid of the grade
    folderPath.append(gradeId.toExternalString());
    // append the history time as a long
    folderPath.append("/");
    folderPath.append(historyTime);

    return folderPath.toString();
  }

  private static String buildAttemptFilePath(Id attemptId, boolean notesFlag)
	{
    StringBuilder folderPath = new StringBuilder(GRADEBOOK_PRIVATE_DOC_FOLDER_PATH);

    if(notesFlag){
    	folderPath.append(ATTEMPT_NOTES);
    }
    else{
    	folderPath.append(ATTEMPT);
    }
    
    // append the xid of the attempt
    folderPath.append("/");
    folderPath.append(attemptId.toExternalString());
    
    return folderPath.toString();

	}

  private static String buildGroupAttemptFilePath(Id groupAttemptId, boolean notesFlag)
  {
    StringBuilder folderPath = new StringBuilder(GRADEBOOK_PRIVATE_DOC_FOLDER_PATH);

    if(notesFlag){
      folderPath.append(GROUPATTEMPT_NOTES);
    }
    else{
      folderPath.append(GROUPATTEMPT);
    }
    
    // append the xid of the attempt
    folderPath.append("/");
    folderPath.append(groupAttemptId.toExternalString());
    
    return folderPath.toString();

  }
  
	private static String buildOverridenGradeFilePath(Id gradeId, boolean notesFlag)
  {
    StringBuilder folderPath = new StringBuilder(GRADEBOOK_PRIVATE_DOC_FOLDER_PATH);

    if(notesFlag)
    {
      folderPath.append(GRADE_DETAIL_NOTES);
    }
    else
    {
      folderPath.append(GRADE_DETAIL);
    }
    
    // append the xid of the grade (from the attempt)
    folderPath.append("/");
    folderPath.append(gradeId.toExternalString());
    
    return folderPath.toString();
  }
	
	public static List<String> getRestoreTempFolderPath(String csRestoreTempPath)
	{
  	// Builds a local file system path, "<csRestoreTempPath>/privatedoc/gradebook", using the
  	// platform separator.
  	File tempFolder = new File(csRestoreTempPath + File.separator + 
  	                           PRIVATEDOC + File.separator + GRADEBOOK);
    return Arrays.asList(FileUtil.getDeepDirectoryListing(tempFolder));
	}

	public static String getExportTempFolderPath(String csExportTempPath)
	{
	  return csExportTempPath + File.separator + PRIVATEDOC;
	}
	  
	/**
	 * Handles the parsing of the resource path so that the content is copied into history.
	 * 
	 * @return true if succeeded, false otherwise
	 */
	public static boolean copyToHistory(long dateLogged, String srcDir, Id gradeId, boolean notesFlag)
	{
	  // A zero time has no history folder to target, so nothing is copied and false is returned.
	  if (dateLogged == 0L)
	  {
      return false;
	  }
	  
	  // Adjust for millis
	  dateLogged = dateLogged / 1000;
	  
    // Requires a current context with a course set.
    Course course = ContextManagerFactory.getInstance().getContext().getCourse();
    String tgtDir = getGradeHistoryFilePath(gradeId, dateLogged, notesFlag);
    return copy(course, srcDir, tgtDir);
	}
	
	/**
	 * Copies files from a group attempt to all attempts which belong to the group attempt
	 */
	public static void copyGroupAttemptFilesToAttempt(Id groupAttemptId, Id attemptId)
  {
    // Copies the feedback files, then the notes files. Both results are ignored.
    copyGroupAttemptFilesToAttempt(groupAttemptId, attemptId, false);
    copyGroupAttemptFilesToAttempt(groupAttemptId, attemptId, true);
  }
	
	private static boolean copyGroupAttemptFilesToAttempt(Id groupAttemptId, Id attemptId, boolean notesFlag)
	{
	  Course course = ContextManagerFactory.getInstance().getContext().getCourse();
	  String srcDir = getGroupAttemptFilePath(groupAttemptId, notesFlag);
	  String tgtDir = getAttemptFilePath(attemptId, notesFlag);
	  return copy(course, srcDir, tgtDir);
  }
	
	
	/**
	 * Copies the files of a source folder into a target folder, creating the
	 * target folder when there is something to copy.
	 * 
	 * @param course
	 * @param srcDir
	 * @param tgtDir
	 * @return whether copying was successful
	 */
	private static boolean copy(Course course, String srcDir, String tgtDir)
	{
		try
		{
			PrivateDocumentManager docMan = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager();

			// A missing source folder copies nothing yet still reports success.
			ResourceFolder srcFolder = getPrivateFolder(course, srcDir, false);
			if(srcFolder != null)
			{
	      List<String> contents = srcFolder.getDirectoryListing();
	      if(contents != null && !contents.isEmpty())
	      {
	        // The target folder is created only when there is something to copy.
	        ResourceFolder tgtFolder = getPrivateFolder(course, tgtDir, true);
	        String tgtFolderPath = tgtFolder.getLocation();
	        
	        // Copy each content file to the new hierarchy in the cs folder
	        for (String fullEntry : contents)
	        {
	          // Copy location is the target folder, the contents are full paths	          
	          docMan.copy(fullEntry, tgtFolderPath);
	        }
	      }
			}
	    
			return true;
		}
		catch (KeyNotFoundException e)
		{
			LogServiceFactory.getInstance().logError("Error copying embedded files to history", e);
			// Only these two exceptions give false. A failure wrapped by getPrivateFolder
			// propagates as RuntimeException.
			return false;
		}
		catch(PersistenceException e)
		{
			LogServiceFactory.getInstance().logError("Error copying embedded files to history", e);
			return false;
		}
	}
	
	/**
	 * Assuming the first part of the path is the history time, that is returned
	 * Otherwise null is returned
	 * 
	 * @param subPath
	 * @return historyTime
	 */
	public static Long extractHistoryTime(String subPath)
	{
	  // A null subPath throws NullPointerException. "1500/f.txt" gives 1500, while "f.txt" and
	  // "abc/f.txt" give null.
	  int firstSlash = subPath.indexOf("/");
	  if(firstSlash == -1)
	  {
	    return null;
	  }
	  
	  String historyTime = subPath.substring(0, firstSlash);
	  try
	  {
	    return Long.parseLong(historyTime);
	  }
	  catch (NumberFormatException e)
	  {
	    return null;
	  }
	}
	
	private static PrivateDocumentManager getPrivateDocManager()
	{
		PrivateDocumentManager privateDocumentManager =
      ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager();

		return privateDocumentManager;
	}
	
	/**
	 * Create a folder
	 * 
	 * @param course
	 * @param child
	 * @return location of the private folder
	 */
	public static String createPrivateFolder(Course course, String child)
  {
	  try
	  {
	    ResourceFolder folder = getPrivateFolder(course, child, true);
	    return folder.getLocation();
	  }
	  catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
	
	/**
	 * Get or Create a folder
	 * 
	 * @param course
	 * @param child
	 * @param createIfMissing
	 * @return resource folder at child folder
	 */
	private static ResourceFolder getPrivateFolder(Course course, String child, boolean createIfMissing)
	{
		try
		{
			// With createIfMissing false, a missing folder gives null. Callers must check for it.
			if (createIfMissing)
			{
				return getPrivateDocManager().createFolder(course, child);
			}
			else
			{
				try
				{
					return getPrivateDocManager().loadFolder(course, child);
				}
				catch (KeyNotFoundException e)
				{
					// a missing folder yields null
				}
				return null;
			}
		}
		catch (Exception e)
		{
			// Any other failure is wrapped unchecked.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Default title for a new comment.
	 * 
	 * @return the default title
	 */
	public static String getDefaultGradingCommentsTitle()
	{
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("content_exchange");
    return bundle.getString("gradebookimmodule.persist.csresult.default.grading.comments.title");
	}
}
