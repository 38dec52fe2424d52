package blackboard.platform.intl.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * Properties of a message bundle: read as UTF-8, and searchable by value.
 */
public class BbProperties extends Properties
{
  private static final long serialVersionUID = 1L;

  /**
   * Reads properties written in UTF-8; keys read later replace earlier values.
   */
  @Override
  public synchronized void load(InputStream is) throws IOException
  {
    load(new InputStreamReader(is, StandardCharsets.UTF_8));
  }

  /**
   * Returns a key whose value is the given one, or null if there is none.
   */
  public synchronized String getKey(String value)
  {
    for (Map.Entry<Object, Object> entry : entrySet())
    {
      if (entry.getValue().equals(value))
        return (String) entry.getKey();
    }
    return null;
  }
}
