/*
 * Describes one report package as a directory, named after the package, under the report
 * definition root. It holds a manifest.xml path inside that directory and its own
 * ReportPackageClassLoader. getCommonBundle loads the "common" bundle through that loader and
 * falls back to a shared empty bundle whose lookups always throw MissingResourceException, which
 * ReportDefinition turns back into the raw key. isModified compares the manifest's modification
 * time with the moment this object was built.
 */
package blackboard.platform.reporting;

import blackboard.platform.reporting.impl.ReportPackageClassLoader;
import blackboard.platform.reporting.util.ReportingPaths;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.collections.IteratorUtils;

/**
 * Represents a Report Package in the system. A report package is
 * a directory that contains report definitions. Report packages
 * provide a grouping mechanism and a means for partitioning
 * dependencies between packages.
 * 
 */
public class ReportPackage
{
  /**
   * Shared by every package whose "common" bundle cannot be found.
   */
  private static final ResourceBundle NOOP_BUNDLE = new NoopResourceBundle();
  private static final String[] COMMON_PACKAGES = {"blackboard.common"};
  
  private String _name;
  private ClassLoader _classLoader;
  private File _path;
  private File _manifest;
  /**
   * Creation time in milliseconds, used by isModified as the baseline.
   */
  private long _timeCreated;
  
  public ReportPackage(String name)
  {
    _name = name;    
    // The path must be set before the manifest line, because getPath reads it.
    _path = new File(ReportingPaths.getReportDefRoot(), _name);
    _manifest = new File(getPath(), "manifest.xml");
    
    _timeCreated = System.currentTimeMillis();
    
    // A new class loader is created every time a package is instantiated.
    _classLoader = new ReportPackageClassLoader(this);
  }
  
  public String getName()
  {
    return _name;
  }
  
  public ClassLoader getClassLoader()
  {
    return _classLoader;
  }
  
  public ResourceBundle getCommonBundle(Locale locale)
  {
    try
    {
      return ResourceBundle.getBundle("common", locale, getClassLoader());
    }
    catch(MissingResourceException err)
    {
      // Callers always get a bundle back, never null or the exception.
      return NOOP_BUNDLE;
    }
  }
  
  public File getPath()
  {
    return _path;
  }
  
  public boolean isModified()
  {
    try
    {
      // A missing manifest has lastModified 0, so it never counts as modified; a manifest edited
      // after construction does.
      return _timeCreated < _manifest.lastModified();
    }
    catch(SecurityException err)
    {
      return false;
    }
  }
  
  public String[] getDependencies()
  {
    // Returns the same static array on every call, so changing its elements changes the result for
    // every package.
    return COMMON_PACKAGES;
  }
  
  private static final class NoopResourceBundle extends ResourceBundle
  {
    protected Object handleGetObject(String key)
    {
      // Every key is reported missing, with "common" as the class name in the exception.
      throw new MissingResourceException("Noop resource bundle has no keys", "common", key);
    }

    @SuppressWarnings("unchecked")
    public Enumeration<String> getKeys()
    {
      // Reports no keys through an empty enumeration.
      return IteratorUtils.asEnumeration(Collections.EMPTY_LIST.iterator());
    }
  }
}
