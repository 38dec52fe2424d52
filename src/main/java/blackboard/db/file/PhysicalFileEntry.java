package blackboard.db.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file on disk, read as one entry of a set of schema or data files.
 */
public class PhysicalFileEntry
{
  private final File _file;

  public PhysicalFileEntry(File file)
  {
    _file = file;
  }

  public String getName()
  {
    return _file.getPath();
  }

  public InputStream getInputStream() throws IOException
  {
    return new FileInputStream(_file);
  }
}
