package blackboard.platform.cx.component;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * A generic entry of a copy, export, or import package, with its resource data and files.
 */
public interface GenericPackageEntry
{
  File getResourceData();

  String getResourceType();

  String getTitle();

  void addFile(String name, File file) throws IOException;

  File getFile(String fileName) throws IOException;

  /**
   * Reading files may throw IOException; listing names through getFileNames does not.
   */
  Iterator<File> getFiles() throws IOException;

  Iterator<String> getFileNames();
}
