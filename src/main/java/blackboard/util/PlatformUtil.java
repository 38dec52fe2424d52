package blackboard.util;

import java.io.File;
import java.io.IOException;

/**
 * {@link PlatformUtil} defines common platform-specific utility methods.
 *
 */
public class PlatformUtil
{
  /////////////////////////////////////////////////////////////////////////
  // Public static member functions
  /////////////////////////////////////////////////////////////////////////

  /**
   * Returns the OS-specific newline string.
   *
   * @return OS-specific newline string.
   */
  public static String EOL()
  {
    return _newline;
  }

  /**
   * Replaces single backslashes with double backslashes in order to preserve
   * the pathname path separator. This is done regardless of the platform.
   * Pathnames that already contain '/' are returned unchanged.
   * <p/>
   * This method relies on the following concepts:
   * <ol>
   *        <li>As a file path separator, '/' is compatible among all platforms.</li>
   *        <li>A regex pattern will treat '\\' as a single '\'</li>
   *        <li>An escape character used to escaped a single '\' is escaped IE: '\\\\"</li>
   * </ol>
   * @param pathname the pathname string.<br><br>
   *         <ul>
   *           <li>windows  -> pathname as UNC: \\\\hostname\\foo\\bar</li>
   *           <li>windows  -> pathname as drive: C:\\foo\\bar</li>
   *           <li>*nix     -> pathname as UNC: /hostname/foo/bar</li>
   *           <li>*nix     -> pathname as abs dir: /foo/bar</li>
   *           <li>*nix     -> pathname as drive: /cygdrive/c/foo/bar</li>
   *         </ul>
   *        
   * @return a string in which single backslashes have been replaced with double
   *          backslashes, or the unchanged pathname if it contains '/'.
   */
  public static String escapePathname(String pathname)
  {
    boolean isUNC = isUNC(pathname);

    // If pathname contains '/', assume it's already escaped.
    if (!pathname.contains("/"))
    {
      // Example: "\\\\host\\a" becomes "//host/a", then "/host/a", then the UNC prefix restores
      // "//host/a".
      pathname = pathname.replace('\\', '/');   // Normalize to '/'
      pathname = pathname.replaceAll("//", "/"); // Reduce multiple to single

      // Need to escape the escape character.
      //  restore the leading '/' lost for UNC paths.
      if (isUNC)
      {
        pathname = "/" + pathname;
      }
      // Each '/' is doubled, then every '/' becomes a backslash, so "//host/a" ends as four
      // backslashes, "host", two backslashes, "a".
      pathname = pathname.replaceAll("/", "//");
      pathname = pathname.replaceAll("/", "\\\\");
    }
    return pathname;
  }

  /**
   * Returns a file extension for an executable. In Windows, this will be ".exe". On *nix systems,
   * these will be "".
   * 
   * @return the extension for the executable file.
   */
  public static String EXEC_EXT()
  {
    if (osIsWindows())
    {
      return ".exe";
    }
    return "";
  }

  /**
   * Returns the full pathname of the file. If an exception occurs return the
   * original path.
   * 
   * @return the full pathname of the file.
   */
  public static String getFullPath(String filename)
  {
    try
    {
      return new File(filename).getCanonicalPath();
    } catch (IOException e)
    {
      return filename;
    }
  }

  /**
   * This method uses java File class, thus normalizing the path separators
   * to the effective platform. All path separators are reduced to single ones,
   * except that a UNC path keeps its leading double separator.
   * This method will return just use the path separator for the platform.
   * <p/>
   * Note: UNC separators may or may not need to be preserved. If we need to
   * preserve them, a simple replace call to replace "//" with another token 
   * could be done. This could then be replaced again after the base normalization
   * occurs.
   * 
   * @param pathname the different pathname strings on either platform.<br>
   *         <ul>
   *           <li>windows  -> pathname as UNC: //hostname/foo/bar</li>
   *           <li>windows  -> pathname as drive : C:\\foo\\bar</li>
   *           <li>*nix     -> pathname as UNC: //foo/bar</li>
   *           <li>*nix     -> pathname as abs dir: //foo/bar</li>
   *           <li>*nix     -> pathname as drive: /cygdrive/c/foo//bar/</li>
   *         </ul>
   * @return pathname the pathname unique to the system.
   */
  public static String normalizePathname(String pathname)
  {
    boolean isUNC = isUNC(pathname);

    // Normalize the separator and remove multiples.
    pathname = pathname.replace('\\', '/');
    // replace, unlike replaceAll, is a single left-to-right pass: "///" becomes "//", so runs
    // longer than two are not fully reduced.
    pathname = pathname.replace("//", "/");

    // isUNC was taken before collapsing, so the leading double separator lost above is restored
    // here.
    if (isUNC)
    {
      pathname = "/" + pathname;
    }

    // Replace the unique separators with our  current File Separator system.
    pathname = pathname.replace('/', File.separatorChar);

    return pathname;
  }

  /**
   * Returns a "normalized name" for the Operating System on which we are running.
   * 
   * @return the lower-cased OS name, with "mac os x" mapped to "darwin" and
   *         "sunos" mapped to "solaris"
   */
  public static String OS()
  {
    // Throws NullPointerException if the os.name property is absent; each call rereads the
    // property.
    String os = System.getProperty("os.name");
    os = os.toLowerCase();
    if (os.equals("mac os x"))
    {
      os = "darwin";
    }
    if (os.equals("sunos"))
    {
      os = "solaris";
    }
    return os;
  }

  /**
   * Returns flag indicating whether we are running on Mac.
   *
   * @return true if we are running on Mac OS; false if not
   */
  public static boolean osIsDarwin()
  {
    return (OS().contains("darwin"));
  }

  /**
   * Returns flag indicating whether we are running on Linux OS.
   * 
   * @return true if we are running on Linux OS; false if not
   */
  public static boolean osIsLinux()
  {
    return (OS().contains("linux"));
  }

  /**
   * Returns flag indicating whether we are running on Solaris OS.
   * 
   * @return true if we are running on Solaris OS; false if not
   */
  public static boolean osIsSolaris()
  {
    return(OS().contains("solaris"));
  }

  /**
   * Returns flag indicating whether we are running on windows OS.
   * 
   * @return true if we are running on Windows OS; false if not
   */
  public static boolean osIsWindows()
  {
    return(OS().contains("windows"));
  }

  /**
   * Returns true if the pathname is a UNC path
   */
  public static boolean isUNC(String pathname)
  {
    // Only the first two characters are checked; "\\/" or "/\\" mixes are not treated as UNC.
    return (pathname.startsWith("\\\\") || pathname.startsWith("//"));
  }

  /////////////////////////////////////////////////////////////////////////
  // Private static member variables
  /////////////////////////////////////////////////////////////////////////

  private static final String _newline =
      System.getProperty("line.separator", "\n");

  /**
   * Returns the path with every backslash turned into a forward slash.
   */
  public static String convertToForwardSlashes(String path)
  {
    return path.replace('\\', '/');
  }

  /**
   * Returns the absolute path of the file with forward slashes only.
   */
  public static String convertToForwardSlashes(File file)
  {
    return convertToForwardSlashes(file.getAbsolutePath());
  }
}
