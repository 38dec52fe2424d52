package blackboard.util.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * A zip file whose entry names are read in a given encoding (the JDK's reader takes UTF-8 only).
 */
public class BbZipFile
{
  private final ZipFile _zipFile;

  public BbZipFile(File file, String encoding) throws IOException
  {
    _zipFile = new ZipFile(file, encoding);
  }

  /**
   * Returns the entries, each a BbZipEntry.
   */
  @SuppressWarnings("unchecked")
  public <E extends ZipEntry> Enumeration<E> getEntries() throws IOException
  {
    Vector<E> entries = new Vector<E>();
    for (Enumeration<ZipEntry> e = _zipFile.getEntries(); e.hasMoreElements();)
      entries.add((E) new BbZipEntry(e.nextElement()));
    return entries.elements();
  }

  /**
   * Returns the content of the entry of the given entry's name.
   */
  public InputStream getInputStream(ZipEntry entry) throws IOException
  {
    return _zipFile.getInputStream(_zipFile.getEntry(entry.getName()));
  }

  public void close() throws IOException
  {
    _zipFile.close();
  }
}
