package blackboard.platform.filesystem.manager;

import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.util.StringUtil;

import java.io.File;

/**
 * Business logic for access to the QUESTION content.
 *
 */
public class QuestionFileManager extends AbstractFileManager
{
  /**
   * Subdirectory name under the course root, used for both the web path and the File path.
   */
  public static final String QUESTION_DIR = "question";
  public static final String EMBED_DIR = "embedded";

  /**
   * Constructs a web accessible question directory reference for a specific
   * Course and Question identified.
   *
   * @param courseId - the unique id for a specific course.
   * @param questionId - the unique id for a specific question under the course directory.
   * @return A string reference to the generic location in the filesystem that the question is at.
   * @throws FileSystemException - If the id for the course is empty or invalid.
   */
  public String getWebQuestionDirectory(String courseId, String questionId) throws FileSystemException
  {
    if(StringUtil.isEmpty(courseId))
    {
      throw new FileSystemException("Invalid Course Id:"+courseId);
    }
    StringBuilder wBuffer = new StringBuilder();
    // The result is the course web root followed by "question/", the question id and '/', e.g. id
    // "q7" ends in "question/q7/".
    wBuffer.append(getCourseFileManager().getWebRootDirectory(courseId));
    wBuffer.append(QUESTION_DIR);
    wBuffer.append('/');
    // questionId is appended as given; only the course id is checked.
    wBuffer.append(questionId);
    wBuffer.append('/');

    return wBuffer.toString();
  }

  /** 
   * Descend into the appropriate sub directory for a specific question.
   * 
   * @param strCourseId - the unique id for a specific course.
   * @param questionIdStr - the unique id for a specific question under the course directory.
   * @return A File reference to the directory in the filesystem the question is at
   * @throws FileSystemException - If the id for the course is empty or invalid.
   */
  @Deprecated
  public File getQuestionDirectory(String strCourseId, String questionIdStr) throws FileSystemException
  {
    // getRootDirectory throws FileSystemException for an empty course id before any File is built.
    File questionsRootDir = getRootDirectory(strCourseId);
    File questionDir = new File(questionsRootDir, questionIdStr);
    return questionDir;
  }

  /**
   * Constructs an absolute reference to the question root directory.
   *
   * @param courseId - the unique id for a specific course.
   * @return A File reference to the root location in the filesystem the questions are at.
   * @throws FileSystemException - If the id for the course is empty or invalid.
   */
  private File getRootDirectory(String courseId) throws FileSystemException
  {
    if(StringUtil.isEmpty(courseId))
    {
      throw new FileSystemException("Invalid Course Id:"+courseId);
    }
    // The path is <course root>/question; the directory is neither created nor checked for
    // existence here.
    File result = new File(getCourseFileManager().getRootDirectory(courseId), QUESTION_DIR);
    return result;
  }
}
