package blackboard.util.zip;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.FileUtil;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * base methods for handling ZIP files
 *
 */
public abstract class BaseZipUtil {

  /**
   * Copy buffer size in bytes, used for both zipping and unzipping.
   */
  protected static final int FILE_BUFFER_LENGTH = 10240;

  /**
   * Each extension is wrapped in pipes so a lookup of "|ext|" matches whole extensions only. For
   * example, "ip" does not match inside "zip".
   */
  private static final String ZIP_EXT_MASK = "|zip|imscc|jar|gz|";

  private static BundleManager _manager;

  /**
   * Determines if this file is a zip based on the extension
   *
   * @param strFileName
   *          filename to check
   * @return true if the filename is a zip file, false if it isn't
   */
  public boolean isZipFile(String strFileName) {
    // Only the text after the last dot counts, compared in lower case. "a.tar.GZ" matches; a name
    // with no dot never matches.
    int nIndex = strFileName.lastIndexOf(".");
    if (nIndex != -1 && ZIP_EXT_MASK.indexOf("|" + strFileName.substring(nIndex + 1).toLowerCase() + "|") != -1) {
      return true;
    }
    return false;
  }

  /**
   * @param zipFile
   *          The output zip file.
   * @param fileToZip
   *          The file or directory to add to the zip
   * @throws IOException
   *           if any errors creating zip file
   */
  public void zip(File zipFile, File fileToZip) throws IOException {
    zip(zipFile, fileToZip, true);
  }

  /**
   * @param zipFile
   *          The output zip file.
   * @param fileToZip
   *          The file or directory to add to the zip
   * @param bOverWrite
   *          Whether to overwrite the zip file, if it already exists.
   * @throws IOException
   *           if any errors creating zip file
   */
  public void zip(File zipFile, File fileToZip, boolean bOverWrite) throws IOException {
    zip(zipFile, fileToZip, bOverWrite, false);
  }

  /**
   * takes a directory and creates a zip file of the contents of that directory.
   *
   * @param zipFile
   *          The output zip file.
   * @param fileToZip
   *          The file or directory to add to the zip.
   * @param bOverWrite
   *          Whether to overwrite the zip file, if it already exists.
   * @param bClean
   *          If true, then fileToZip will be deleted if the zip is created
   *          sucessfully
   * @throws IOException
   *           if any errors creating zip file
   */
  public void zip(File zipFile, File fileToZip, boolean bOverWrite, boolean bClean) throws IOException {
    // The recursive case is rejected before anything on disk is created or deleted.
    if (FileUtil.isFileInsideDirectory(fileToZip, zipFile)) {
      String message = getBundle().getString("zip.error.recursive", zipFile.getAbsolutePath(), fileToZip.getAbsolutePath());
      throw new IOException(message);
    }

    // An existing zip file is either deleted or causes an IOException here, before the stream
    // opens.
    generateZipFile(zipFile, bOverWrite);

    ZipOutputStream zos = null;
    try {
      zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

      /* Works for either file or directory. */
      if (fileToZip.isDirectory()) {
        // For a directory, entries are named relative to the directory itself, so its own name is
        // not part of the paths. A single file is named relative to its parent, which gives its
        // bare name.
        File baseFile = fileToZip;
        zipDirectory(zos, baseFile, fileToZip);
      } else {
        File baseFile = fileToZip.getParentFile();
        zipFile(zos, baseFile, fileToZip);
      }
    } finally {
      // This runs even when zipping fails. A partly written zip file is then left on disk.
      flushAndClose(zos);
    }

    // Only reached when zipping succeeded; an exception above leaves fileToZip in place.
    if (bClean) {
      FileUtil.delete(fileToZip);
    }
  }

  /**
   * recursively steps through the directories in a directory and adds all the
   * contents to the zip file.
   *
   * @param zos
   *          zipoutputstream to add directory to
   * @param fileBase
   *          base file
   * @param fileDir
   *          file
   * @throws IOException
   *           if any directory errors occur
   */
  private void zipDirectory(ZipOutputStream zos, File fileBase, File fileDir) throws IOException {
    File fileTemp = null;
    String[] fileList = fileDir.list();
    // An empty directory gets an explicit entry, because no file entries would imply its path. A
    // non-empty directory gets no entry of its own.
    if (fileList.length > 0) {
      for (int i = 0; i < fileList.length; i++) {
        fileTemp = new File(fileDir, fileList[i]);
        if (fileTemp.isDirectory()) {
          zipDirectory(zos, fileBase, fileTemp);
        } else {
          zipFile(zos, fileBase, fileTemp);
        }
      }
    } else {
      createDirEntry(zos, FileUtil.getRelativePathName(fileBase, fileDir));
    }
  }

  /**
   * Creates a directory zip entry
   * @param zos zip output stream
   * @param name name of directory entry
   * @throws IOException in case of error
   */
  @SuppressWarnings({ "PMD.UnusedLocalVariable" })
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(
      value = "AM_CREATES_EMPTY_ZIP_FILE_ENTRY",
      justification = "Done to handle directories")
  private void createDirEntry(ZipOutputStream zos, String name) throws IOException {
    // Zip entry names use '/', and a trailing '/' is what marks a directory entry.
    String entry = StringUtil.replace(name, "\\", "/");
    if (!entry.endsWith("/")) {
      entry += "/";
    }
    ZipEntry zipEntry = new ZipEntry(entry);
    zos.putNextEntry(zipEntry);
    // A directory entry carries no data, so it is closed at once.
    zos.closeEntry();
  }

