package blackboard.platform.extension.service;

import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.jar.JarFile;

/**
 * Extension class loader.
 */
public class ExtensionClassLoader extends URLClassLoader
{

  /**
   * The loaded webapp.
   */
  private final File _webFolder;

  /**
   * The plugin id.
   */
  private final String _pluginId;

  /**
   * Default constructor.
   *
   * @param loader The parent class loader.
   * @param webFolder The webapp folder.
   * @param pluginId The plugin id.
   */
  public ExtensionClassLoader(ClassLoader loader, File webFolder, String pluginId)
  {
    // The class loader starts with no URLs, delegates to the given parent, and gets its paths from
    // addWebPath.
    super(new URL[0], loader);
    _webFolder = webFolder;
    _pluginId = pluginId;
    addWebPath(webFolder);
  }

  /**
   * Adds the current webapp path to this class loader.
   *
   * @param path The webapp path.
   */
  private void addWebPath(File path)
  {
    try
    {
      // add the classes dir
      File classesDir = new File(path, "WEB-INF/classes");
      // The search order is WEB-INF/classes first, then the lib directory, then each file inside
      // it.
      addURL(FileUtil.toURL(classesDir));

      // add the libs dir
      File appDir = new File(path, "WEB-INF/lib");

      // add the lib dir
      URL appDirUrl = FileUtil.toURL(appDir);
      addURL(appDirUrl);

      // add each jar
      for(File file : appDir.listFiles())
      {
        // Each entry is resolved against the lib directory URL by name. Every file is added, not
        // only those ending in .jar.
        addURL(new URL(appDirUrl, file.getName()));
      }
    }
    catch(Exception exc)
    {
      // Failures are printed, not thrown, so construction still succeeds with whatever URLs were
      // added before the failure.
      exc.printStackTrace();
    }
  }

  /**
   * Clear out internal references to jars for this class loader.
   */
  public void closeJars()
  {
    try {
      // This reflects into the private fields "ucp", "loaders" and "jar" of the JDK's
      // URLClassLoader internals to close the open JarFile handles.
      Field ucpField = URLClassLoader.class.getDeclaredField("ucp");
      ucpField.setAccessible(true);
      Object urlClassPath = ucpField.get(this);
      Field loadersField = urlClassPath.getClass().getDeclaredField("loaders");
      loadersField.setAccessible(true);
      Collection<?> jarLoaders = (Collection<?>) loadersField.get(urlClassPath);
      for(Object jarLoader : jarLoaders) {
        try {
          Field jarField = jarLoader.getClass().getDeclaredField("jar");
          jarField.setAccessible(true);
          JarFile jar = (JarFile) jarField.get(jarLoader);
          if(jar != null)
          {
            jar.close();
          }
        }
        catch(NoSuchFieldException e) {
          // loaders without a jar field are skipped
        }
        catch(Exception e)
        {
          // A failure on one jar is only logged, so the remaining jars are still closed.
          LogServiceFactory.getInstance().logWarning("Couldn't unload jar file from ExtensionClassLoader.", e);
        }
      }

    }
    catch(Exception e)
    {
      // Any failure reaching the internal fields is logged as a warning and never thrown to the
      // caller.
      LogServiceFactory.getInstance().logWarning("Couldn't unload .jar files from ExtensionClassLoader.", e);
    }
  }

  /**
   * Returns the name of this class loader.
   *
   * @return the name of this class loader.
   */
  @Override
  public String toString()
  {
    return "ExtensionClassLoader [pluginId=" + _pluginId + ", webFolder=" + _webFolder + "]";
  }
}
