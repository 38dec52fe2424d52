package blackboard.db.schema.taskdefs;

import blackboard.platform.resource.TemplateLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * Loads files from the base/config/internal/renderers directory.
 */
public class SchemaTemplateLoader extends TemplateLoader
{
  /**
   * Static because Velocity builds the loader instance itself. This is the only way to hand it a
   * directory, and it is shared by every renderer in the JVM.
   */
  private static File _dir = null;

  /**
   * Initializes the loader.
   * Not used by this loader.
   *
   * @param configuration Ignored.
   */
  @Override
  public void init(ExtendedProperties configuration)
  {
  }

  /**
   * Sets the root directory from which to pull the template files.
   *
   * @param dir The root directory.
   */
  public static void setRootDir(File dir)
  {
    // Must be called before any template is loaded. Until then, names resolve against a null
    // parent.
    _dir = new File(dir, "base/config/internal/renderers");
  }

  /**
   * Called by the Velocity runtime to open a template file.
   *
   * @param resourceName The template name.
   */
  @Override
  public InputStream getResourceStream(String resourceName)
      throws ResourceNotFoundException
  {
    InputStream streamResult = null;

    // Names such as "/schema/index.vm" resolve under the renderers directory.
    File file = new File(_dir, resourceName);

    // canRead is false both for a missing file and for an unreadable one. Either way Velocity is
    // told the resource was not found.
    if (!file.canRead())
    {
      throw new ResourceNotFoundException("Template file not found.");
    }

    try
    {
      streamResult = new FileInputStream(file);
    }
    catch (FileNotFoundException fnfe)
    {
      throw new ResourceNotFoundException(fnfe);
    }

    return streamResult;
  }
}
