package blackboard.util.zip;

import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;

/**
 * An entry of a BbZipFile.
 */
public class BbZipEntry extends ZipEntry
{
  public BbZipEntry(ZipEntry entry) throws ZipException
  {
    super(entry);
  }
}
