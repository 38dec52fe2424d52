/*
 * Reads a properties file into a new Properties object; an IOException from opening or reading the
 * file goes to the caller.
 */
package blackboard.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties helpers.
 */
public class PropertiesUtil
{
  /**
   * Reads the properties file.
   */
  public static Properties loadFromFile(File file) throws IOException
  {
    Properties props = new Properties();
    // try-with-resources closes the stream even when load fails.
    try (InputStream is = new FileInputStream(file))
    {
      props.load(is);
    }
    return props;
  }
}
