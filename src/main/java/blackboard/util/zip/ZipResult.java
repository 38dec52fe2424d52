package blackboard.util.zip;

import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Result of a unzip operation
 */
public class ZipResult {

  /**
   * Error message.
   */
  private static final String ERROR_MSG = "Failed to unzip the file named \"%s\"";

  /**
   * Logger that is used by all ZipResult instances.
   */
  private static LogService _logger;

  /**
   * File->exception mapping for any errors that occurred during the unzip.
   */
  private final Map<File, Exception> _exceptions;

  /**
   * Constructs a new ZipResult.
   */
  public ZipResult() {
    // Errors are keyed by File, so a second error for an equal path replaces the first.
    _exceptions = new HashMap<File, Exception>();
  }

  /**
   * Registers an exception for a given file.
   *
   * @param file
   *          file where the error occurred
   * @param e
   *          exception
   */
  public void registerError(File file, Exception e) {
    _exceptions.put(file, e);

    // Log the error
    getLogger().logError(String.format(ERROR_MSG, file), e);
  }

  /**
   * Whether there were any errors extract any files.
   *
   * @return true if there were errors
   */
  public boolean hasErrors() {
    return !_exceptions.isEmpty();
  }

  /**
   * Retrieve the files that could not be extracted.
   *
   * @return the files that failed to extract.
   */
  public Set<File> getErrorFiles() {
    // This is a live view of the keys: it shows errors registered later, and removing a file from
    // it removes that error.
    return _exceptions.keySet();
  }

  /**
   * Retrieve the exception that resulted in the failure to stream the zip entry to the file.
   *
   * @param file
   *          file to lookup
   * @return related exception or null
   */
  public Exception getErrorFor(File file) {
    return _exceptions.get(file);
  }

  /**
   * For unit testing purposes.
   * @param logger logger instance
   */
  protected synchronized static void setLogger(LogService logger) {
    _logger = logger;
  }

  /**
   * @return the logger being used to log unzip errors
   */
  private synchronized LogService getLogger() {
    // Created lazily; a logger set through setLogger is kept instead of the factory's.
    if (null == _logger) {
      _logger = LogServiceFactory.getInstance();
    }
    return _logger;
  }

}
