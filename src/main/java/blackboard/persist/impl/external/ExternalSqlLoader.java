package blackboard.persist.impl.external;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

/**
 * An implementation of ResourceLoader for use with TemplateQueries.  This 
 * implementation is for use with external SQL files and is *NOT* for use
 * with in-Query SQL statements.
 * 
 * 
 */
public class ExternalSqlLoader extends ResourceLoader
{
  private File _baseSqlDir = null;
  private static final String SEPARATOR = "/";
  private static final String FILE_EXTENSION = ".sql";
  private static final String ENCODING = "ISO-8859-1";

  /**
   * Surrounding whitespace is trimmed from the path, and an empty path fails at init rather than
   * at first lookup.
   */
  public void init(ExtendedProperties props)
  {
    //The base SQL directory comes from the loader's 'path' property, under the installation root
    String path = props.getString("path");
    
    if(StringUtil.isEmpty(path))
    {
      throw new java.lang.IllegalStateException("External SQL property 'path' is not set.");
    }
    
    _baseSqlDir = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), path.trim());
  }

  /* (non-Javadoc)
   * @see org.apache.velocity.runtime.resource.loader.ResourceLoader#getResourceStream(java.lang.String)
   */
  public InputStream getResourceStream(String resourceName) throws ResourceNotFoundException
  {
    // A name like "course/selectById" reads <path>/course.sql and returns the block named
    // selectById. A name with no file component gives a null file and is reported as not found.
    File file = getFile(resourceName);
    
    if(file != null && file.canRead())
    {
      try
      {
        ExternalSqlReader reader = ExternalSqlReaderFactory.getInstance(file);
        
        InputStream stream = reader.getAsStream(getSqlComponent(resourceName), ENCODING);
        
        if(stream == null) throw new ResourceNotFoundException("The named query could not be located.");
          
        return stream;
      }
      catch(IOException ioe)
      {
        throw new ResourceNotFoundException("The query could not be loaded.", ioe);
      }
    }
    else
    {
      throw new ResourceNotFoundException("File not found or invalid file path provided.");
    }
  }

  /* (non-Javadoc)
   * @see org.apache.velocity.runtime.resource.loader.ResourceLoader#isSourceModified(org.apache.velocity.runtime.resource.Resource)
   */
  public boolean isSourceModified(Resource resource)
  {
    // An unreadable file counts as modified, so the next request reloads it and reports it as
    // missing.
    File file = getFile(resource);
    
    if(file.canRead())
    {
      return file.lastModified() != resource.getLastModified();
    }
    else
    {
      return true;
    }
  }

  /* (non-Javadoc)
   * @see org.apache.velocity.runtime.resource.loader.ResourceLoader#getLastModified(org.apache.velocity.runtime.resource.Resource)
   */
  public long getLastModified(Resource resource)
  {
    File file = getFile(resource);
    
    if(file.canRead())
    {
      return file.lastModified();
    }
    else
    {
      return 0;
    }
  }
  
  private File getFile(Resource resource)
  {
    return getFile(resource.getName());
  }
  
  private File getFile(String resourceName)
  {
    String fileName = getFileComponent(resourceName);
    
    if(fileName == null)
      return null;
    
    // The last "/" separates the parts, so "a/b/q" reads <path>/a/b.sql with block q.
    return new File(_baseSqlDir, fileName + FILE_EXTENSION);
  }
  
  /**
   * Returns the file component of the provided resource name
   * 
   * @param resourceName The resource name.
   */
  public static final String getFileComponent(String resourceName)
  {
    int idx = resourceName.lastIndexOf(SEPARATOR);
    
    // idx > 0 means a name whose only "/" is at index 0 has no file component.
    if(idx > 0)
      return resourceName.substring(0, idx);
    
    return null;
  }
  
  /**
   * Returns the SQL component of the provided resource name.
   * 
   * @param resourceName The resource name.
   */
  public static final String getSqlComponent(String resourceName)
  {
    int idx = resourceName.lastIndexOf(SEPARATOR);
    
    if(idx > 0)
      return resourceName.substring(idx + 1);
    
    return null;
  }
  
  /**
   * Utility method to return a correctly formatted resource name from the
   * two provided parameters.
   * 
   * @param fileComponent The file component.
   * @param sqlComponent The SQL component
   */
  public static final String createResourceName(String fileComponent, String sqlComponent)
  {
    // This is the inverse of the two getters when sqlComponent contains no "/".
    return fileComponent + SEPARATOR + sqlComponent;
  }
}
