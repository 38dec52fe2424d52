package blackboard.platform.servlet;

import blackboard.platform.extension.ExtensionPluginInfo;
import blackboard.platform.extension.impl.ExtensionTemplate;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Adapters to bridge the gap between Bb runtime and the underlying web container.
 */
public interface ContainerAdapter 
{
  /**
   * Registers a webapp with the container from the webapp source's parent directory.
   * The <code>webappSource</code> will be the name of the webapp in the container's webapp repository.  
   * @param parentDir
   * @param webappSource
   */
  public void registerWebApp(File parentDir, String webappSource) throws IOException;

  /**
   * Remove a webapp registered with the container
   * @param parentDir
   * @param webappSource
   * @throws IOException
   */
  public void removeWebApp(File parentDir, String webappSource) throws IOException;

  /**
   * Get the working directory data for a specific webapp.  This is container specific, but usually an
   * area of the container intended for temporary storage.
   * @param webappSource
   * @return the working directory
   */
  public File getWorkingDir(String webappSource) throws IOException;
  
  /**
   * Add extensions for a plug-in
   * @param extensions
   * @param extensionPluginInfo
   */
  public void registerExtensions(List<ExtensionTemplate> extensions, ExtensionPluginInfo extensionPluginInfo);
}
