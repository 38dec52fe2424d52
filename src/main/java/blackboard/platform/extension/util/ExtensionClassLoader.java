package blackboard.platform.extension.util;

import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;

import com.google.common.base.MoreObjects;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * ClassLoader for an extension using a specified folder for web-app scoping.
 *
 */
public class ExtensionClassLoader extends URLClassLoader
{
  private final File _webFolder;
  private final String _pluginId;
  
  /**
   * Create a new plug-in loader.
   * @param loader parent loader
   * @param webFolder web-app folder
   * @param pluginId plug-in identifier
   */
  public ExtensionClassLoader(ClassLoader loader, File webFolder, String pluginId)
  {
    // Starts with no URLs and uses the given loader as parent. The web folder's entries are added
    // right after.
    super(new URL[0], loader);
    _webFolder = webFolder;
    _pluginId = pluginId;
    addWebPath(webFolder);
  }

  /**
   * Add the given web path to the list.
   * @param path path
   */
  private void addWebPath(File path)
  {
    try
    {
      // Added first, so a class in WEB-INF/classes is found before one of the same name in a jar
      // under WEB-INF/lib.
      File classesDir = new File(path, "WEB-INF/classes");
      if(classesDir.isDirectory())
      {
        addURL(FileUtil.toURL(classesDir));
      }

      File appDir = new File(path, "WEB-INF/lib");
      if (appDir.isDirectory())
      {
        URL appDirUrl = FileUtil.toURL(appDir);
        addURL(appDirUrl);
        // Every entry in lib is added by name, jar or not. Subdirectories are not searched.
        for(File file : appDir.listFiles())
        {
          addURL(new URL(appDirUrl, file.getName()));
        }
      }
    }
    catch(MalformedURLException exc)
    {
      // A bad URL stops the remaining additions, but entries already added stay and the
      // constructor still completes.
      LogServiceFactory.getInstance().logError("bad url", exc);
    }
  }
  
  public String toString()
  {
    MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
    helper.add("pluginId", _pluginId);
    helper.add("webFolder", _webFolder);
    helper.add("parent", getParent());
    return helper.toString();
  }
}
