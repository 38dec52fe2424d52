/*
 * Imports report packages and caches ReportPackage objects by name in one static map shared by all
 * instances. An import evicts the cached entry, and getPackage rebuilds an entry when it is
 * missing or reports itself modified.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.platform.reporting.ReportPackage;
import blackboard.platform.reporting.service.ImportResults;
import blackboard.platform.reporting.service.ImportValidationException;
import blackboard.platform.reporting.service.ReportPackageManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipInputStream;

/**
 * Imports report packages and hands out the installed ones. A package (with its class loader) is
 * kept until its manifest changes or it is imported again.
 *
 */
public class ReportPackageManagerImpl implements ReportPackageManager
{
  /**
   * ConcurrentHashMap rejects null keys, so a null package name fails here.
   */
  private static final Map<String, ReportPackage> PACKAGES = new ConcurrentHashMap<String, ReportPackage>();

  public ImportResults importPackage(final ZipInputStream zipStream) throws IOException, ImportValidationException
  {
    ImportResults results = new ReportDefinitionPackageImporter(zipStream).execute();
    if (results.getPackage() != null)
    {
      // Holding the same lock as getPackage keeps an eviction from landing between that method's
      // check and put.
      synchronized (PACKAGES)
      {
        PACKAGES.remove(results.getPackage().getName());
      }
    }
    return results;
  }

  public ReportPackage getPackage(final String packageName)
  {
    synchronized (PACKAGES)
    {
      ReportPackage pkg = PACKAGES.get(packageName);
      // Example: after importPackage removed "x", the next getPackage("x") finds null and stores a
      // new ReportPackage.
      if (pkg == null || pkg.isModified())
      {
        pkg = new ReportPackage(packageName);
        PACKAGES.put(packageName, pkg);
      }
      return pkg;
    }
  }
}
