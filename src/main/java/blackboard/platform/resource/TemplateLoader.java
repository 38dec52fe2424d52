package blackboard.platform.resource;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

/**
 * Template Loader
 *
 */
public class TemplateLoader extends ResourceLoader
  {
  /**
   * A Velocity resource loader that reads templates as files under a base directory. By default
   * that directory is config/internal/renderers under the Blackboard directory.
   */
  private final String _basePath;
  private File _baseDir = null;
  private File _baseTemplateDir = null;

  /**
   * Constructor for the class using default base path, which is
   * "config/internal/renderers"
   */
  public TemplateLoader()
    {
    this("config/internal/renderers");
    }


  /**
   * Constructor for the class.
   *
   * @param basePath path in directory structure
   */
  public TemplateLoader(String basePath)
    {
    _basePath = basePath;
    }


  /**
   * Constructor for the class.
   *
   * @param basedir base directory of system
   * @param basePath path in directory structure
   */
  public TemplateLoader(File basedir, String basePath)
    {
    this(basePath);
    _baseDir = basedir;
    }

  /* (non-Javadoc)
   * @see org.apache.velocity.runtime.resource.loader.ResourceLoader#init(org.apache.commons.collections.ExtendedProperties)
   */
  @Override
  public void init(ExtendedProperties arg0)
    {
      // A base directory given to the constructor takes precedence; otherwise the Blackboard
      // directory is used. The properties Velocity passes in are ignored. _baseTemplateDir stays
      // null until init runs, and getFile depends on it.
      if (null == _baseDir)
        _baseDir = ConfigurationServiceFactory.getInstance().getBlackboardDir();
    _baseTemplateDir = new File(_baseDir, _basePath);
    }


  /**
   * Gets the input stream associated with a template
   *
   * @exception ResourceNotFoundException - if no template is found
   */
  @Override
  public InputStream getResourceStream(final String resourceName) throws ResourceNotFoundException
    {
      final String myResourceName = resourceName;
      try
        {
      // File access runs in a privileged block, so permission checks use this class's own
      // protection domain rather than those of its callers.
      return AccessController.doPrivileged( new PrivilegedExceptionAction<InputStream>() {
        @Override
        public InputStream run() throws Exception {
              final File file = getFile(myResourceName);
              // A missing or unreadable file is reported as not found before any attempt to open
              // it.
              if (!file.canRead())
                throw new ResourceNotFoundException("Template file not found.");
              return new FileInputStream( file );
        }
      });
    
    }
    catch (final Exception exc) {
      // Every failure, including the not-found case above, is logged at debug level and rethrown
      // with a generic message. The original cause is kept only in the log.
      LogServiceFactory.getInstance().logDebug("privileged block failed", exc);
      throw new ResourceNotFoundException("The template file could not be loaded.");
    } 
    }


  /**
   * Gets the last time the resource was modified
   *
   * @param resource resource to get data for
   */
  @Override
  public long getLastModified(final Resource resource)
    {
    final Resource myResource = resource;
    try
      {
	    return AccessController.doPrivileged(new PrivilegedExceptionAction<Long>()
	      {
	      @Override
	      public Long run() throws Exception
	        {
	        final File file = getFile(myResource.getName());
	        // An unreadable file reports 0 as its modification time, as does a failed privileged
	        // block.
	        if (file.canRead())
	          return Long.valueOf(file.lastModified());
	        return Long.valueOf(0);
	        }
	      }).longValue();
      }
    catch (final Exception exc) 
      {
      LogServiceFactory.getInstance().logDebug("privileged block failed", exc);
      return 0;
      }
    
    }


  /* (non-Javadoc)
   * @see org.apache.velocity.runtime.resource.loader.ResourceLoader#isSourceModified(org.apache.velocity.runtime.resource.Resource)
   */
  @Override
  public boolean isSourceModified(final Resource resource)
    {
    final Resource myResource = resource;
    try
      {
      return AccessController.doPrivileged(new PrivilegedExceptionAction<Boolean>()
	      {
	      @Override
	      public Boolean run() throws Exception
	        {
	        final File file = getFile(myResource.getName());
	        // A file that cannot be read counts as modified, and so does a failed privileged block
	        // below, so Velocity will attempt a reload.
	        if (file.canRead())
	          return Boolean.valueOf(file.lastModified() != myResource.getLastModified());
	        return Boolean.TRUE;
	        }
	      }).booleanValue();
      }
    catch (final Exception exc)
      {
      LogServiceFactory.getInstance().logDebug("privileged block failed", exc);
      return true;
      }
    }

  /**
   * Gets the file for a given resource name
   *
   * @param resourceName resource to get data for
   * @return matching File
   */
  private File getFile(String resourceName)
    {
    // Resource names are taken as paths relative to the template directory. For example, "a/b.vm"
    // becomes config/internal/renderers/a/b.vm under the base directory.
    return new File(_baseTemplateDir, resourceName);
    }

  }
