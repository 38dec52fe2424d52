package blackboard.platform.log.impl;

import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.PlatformUtil;
import blackboard.util.zip.ZipUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Class for archiving the log files to facilitate easy tech support
 */
public class LogArchiver
{
  private static final List<String> APACHE_LOGS = Arrays.asList("httpd/error_log", "httpd/mod_jk.log", "httpd/access_log",
                                                                "httpd/mod_gzip.log");

  private static final String[] UNMANAGED_LOG_PREFIXES = { "content-exchange/invoke.log", "install/",
                                                           "move-course-content/", "snapshot/", "system-info/tracking.xml",
                                                           "update-tools/" };

  private final File _logDir;
  private final String _absLogDir;
  private LogFileFilter _filter;

  public LogArchiver(File bbRootDir)
  {
    _logDir = new File(bbRootDir, "logs");
    _absLogDir = PlatformUtil.convertToForwardSlashes(_logDir) + "/";
    _filter = new LogFileFilter();
  }

  /**
   * Archives the log files and returns the archive File
   * @return the archive File
   */
  public File run()
  {
    try
    {
      // Order matters: files are zipped first, Apache logs are truncated next, and other files are
      // deleted last. An IOException while zipping therefore leaves every log in place.
      Map<String, File> zipPaths = findLogFilesToArchive();
      File targetFile = archiveLogFiles(zipPaths);
      truncateApacheLogs();
      deleteLogFiles(zipPaths);
      return targetFile;
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Recursively iterates through all files in the log dir and any subdirectories, applies the appropriate filter, and
   * returns a map of log file entry paths within the zip archive to log files.
   * @return map of zip entry paths to log files
   */
  private Map<String, File> findLogFilesToArchive()
  {
    Map<String, File> zipPaths = new HashMap<String, File>();

    String[] logFiles = FileUtilEx.getDeepDirectoryListing(_logDir, _filter);

    for (String absLogPath : logFiles)
    {
      // determine relative path from logs dir

      String relLogPath = relativeToLogDir(absLogPath);

      // build a map of log path to zip file path
      zipPaths.put("logs/" + relLogPath, new File(absLogPath));
    }
    return zipPaths;
  }

  /**
   * Returns the filter used to select log files
   * @return the log file filter
   */
  protected LogFileFilter getLogFileFilter()
  {
    return _filter;
  }

  private String relativeToLogDir(String absLogPath)
  {
    // _absLogDir ends with '/', so results have no leading slash and compare directly with
    // APACHE_LOGS and the prefix lists. replace() removes every occurrence of the directory, not
    // only the leading one.
    return PlatformUtil.convertToForwardSlashes(absLogPath).replace(_absLogDir, "");
  }

  /**
   * Archive zipPaths into a new zip file in the logs/archives directory
   * @param zipPaths map of zip entry paths to log files
   * @return the archive File
   * @throws IOException
   */
  private File archiveLogFiles(Map<String, File> zipPaths) throws IOException
  {
    // the archive file name carries a time stamp
    File targetFile = getTargetFile();
    FileUtil.makeDirs(targetFile);
    ZipUtil.Default.zipFiles(targetFile, zipPaths);
    return targetFile;
  }

  /**
   * Returns the file to write the archive to
   * @return the target archive file
   */
  protected File getTargetFile()
  {
    // The name carries the millisecond clock. That 13-digit run would match the timestamp pattern,
    // which is why the filter skips archives/.
    String targetName = String.format("%d_bblogs.zip", System.currentTimeMillis());
    return new File(_logDir, "archives/" + targetName);
  }

  /**
   * Deletes the files in zipPaths, except the apache logs
   * @param zipPaths map of zip entry paths to log files
   */
  private void deleteLogFiles(Map<String, File> zipPaths)
  {
    for (File archivedLogFile : zipPaths.values())
    {
      String relativePath = relativeToLogDir(archivedLogFile.getAbsolutePath());
      // apache log files are not deleted here; they are truncated instead
      if (!APACHE_LOGS.contains(relativePath))
      {
        // Apache logs stay on disk, so after truncation they remain as empty files.
        archivedLogFile.delete();
      }
    }
  }

  /**
   * Truncates the apache logs to zero length
   * @throws IOException
   */
  public void truncateApacheLogs() throws IOException
  {
    // apache logs are not truncated on windows
    if (PlatformUtil.osIsWindows())
    {
      // On Windows the Apache logs are archived but left whole, since they are not deleted either.
      return;
    }

    for (String logPath : APACHE_LOGS)
    {
      // resolve the relative path against the logs dir
      File logFile = new File(_logDir, logPath);
      FileUtilEx.truncateFile(logFile);
    }
  }

  /**
   * A filter that accepts the log files to archive: files not dated today whose names carry a date or timestamp, the
   * apache logs, and files under the unmanaged log locations. Files dated today and the archives dir are skipped.
   */
  protected class LogFileFilter implements FileFilter
  {
    // today's date in the formats used in log file names
    private final String _todayShort;
    private final String _todayLong;
    private final String _todayLongHyphen;

    private final Pattern _dateShortOrLong;
    private final Pattern _dateLongWithSeparator;
    private final Pattern _timestamp;

    /**
     * Today's date is fixed when the filter is built, and the archiver keeps one filter. A
     * long-lived archiver therefore treats its build day as today.
     */
    public LogFileFilter()
    {
      Date today = new Date();
      _todayShort = new SimpleDateFormat("yyMMdd").format(today);
      _todayLong = new SimpleDateFormat("yyyyMMdd").format(today);
      _todayLongHyphen = new SimpleDateFormat("yyyy-MM-dd").format(today);

      // Six or eight digits, preceded by a non-digit or the name start and followed by a
      // non-digit. x_123456.log matches, while x_1234567.log and x_123456 don't.
      _dateShortOrLong = Pattern.compile("(^|.*[^\\d])(\\d{6}|\\d{8})[^\\d].*");
      // The back-reference forces both separators to be the same: 1234-56-78 and 1234_56_78 match,
      // but 1234-56_78 doesn't.
      _dateLongWithSeparator = Pattern.compile(".*" + "\\d{4}([-_])\\d{2}\\1\\d{2}" + ".*");
      // Twelve or thirteen digits, bounded the same way as the short date pattern, as in names
      // carrying the millisecond clock.
      _timestamp = Pattern.compile("(^|.*[^\\d])\\d{12,13}[^\\d].*");
    }

    /**
     * Returns true if the file should be archived
     *
     * @param file the file to check
     * @return whether the file is to be archived
     */
    @Override
    public boolean accept(File file)
    {
      String fileName = file.getName();

      // This check runs first, so any file whose name contains today's date is skipped, whatever
      // its location.
      if (fileName.contains(_todayShort) || fileName.contains(_todayLong) || fileName.contains(_todayLongHyphen))
      {
        // recent log file - skip
        return false;
      }

      // filter out the archives dir
      String relativePath = relativeToLogDir(file.getAbsolutePath());
      if (relativePath.startsWith("archives/"))
      {
        return false;
      }

      // accept the Apache log files - we'll truncate them but not delete them
      if (APACHE_LOGS.contains(relativePath))
      {
        return true;
      }

      // unused lock files
      if (fileName.endsWith(".lck"))
      {
        // Lock files are refused even when they carry a date. Apache logs were already accepted
        // above this check.
        return false;
      }

      // rotated logs - a date or timestamp in the name
      if (_dateShortOrLong.matcher(fileName).matches() || _dateLongWithSeparator.matcher(fileName).matches()
                  || _timestamp.matcher(fileName).matches())
      {
        // This catches files with the log rotation naming format, i.e.:
        // log_YYMMDD.ext, log_YYYYMMDD.ext, log_YYYY-MM-DD.ext, or log_######.ext
        return true;
      }

      // also accept these unrecognized but generally 'unused' directories under 'logs'
      for (String prefix : UNMANAGED_LOG_PREFIXES)
      {
        if (relativePath.startsWith(prefix))
        {
          return true;
        }
      }

      return false;
    }

    public String getTodayLongHyphen()
    {
      return _todayLongHyphen;
    }
  }
}
