package blackboard.persist.impl.external;

import java.io.IOException;
import java.io.InputStream;

/**
 * An interface that describes methods designed for reading data from an external SQL resource.
 * 
 * 
 */
public interface ExternalSqlReader
{
  /**
   * Returns an InputStream from an open input stream (or file of some type). 
   * 
   * @param sqlName The desired SQL identifier.
   * @param encoding The expected encoding of the stream.
   * @return InputStream Returns null if no SQL was found matching the desired identifier.
   * @throws IOException if an error occurs reading from the stream.
   */
  public InputStream getAsStream(String sqlName, String encoding) throws IOException;
}
