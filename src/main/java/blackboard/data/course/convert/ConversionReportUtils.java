package blackboard.data.course.convert;

import blackboard.data.course.Course;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.util.FileUtilEx;

import java.io.File;

/**
 * Contains a collection of common utilities needed for working with the conversion reports.  
 */
public class ConversionReportUtils
{
  /**
   * The name of the directory on the file system where the
   * conversion reports are located.
   */
  public static final String REPORT_DIRECTORY = "report";
  
  /**
   * File name pattern of the conversion risk report.
   */
  private static final String CONVERSION_RISK_REPORT_FILENAME = "ReportFile_%sconvert_riskSummary.json"; //$NON-NLS-1$
  
  /**
   * File name pattern of the conversion messages file.
   */
  private static final String CONVERSION_MESSAGES_FILENAME = "ReportFile_%sconvert.json"; //$NON-NLS-1$

  /**
   * Gets the root path for where the reports are written to the file system,
   * creating the directory if needed.
   *
   * @param courseId
   *          the course ID where the report would be found
   * @return the root path for the course's report
   */
  public static String getFilesystemRoot(String courseId)
      throws FileSystemException
  {
    // The cast assumes the course file manager is a CourseFileManager; any other type throws
    // ClassCastException.
    CourseFileManager fMgr = 
      (CourseFileManager)FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
    // For a course root R the result is R/report.
    File destDir = new File( fMgr.getRootDirectory(courseId), REPORT_DIRECTORY );
    // Runs on every call, so callers can write straight into the returned path without creating
    // it.
    FileUtilEx.mkdirs( destDir );
    return destDir.getAbsolutePath();
  }  

  /**
   * Gets the name of the conversion risk report file.
   *
   * @param reportId
   *          the ID of the conversion risk report
   * @return the filename for the conversion risk report
   */
  public static String getConversionRiskReportFilename(String reportId)
  {
    // The id goes directly before "convert" with no separator: "abc" gives
    // "ReportFile_abcconvert_riskSummary.json", and null gives
    // "ReportFile_nullconvert_riskSummary.json".
    return String.format(CONVERSION_RISK_REPORT_FILENAME, reportId);
  }  
  
  /**
   * Gets the name of the conversion messages file.
   *
   * @param reportId the ID of the conversion messages
   * @return the filename for the conversion messages file
   */
  public static String getConversionMessagesFilename(String reportId)
  {
    return String.format(CONVERSION_MESSAGES_FILENAME, reportId);
  }  
  
  /**
   * Gets the filesystem location for the file.
   *
   * @param course the course whose report directory is used
   * @param fileName the name of the file in the report directory to link to
   * @return the filesystem location for the file
   * @throws FileSystemException if there was an error getting the filesystem root
   */
  public static String getFilesystemLocation(Course course, String fileName)
      throws FileSystemException
  {
    // Uses the platform separator, while getXythosLocation always uses "/".
    return getFilesystemRoot(course.getCourseId()) + File.separator + fileName;
  }
  
  /**
   * Gets the xythos location for the file.
   *
   * @param fileName the name of the file in the report directory to link to
   * @return the xythos location for the file
   */
  public static String getXythosLocation(String fileName)
  {
    // For example, "report/ReportFile_abcconvert.json".
    return REPORT_DIRECTORY + "/" + fileName;
  }
}
