package blackboard.persist.impl.external;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A factory that supplies implementations of ExternalSqlReaders. 
 * 
 * 
 */
public class ExternalSqlReaderFactory
{
  /**
   * Returns an instance of an ExternalSqlReader that is set to read from the provided file.
   * 
   * @param file The file containing the external SQL
   * @throws FileNotFoundException Thrown when the desired file can't be located.
   * @throws IOException Other errors with pre-processing of the file.
   */
  public static final ExternalSqlReader getInstance(File file) throws FileNotFoundException, IOException
  {
    // Each call opens a new reader on the file, and that reader serves one lookup.
    return new SimpleExternalSqlReader(file);
  }
}
