/*
 * Builds a class loader for one report package from directories under the report definition root.
 * The package's own jars, classes, resources and directory go on the search path first, followed
 * by those of each declared dependency. While those URLs are collected, each location added is
 * also registered with the access manager. The permission set allows reading files below the
 * report root, connecting to the default installation's database host and reading system
 * properties. Registration happens inside the constructor, while the URL array for the superclass
 * is being computed.
 */
package blackboard.platform.reporting.impl;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.ReportPackage;
import blackboard.platform.reporting.util.ReportingPaths;
import blackboard.platform.security.AccessManagerService;
import blackboard.platform.security.AccessManagerServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FilePermission;
import java.io.IOException;
import java.net.SocketPermission;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AllPermission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.PropertyPermission;

public class ReportPackageClassLoader extends URLClassLoader
{
  /**
   * Uses the loader that loaded this class as the parent, so lookups delegate there before
   * searching the package URLs.
   */
  public ReportPackageClassLoader(ReportPackage pkg)
  {
    this(pkg, ReportPackageClassLoader.class.getClassLoader());
  }

  public ReportPackageClassLoader(ReportPackage pkg, ClassLoader parent)
  {
    super(findURLs(pkg), parent);
  }

  /**
   * Builds a fresh permission set on each call. The trailing "-" in the file permission grants
   * read access to every file recursively below the canonical report root. If canonicalizing the
   * root fails, the error is logged and only the socket and property permissions are granted.
   */
  private static PermissionCollection getDefaultPermissions()
  {
    Permissions perms = new Permissions();
    Log log = LogServiceFactory.getInstance();
    try
    {
      perms.add(new FilePermission(
        ReportingPaths.getReportDefRoot().getCanonicalPath() + File.separator + "-", "read"));
    }
    catch (IOException e)
    {
      log.logError("Unable to grant file system permission for " + ReportingPaths.getReportDefRoot(), e);
    }
    VirtualInstallation vi = VirtualInstallationManagerFactory.getInstance().getDefaultVirtualInstallation();
    perms.add(new SocketPermission(vi.getDbHost(), "connect"));
    perms.add(new PropertyPermission("*", "read"));
    return perms;
  }

  /**
   * Concatenates URL arrays in order: the package's own entries first, then each dependency's in
   * declaration order. For a package with URLs [p1, p2] and one dependency with [d1], the result
   * is [p1, p2, d1]. A dependency whose directory cannot be read yields an empty array and adds
   * nothing.
   */
  private static URL[] findURLs(ReportPackage pkg)
  {
    URL[] pkgURLs = findPackageURLs(pkg.getName());
    for (String depends : pkg.getDependencies())
    {
      URL[] dependsURLs = findPackageURLs(depends);
      if ((dependsURLs != null) && (dependsURLs.length > 0))
      {
        URL[] tmp = new URL[pkgURLs.length + dependsURLs.length];
        System.arraycopy(pkgURLs, 0, tmp, 0, pkgURLs.length);
        System.arraycopy(dependsURLs, 0, tmp, pkgURLs.length, dependsURLs.length);
        pkgURLs = tmp;
      }
    }

    return pkgURLs;
  }

  /**
   * Returns an empty array when the package directory cannot be read. Otherwise the order is the
   * jars in lib (in the order listFiles gives), then classes, then resources, then the package
   * directory itself. For a lib holding a.jar and b.jar that is [a.jar, b.jar, classes, resources,
   * package]. All locations of one package share one permission collection.
   */
  private static URL[] findPackageURLs(String packageName)
  {
    File packagePath = new File(ReportingPaths.getReportDefRoot(), packageName);
    if (packagePath.canRead())
    {
      AccessManagerService ams = AccessManagerServiceFactory.getInstance();
      PermissionCollection perms = getDefaultPermissions();
      ArrayList<URL> urls = new ArrayList<URL>();
      try
      {
        File lib = new File(packagePath, "lib");
        if (lib.canRead())
        {
          File[] jars = lib.listFiles(new JarFilter());
          for (int i = 0; i < jars.length; i++)
          {
            urls.add(FileUtil.toURL(jars[i]));
            ams.registerCodeSource(jars[i], perms);
          }
        }

        File classes = new File(packagePath, "classes");
        if (classes.canRead())
        {
          urls.add(FileUtil.toURL(classes));
          ams.registerCodeSource(classes, perms);
        }

        // Unlike lib and classes, resources and the package directory are added and registered
        // without a readability check.
        File resourcesPath = new File(packagePath, "resources");
        urls.add(FileUtil.toURL(resourcesPath));
        ams.registerCodeSource(resourcesPath, perms);

        urls.add(FileUtil.toURL(packagePath));
        ams.registerCodeSource(packagePath, perms);
      }
      catch (IOException err)
      {
        // An IOException from FileUtil.toURL or registerCodeSource aborts construction as an
        // unchecked exception.
        throw new IllegalStateException(err);
      }

      return (URL[])urls.toArray(new URL[urls.size()]);
    }

    return new URL[0];
  }

  /**
   * Accepts names ending in .jar in any letter case, e.g. Report.JAR.
   */
  private static class JarFilter implements FileFilter
  {
    public boolean accept(File pathname)
    {
      return pathname.getName().toLowerCase().endsWith(".jar");
    }
  }
}
