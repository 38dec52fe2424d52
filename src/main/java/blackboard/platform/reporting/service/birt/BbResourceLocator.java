package blackboard.platform.reporting.service.birt;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.birt.report.model.api.DefaultResourceLocator;
import org.eclipse.birt.report.model.api.IResourceLocator;
import org.eclipse.birt.report.model.api.ModuleHandle;

/**
 * Resource locator that finds resources relative to a base path.
 * Normally, the BIRT engine looks for resources relative to the directory
 * containing the report design file.  Reports are normally stored in a
 * Reports/<ID> directory.  This means that logos will not be displayed correctly
 * if they are found relative to the Reports/<ID> directory.  This locator looks
 * for resources relative to the Reports directory.
 */
public class BbResourceLocator implements IResourceLocator
{
  private IResourceLocator _delegate;
  private String _path;
  private Log _log;

  public BbResourceLocator(String path)
  {
    _delegate = new DefaultResourceLocator();
    _path = path;
    _log = LogServiceFactory.getInstance();
  }

  /**
   * Relative names resolve against _path instead of the design file's directory; absolute names
   * pass through unchanged.
   */
  public URL findResource(ModuleHandle moduleHandle, String resource,
      int type)
  {
    File f = new File(resource);
    if(f.isAbsolute() == false)
    {
      f = new File(_path, resource);
    }
    
    try
    {
      // The canonical path removes "." and ".." segments before the default locator looks it up.
      return(_delegate.findResource(moduleHandle, f.getCanonicalPath(), type));
    }
    catch(IOException err)
    {
      // Unresolvable paths yield null, meaning the resource is not found, logged only at debug
      // level.
      _log.logDebug(err.getMessage(), err);
      return(null);
    }
  }

  public URL findResource(ModuleHandle moduleHandle, String resource,
      int type, java.util.Map appContext)
  {
    return findResource(moduleHandle, resource, type);
  }
}
