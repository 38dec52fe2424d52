package blackboard.data;

import java.io.File;

/**
 * A file that belongs to a data object: either a local file (with the name it is to be stored
 * under) or a stored file known by its path.
 */
public class BbFile
{
  private String _path;
  private String _filename;
  private long _size;
  private File _file;
  private boolean _isMoveable = true;

  public BbFile()
  {
  }

  /**
   * A stored file.
   */
  public BbFile(String path)
  {
    _path = path;
  }

  public BbFile(String path, long size)
  {
    _path = path;
    _size = size;
  }

  /**
   * A stored file with the name it is shown under.
   */
  public BbFile(String path, String filename, long size)
  {
    _path = path;
    _filename = filename;
    _size = size;
  }

  /**
   * A local file to be stored under the given name; it may be moved, not only copied, when it is
   * stored.
   */
  public BbFile(File file, String filename)
  {
    this(file, filename, true);
  }

  /**
   * A local file to be stored under the given name; it is copied when it is stored unless
   * isMoveable is set.
   */
  public BbFile(File file, String filename, boolean isMoveable)
  {
    _file = file;
    _filename = filename;
    _size = file == null ? 0 : file.length();
    _isMoveable = isMoveable;
  }

  public String getPath()
  {
    return _path;
  }

  public void setPath(String path)
  {
    _path = path;
  }

  public String getFilename()
  {
    return _filename;
  }

  public long getSize()
  {
    return _size;
  }

  public File getFile()
  {
    return _file;
  }

  public void setFile(File file)
  {
    _file = file;
  }

  public boolean getIsMoveable()
  {
    return _isMoveable;
  }
}
