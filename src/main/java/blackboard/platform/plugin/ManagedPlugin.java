package blackboard.platform.plugin;

import java.util.Date;

/**
 * Stores the data associated with a managed plugin: the installed plugin, the version and release date of an
 * available update, the update and dismiss URLs, and whether the update is pushed or dismissed.
 */
public class ManagedPlugin
{
  private String _updateVersion;
  private Date _releaseDate;
  private boolean _isPushed;
  private boolean _isDismissed;

  private PlugIn _installedPlugin;
  private String _updateUrl;
  private String _dismissUrl;


  /**
   * Every public constructor chains here, so the installed plugin is never null.
   */
  private ManagedPlugin(final PlugIn plugin) throws IllegalArgumentException
  {
    if (plugin == null)
    {
      throw new IllegalArgumentException("ManagedPlugin must be created with a valid installed plugin: PlugIn parameter cannot be null.");
    }

    _installedPlugin = plugin;
  }


  /**
   * Creates a managed plugin that has an update.  isPushed is false and isDismissed is false.
   */
  public ManagedPlugin(final PlugIn plugin, final String updateVersion, final Date releaseDate)
    throws IllegalArgumentException
  {
    // In this form the update version is kept as given and parsed only in getIsUpToDate.
    this(plugin);
    setUpdateVersion(updateVersion);
    _releaseDate = releaseDate;
    _isPushed = false;
    _isDismissed = false;
  }


  /**
   * Pushed plugin and managed plugin is always up to date. isPushed is true.
   */
  public ManagedPlugin(final PlugIn plugin, final Date releaseDate, final boolean isDismissed)
    throws IllegalArgumentException
  {
    this(plugin);
    // A pushed plugin has no update version, so getIsUpToDate returns true until setUpdateVersion
    // is called.
    setUpdateVersion(null);
    _releaseDate = releaseDate;
    _isPushed = true;
    _isDismissed = isDismissed;
  }


  /**
   * Returns the installed plugin
   */
  public PlugIn getInstalledPlugin()
  {
    return _installedPlugin;
  }

  /**
   * Returns the vendor of the plugin.
   */
  public String getVendor()
  {
    // The getters below delegate to the installed plugin, so they reflect any later change to it.
    return _installedPlugin.getVendorId();
  }


  /**
   * Returns the vendor name for this plugin.
   */
  public String getVendorName()
  {
    return _installedPlugin.getVendorName();
  }

  /**
   * Returns the handle of the plugin.
   */
  public String getHandle()
  {
    return _installedPlugin.getHandle();
  }

  /**
   * Returns the name of the plugin.
   */
  public String getName()
  {
    return _installedPlugin.getName();
  }

  /**
   * Sets the update version of the plugin
   */
  public void setUpdateVersion(final String updateVersion)
  {
    _updateVersion = updateVersion;
  }

  /**
   * Returns the update version of the plugin
   */
  public String getUpdateVersion()
  {
    return _updateVersion;
  }

  /**
   * Returns the installed version of the plugin
   */
  public Version getInstalledVersion()
  {
    return _installedPlugin.getVersion();
  }

  /**
   * Returns the release date of the plugin.
   */
  public Date getReleaseDate()
  {
    return _releaseDate;
  }

  /**
   * Sets the release date of the plugin.
   */
  public void setReleaseDate(final Date releaseDate)
  {
    _releaseDate = releaseDate;
  }

  /**
   * Returns true if the update is pushed
   */
  public boolean getIsPushed()
  {
    return _isPushed;
  }

  /**
   * Sets if the update is pushed
   */
  public void setIsPushed(final boolean isPushed)
  {
    _isPushed = isPushed;
  }

  /**
   * Return true if the push update is dismissed
   */
  public boolean getIsDismissed()
  {
    return _isDismissed;
  }

  /**
   * Set if the push update is dismissed
   */
  public void setIsDismissed(final boolean isDismissed)
  {
    _isDismissed = isDismissed;
  }


  /**
   * Returns true if there is no update version, or if the installed plugin's version is not lower than the
   * update version.
   */
  public boolean getIsUpToDate() throws VersionException
  {
    boolean isUpToDate;
    // A null update version always counts as up to date and is never parsed.
    if (_updateVersion == null)
    {
      isUpToDate = true;
    }
    else if (_installedPlugin == null)
    {
      isUpToDate = false;
    }
    else
    {
      // A malformed update version makes parse throw VersionException to the caller.
      Version newVersion = Version.parse(_updateVersion);
      int compareResult = _installedPlugin.getVersion().compare(newVersion);
      // Only a compare result of exactly -1 counts as the installed version being lower. Zero or
      // any other value counts as up to date.
      if (compareResult == -1)
      {
        isUpToDate = false;
      }
      else
      {
        isUpToDate = true;
      }
    }
    return isUpToDate;
  }

  /**
   * Returns true if this plugin is default on.
   */
  public boolean getIsDefaultOn()
  {
    // Default on and default off are checked separately. A value that is neither makes both
    // getters return false.
    return _installedPlugin.getDefaultOn()==PlugIn.DefaultOn.AVAILABLE;
  }

  /**
   * Returns true if the plugin is default off.
   */
  public boolean getIsDefaultOff()
  {
    return _installedPlugin.getDefaultOn()==PlugIn.DefaultOn.UNAVAILABLE;
  }

  /**
   * Returns true if the plugin's availability is available.
   */
  public boolean getIsAvailable()
  {
    return _installedPlugin.getStatus()==PlugIn.Status.AVAILABLE;
  }

  /**
   * Returns true if the plugin's availability is inactive.
   */
  public boolean getIsInactive()
  {
    return _installedPlugin.getStatus()==PlugIn.Status.INACTIVE;
  }

  /**
   * Returns true if the plugin's availability is unavailable.
   */
  public boolean getIsUnavailable()
  {
    return _installedPlugin.getStatus()==PlugIn.Status.UNAVAILABLE;
  }


  /**
   * Returns the url to check for updates for this plugin.
   */
  public String getUpdateUrl()
  {
    return _updateUrl;
  }

  /**
   * Set the url to check for updates for this plugin.
   */
  public void setUpdateUrl(final String updateUrl)
  {
    _updateUrl = updateUrl;
  }

  /**
   * Set the URL to dismiss a push update.
   */
  public void setDismissUrl(final String dismissUrl)
  {
    _dismissUrl = dismissUrl;
  }

  /**
   * Returns the URL to dismiss a push update.
   */
  public String getDismissUrl()
  {
    return _dismissUrl;
  }
}
