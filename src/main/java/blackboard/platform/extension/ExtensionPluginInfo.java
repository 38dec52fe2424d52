package blackboard.platform.extension;

import blackboard.platform.extension.source.ExtensionSourceInfo;

import java.io.File;

/**
 * Immutable holder for plugin information.
 */
public class ExtensionPluginInfo implements ExtensionSourceInfo
{
  /**
   * The vendor id.
   */
  private final String _vendorId;

  /**
   * The plugin handle.
   */
  private final String _handle;

  /**
   * <code>true</code> if it is a signed plugin.
   */
  private final boolean _isSigned;

  /**
   * A unique handle for this plugin.
   */
  private final String _uniqueHandle;

  /**
   * The local webapp folder.
   */
  private final File _webappDir;

  /**
   * Instantiates a new plugin info.
   *
   * @param vendorId The vendor id.
   * @param handle The plugin handle.
   * @param isSigned <code>true</code> if it is a signed plugin.
   * @param uniqueHandle The unique plugin handle.
   * @param webappDir The local webapp directory.
   */
  public ExtensionPluginInfo(String vendorId,
                             String handle,
                             boolean isSigned,
                             String uniqueHandle,
                             File webappDir)
  {
    // No checks are made here; any argument, including null, is stored and later returned exactly
    // as given.
    _vendorId = vendorId;
    _handle = handle;
    _isSigned = isSigned;
    // The unique handle is supplied by the caller and is not derived from the vendor id and handle
    // in this class.
    _uniqueHandle = uniqueHandle;
    _webappDir = webappDir;
  }

  /**
   * Returns the plugin vendor id.
   *
   * @return The plugin vendor id.
   */
  public String getVendorId()
  {
    return _vendorId;
  }

  /**
   * Returns the plugin handle.
   *
   * @return The plugin handle.
   */
  public String getHandle()
  {
    return _handle;
  }

  /**
   * Returns <code>true</code> if it is a signed plugin.
   *
   * @return <code>true</code> if it is a signed plugin.
   */
  public boolean isSigned()
  {
    return _isSigned;
  }

  /**
   * Returns the unique handle of the plugin.
   * 
   * @return the unique handle of the plugin.
   */
  public String getUniqueHandle()
  {
    return _uniqueHandle;
  }

  /**
   * Returns the local webapp directory.
   *
   * @return The local webapp directory.
   */
  public File getWebappDir()
  {
    // This is the same File instance the caller passed in; nothing checks that it exists or is a
    // directory.
    return _webappDir;
  }

}
