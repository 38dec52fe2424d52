package blackboard.platform.integration.exchange;

import java.io.InputStream;

/**
 * 
 * Exchange Object that wraps content package resources (files, urls, etc.) that are
 * bundled together with Course content, and are part of a Blackboard Course Content package.
 * The InputStream and packageName are internal Bb artifacts.
 * 
 *
 */
public class CourseContentPackageXO
{
   /**
    * The stream is held as given; this object neither opens nor closes it.
    */
   private InputStream _inputStream;
   private String _packageName;
   
   /**
    * Constructor
    * 
    * @param is the input stream containing the resources
    * @param packageName the name to use for the collection of resources
    */
   public CourseContentPackageXO(InputStream is, String packageName)
   {
      _inputStream = is;
      _packageName = packageName;
   }
   
   /**
    * Returns the input stream containing the resources
    * 
    * @return The input stream containing the resources
    */
   public InputStream getInputStream()
   {
      return _inputStream;
   }
   
   /**
    * Returns the name of the package
    * 
    * @return The name of the package
    */
   public String getPackageName()
   {
      return _packageName;
   }
}