  /**
   * takes a provided file and kicks off the actual zipping process of the file. creates the necessary streams and
   * makes sure that they are closed when the actual creation is done.
   *
   * @param zos
   *          zipoutputstream to add file to
   * @param fileBase
   *          base file
   * @param fileToZip
   *          file to zip
   * @throws IOException
   *           if any errors adding file to zip file is created
   */
  private void zipFile(ZipOutputStream zos, File fileBase, File fileToZip) throws IOException {
    zipFile(zos, fileToZip, FileUtil.getRelativePathName(fileBase, fileToZip));
  }

  /**
   * the actual zipping process of the file.
   *
   * @param zos
   *          zipoutputstream to add file to
   * @param fileToZip
   *          The file to zip.
   * @param fileNameInZip
   *          The zip entry name. Note: IMPORTANT SECURITY CONSIDERATION! If
   *          there is any possible public access to this file, the filename
   *          should be "munged" in such a manner as to make the zip filename
   *          differ from the filename on disk. Otherwise, it would be possible
   *          for someone to deduce the location of the file on the hard drive
   *          and to view it via the web.
   * @throws IOException
   *           if any errors adding file to zip file is created
   */
  private void zipFile( ZipOutputStream zos, File fileToZip, String fileNameInZip) throws IOException, FileNotFoundException {
    int iRead = 0;
    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];

    // change an file separators in fileNameInZip to "/"
    fileNameInZip = StringUtil.replace(fileNameInZip, "\\", "/");

    ZipEntry zipEntry = new ZipEntry(fileNameInZip);
    zos.putNextEntry(zipEntry);

    FileInputStream fis = null;
    try {
      fis = new FileInputStream(fileToZip);
      while((iRead = fis.read(byteBuf, 0, FILE_BUFFER_LENGTH)) != -1) {
        zos.write(byteBuf, 0, iRead);
      }
      zos.closeEntry();
    } finally {
      IOUtil.silentClose(fis);
    }
  }

  /**
   * creates a zip file that contains some additional entries not on the file
   * system.
   *
   * @param zipFile
   *          the zip file to create
   * @param filesToZip the files to zip. Map of file name to the corresponding File object
   * @throws IOException If there are errors zipping the files
   */
  public void zipFiles(File zipFile, Map<String, File> filesToZip) throws IOException {
    // This never overwrites: an existing zipFile makes generateZipFile throw. Map keys become
    // entry names with only backslashes converted.
    generateZipFile(zipFile, false);
    ZipOutputStream zos = null;
    try {
      zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
      for (Map.Entry<String, File> entry : filesToZip.entrySet()) {
        zipFile(zos, entry.getValue(), entry.getKey());
      }
    } finally {
      flushAndClose(zos);
    }
  }

  /**
   * generates a zip file.
   *
   * @param zipFile
   *          zip file to create
   * @param overwriteExisting
   *          if true, delete any existing file when creating zip file
   * @throws IOException
   *                     if any errors obtaining file attributes or creating the zip file
   */
  private void generateZipFile(File zipFile, boolean overwriteExisting) throws IOException {
    if (zipFile.exists()) {
      // Refusing to overwrite and a failed delete both report the same "zip.error.exists" message.
      if (!overwriteExisting) {
        throw new IOException(getBundle().getString("zip.error.exists", zipFile.getAbsolutePath()));
      }
      if (!zipFile.delete()) {
        throw new IOException(getBundle().getString("zip.error.exists", zipFile.getAbsolutePath()));
      }
    }

    try {
      // Creating an empty file first lets a creation failure surface as "zip.error.archive" before
      // any stream is opened. The original exception is not kept as the cause.
      FileUtil.createNewFile(zipFile, false);
    } catch (IOException e) {
      throw new IOException(getBundle().getString("zip.error.archive", zipFile.getAbsolutePath()));
    }
  }

  /**
   * Flushes and closes the given output stream; does nothing if null.
   * @param os output stream to close
   * @throws IOException on error
   */
  protected void flushAndClose(OutputStream os) throws IOException {
    if (null != os) {
      // Flushing first pushes buffered bytes through. For a ZipOutputStream, close also writes the
      // central directory.
      os.flush();
      os.close();
    }
  }

  /**
   * Allows injection of a {@link BundleManager}, for unit testing purposes
   * @param manager the BundleManager (should never be null)
   */
  protected synchronized static void setBundleManager(BundleManager manager) {
    _manager = manager;
  }

  /**
   * Gets the bundle manager
   * @return {@link BundleManager} instance
   */
  private static synchronized BundleManager getBundleManager() {
    // Resolved lazily. Because both accessors are synchronized, a manager injected through
    // setBundleManager is kept instead of the factory's.
    if (null == _manager) {
      _manager = BundleManagerFactory.getInstance();
    }
    return _manager;
  }

  /**
   * Fetches the resource bundle
   * @return resource bundle
   */
  private BbResourceBundle getBundle() {
    return getBundleManager().getBundle("java_utils");
  }

}
