package blackboard.db.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A file inside a zip archive, read as one entry of a set of schema or data files.
 */
public class ZipFileEntry
{
  private final ZipFile _zip;
  private final String _path;

  public ZipFileEntry(ZipFile zip, String path)
  {
    _zip = zip;
    _path = path;
  }

  public String getName()
  {
    return _path;
  }

  /**
   * @throws IOException if the archive holds no entry of the path.
   */
  public InputStream getInputStream() throws IOException
  {
    ZipEntry entry = _zip.getEntry(_path);
    if (entry == null)
    {
      throw new IOException("No entry " + _path + " in " + _zip.getName());
    }
    return _zip.getInputStream(entry);
  }
}
