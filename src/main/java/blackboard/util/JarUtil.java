package blackboard.util;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class JarUtil
{
  private static final int FILE_BUFFER_LENGTH = 10240;

  /**
   * @see #jar(File, File, boolean)
   */
  public static void jar(File jarFile, File fileToJar)
    throws IOException
  {
    jar(jarFile, fileToJar, true);
  }

  /**
   * @see #jar(File, File, boolean, boolean)
   */
  public static void jar(File jarFile, File fileToJar, boolean bOverWrite)
    throws IOException
  {
    jar(jarFile, fileToJar, bOverWrite, false);
  }

  /**
   * This method will jar up the fileToJar file or directory
   * as a jar file specified by the jarFile parameter.  It will
   * jar up child directories and files as well.
   *
   * @param jarFile  The name of the jar file to create.
   * @param fileToJar  The file or directory to jar up.
   * @param bOverWrite Indicates if the jarFile should be overwritten if it exists.
   * @param bClean Indicates if fileToJar should be deleted after it has been jar'd.
   *
   * @throws IOException  If there is a problem jarring up the file.
   */
  public static void jar(
    File jarFile,
    File fileToJar,
    boolean bOverWrite,
    boolean bClean)
    throws IOException
  {
    JarOutputStream jos = null;
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("java_utils");

    // An existing jar is deleted only when overwriting is allowed. Otherwise a localized
    // IOException is thrown before anything is written.
    if(jarFile.exists())
    {
      if(bOverWrite)
      {
        FileUtilEx.deleteFile(jarFile);
      }
      else
      {
        throw new IOException(bundle.getString("jar.error.exists", new String[]{jarFile.getAbsolutePath()}));
      }
    }

    try
    {
      FileUtil.createNewFile(jarFile, false);
    }
    catch(IOException ioe)
    {
      throw new IOException(bundle.getString("jar.error.archive", new String[]{jarFile.getAbsolutePath()}));
    }

    try
    {
      Manifest manifest = new Manifest();
      Attributes attributes = manifest.getMainAttributes();
      attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
      attributes.put(new Attributes.Name("Created-By"), "1.0 (Bb)");

      // JarOutputStream writes the manifest as the first entry.
      jos = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(jarFile)), manifest);
      File baseFile = null;
      if(fileToJar.isDirectory())
      {
        baseFile = fileToJar;

        // don't include directory itself, just files within the directory
        // so that a structure like:
        // dir1.jar
        //   aFile.xml
        // is created as opposed to:
        // dir1.jar
        //  dir1
        //    aFile.xml
        jarDirectory(baseFile, fileToJar, jos);
      }
      else
      {
        // A single file is named relative to its parent directory, so its entry is just the file
        // name.
        baseFile = fileToJar.getParentFile();
        jarFile(baseFile, fileToJar, jos);
      }
    }
    finally
    {
      if(null != jos)
      {
        // The stream is closed even if adding a file failed. In that case the partly written jar
        // is left on disk.
        try
        {
          jos.flush();
        }
        finally
        {
          jos.close();
        }
      }
    }

    // the jarring completed, clean
    if(bClean)
    {
      // This runs only after jarring succeeded. An exception above skips the delete.
      FileUtil.delete(fileToJar);
    }
  }

  private static void jarDirectory(File fileBase, File fileDir, JarOutputStream jos)
    throws IOException
  {
    File fileTemp = null;
    String[] fileList = fileDir.list();

    // Entries follow the order returned by File.list.
    if(fileList.length > 0)
    {
      for(String element : fileList)
      {
        fileTemp = new File(fileDir, element);
        if(fileTemp.isDirectory())
        {
          jarDirectory(fileBase, fileTemp, jos);
        }
        else
        {
          jarFile(fileBase, fileTemp, jos);
        }
      }
    }
    else
    {
      // make sure we write empty directories
      String strName = FileUtil.getRelativePathName(fileBase, fileDir) + "/";

      JarEntry jarEntry = new JarEntry(strName);
      jos.putNextEntry(jarEntry);
      jos.closeEntry();
    }
  }

  private static void jarFile(File fileBase, File fileToJar, JarOutputStream jos)
    throws IOException
  {
    int bytesRead = 0;
    byte[] buffer = new byte[FILE_BUFFER_LENGTH];
    String strName = FileUtil.getRelativePathName(fileBase, fileToJar);

    // Jar Attribute names do not permit '\'
    if(strName.indexOf("\\") > 0)
    {
      strName = strName.replace('\\', '/');
    }

    // Open a jar entry with the specified relative file name
    JarEntry jarEntry = new JarEntry(strName);
    jos.putNextEntry(jarEntry);

    FileInputStream fis = null;
    try
    {
      fis = new FileInputStream(fileToJar);
      while((bytesRead = fis.read(buffer, 0, FILE_BUFFER_LENGTH)) != -1)
      {
        jos.write(buffer, 0, bytesRead);
      }
      // The entry is closed only after the whole file has been copied. The input file is closed in
      // the finally block either way.
      jos.closeEntry();
    }
    finally
    {
      if(null != fis)
      {
        fis.close();
      }
    }
  }

  /**
   * Returns the names of the class entries in the given package of the jar file,
   * with '/' replaced by '.'.
   *
   * @param jarName
   * @param packageName
   *
   * @return List of class names
   */
  public static List<String> getClassNamesInPackage(String jarName, String packageName)
  {
    List<String> classes = new ArrayList<String>();

    InputStream iStream = null;
    try
    {
      iStream = new FileInputStream(jarName);

      // Any failure while reading returns an empty list, and the failure is logged at debug level.
      classes = getClassNamesInPackage(iStream, packageName);

    }
    catch(Exception ex)
    {
      LogServiceFactory.getInstance().logDebug("cannot enumerate names", ex);
      ex.printStackTrace();
    }
    finally
    {
      if(null != iStream)
      {
        try
        {
          iStream.close();
        }
        catch(IOException ioe)
        {
          LogServiceFactory.getInstance().logDebug("cannot close jar stream", ioe);
        }
      }
    }

    return classes;
  }

  /**
   * Returns the names of the class entries in the given package of the jar stream,
   * with '/' replaced by '.'.
   *
   * @param iStream
   * @param packageName
   *
   * @return List of class names
   */
  public static List<String> getClassNamesInPackage(InputStream iStream, String packageName)
  {
    ArrayList<String> classes = new ArrayList<String>();

    // Dots become slashes, so "a.b" matches entries under "a/b". The match is a prefix match, so
    // subpackages and names such as "a/bc" also match.
    packageName = packageName.replaceAll("\\.", "/");
    try
    {
      JarInputStream jarFile = new JarInputStream(iStream);
      JarEntry jarEntry;


      while(true)
      {
        jarEntry = jarFile.getNextJarEntry();
        if(jarEntry == null)
        {
          break;
        }
        if(jarEntry.getName().startsWith(packageName) && (jarEntry.getName().endsWith(".class")))
        {
          // The ".class" suffix is kept, so "a/b/C.class" becomes "a.b.C.class".
          classes.add(jarEntry.getName().replaceAll("/", "\\."));
        }
      }
    }
    catch(Exception ex)
    {
      // A read error ends the scan and returns the names collected so far.
      ex.printStackTrace();
    }

    return classes;
  }


}
