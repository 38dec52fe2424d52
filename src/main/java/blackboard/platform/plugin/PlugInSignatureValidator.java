package blackboard.platform.plugin;

import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.io.File;
import java.io.FileFilter;
import java.util.jar.JarFile;

/**
 * Tells whether a plug-in is signed: every jar in its webapp's WEB-INF/lib must carry a valid
 * signature of the trusted certificate authority (see {@link JarFileSignatureValidator}). A
 * plug-in without jars is not signed.
 */
public class PlugInSignatureValidator
{
  public boolean validate(PlugInManager pinMgr, PlugIn plugIn, VirtualInstallation vi)
  {
    File libDir = new File(pinMgr.getWebAppLocation(plugIn, vi), "WEB-INF/lib");
    File[] jars = libDir.listFiles(new FileFilter()
    {
      public boolean accept(File file)
      {
        return file.isFile() && file.getName().toLowerCase().endsWith(".jar");
      }
    });
    if (jars == null || jars.length == 0)
    {
      return false;
    }
    for (File jar : jars)
    {
      JarFile jarFile = null;
      try
      {
        jarFile = new JarFile(jar, true);
        JarFileSignatureValidator.Factory.getInstance().verifySingleJarFile(jarFile);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Plug-in " + plugIn.getVendorId() + "-" + plugIn.getHandle()
                                                + " is not signed: " + jar.getName() + ": " + e.getMessage());
        return false;
      }
      finally
      {
        if (jarFile != null)
        {
          try
          {
            jarFile.close();
          }
          catch (Exception e)
          {
            // nothing more to do with it
          }
        }
      }
    }
    return true;
  }
}
