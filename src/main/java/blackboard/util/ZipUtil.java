package blackboard.util;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.zip.BbZipEntry;
import blackboard.util.zip.BbZipFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZIP related utilities
 *
 */
public class ZipUtil
{
  private static final int FILE_BUFFER_LENGTH = 1024 * 10;
  private static final String ZIP_EXT_MASK = "|zip|imscc|jar|gz|";

  /**
   * Whether names of files extracted through {@link BbZipFile} are encoded with {@link FileUtil#encodeFilePath(File)}.
   */
  static boolean _doEncodeFilenames = true;

  /**
   * Returns true if the file or name has a zip-format extension, false otherwise
   *
   * @param file
   *          the {@link File} to check
   * @return true if the given File has an extension that indicates it is a ZIP file
   */
  public static boolean isZipFile(File file)
  {
    return isZipFile(file.getName());
  }

  /**
   * Returns true if the file or name has a zip-format extension, false otherwise
   *
   * @param strFileName
   *          the name of the file to check
   * @return true if the given file name has an extension that indicates the file is a ZIP file
   */
  public static boolean isZipFile(String strFileName)
  {
    int nIndex = strFileName.lastIndexOf(".");
    if (nIndex != -1)
    {
      if (ZIP_EXT_MASK.indexOf("|" + strFileName.substring(nIndex + 1).toLowerCase() + "|") != -1)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Zips up the given file, overwriting the zip file if one exists already
   *
   * @param zipFile
   *          the zip file that will be created
   * @param fileToZip
   *          the file to zip. If <code>fileToZip</code> represents a directory, the entire contents of that directory
   *          will be zipped up into the new file
   * @throws IOException
   *           if an I/O exception occurs, stopping the zip process
   */
  public static void zip(File zipFile, File fileToZip) throws IOException
  {
    zip(zipFile, fileToZip, true);
  }

  /**
   * Zips up the given file, optionally overwriting the zip file if one exists already
   *
   * @param zipFile
   *          the zip file that will be created
   * @param fileToZip
   *          the file to zip. If <code>fileToZip</code> represents a directory, the entire contents of that directory
   *          will be zipped up into the new file
   * @param bOverWrite
   *          <code>true</code> if the <code>zipFile</code> should be overwritten if it already exists, otherwise
   *          <code>false</code>.
   * @throws IOException
   *           if an I/O exception occurs, stopping the zip process
   */
  public static void zip(File zipFile, File fileToZip, boolean bOverWrite) throws IOException
  {
    zip(zipFile, fileToZip, bOverWrite, false);
  }

  /**
   * Zips up the given file, optionally overwriting the zip file if one exists already
   *
   * @param zipFile
   *          the zip file that will be created
   * @param fileToZip
   *          the file to zip. If <code>fileToZip</code> represents a directory, the entire contents of that directory
   *          will be zipped up into the new file
   * @param bOverWrite
   *          <code>true</code> if the <code>zipFile</code> should be overwritten if it already exists, otherwise
   *          <code>false</code>.
   * @param bClean
   *          <code>true</code> if the input, <code>fileToZip</code>, should be deleted once finished
   * @throws IOException
   *           if an I/O exception occurs, stopping the zip process
   */
  public static void zip(File zipFile, File fileToZip, boolean bOverWrite, boolean bClean)
      throws IOException
  {
    if (FileUtil.isFileInsideDirectory(fileToZip, zipFile))
    {
      BundleManager bundleMgr = BundleManagerFactory.getInstance();
      BbResourceBundle bundle = bundleMgr.getBundle("java_utils");
      throw new IOException(bundle.getString("zip.error.recursive", zipFile.getAbsolutePath(),
          fileToZip.getAbsolutePath()));
    }

    generateZipFile(zipFile, bOverWrite);

    ZipOutputStream zos = null;

    try
    {
      zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

      File baseFile = null;

      if (fileToZip.isDirectory())
      {
        baseFile = fileToZip;
        zipDirectory(baseFile, fileToZip, zos);
      }
      else
      {
        baseFile = fileToZip.getParentFile();
        zipFile(baseFile, fileToZip, zos);
      }
    }
    finally
    {
      if (null != zos)
      {
        zos.flush();
        zos.close();
      }
    }

    if (bClean)
    {
      FileUtil.delete(fileToZip);
    }
  }

  /**
   * Zips a directory
   *
   * @param fileBase
   *          the base directory
   * @param fileDir
   *          the directory to zip
   * @param zos
   *          the {@link ZipOutputStream} zos
   * @throws IOException
   *           if an I/O exception occurs, stopping the zip process
   */
  private static void zipDirectory(File fileBase, File fileDir, ZipOutputStream zos)
      throws IOException
  {
    File fileTemp = null;
    String[] fileList = fileDir.list();
    if (fileList.length > 0)
    {
      for (String element : fileList)
      {
        fileTemp = new File(fileDir, element);
        if (fileTemp.isDirectory())
        {
          zipDirectory(fileBase, fileTemp, zos);
        }
        else
        {
          zipFile(fileBase, fileTemp, zos);
        }
      }
    }
    else // an empty directory gets its own entry, ending with a slash
    {
      String strName = FileUtil.getRelativePathName(fileBase, fileDir);
      strName = StringUtil.replace(strName, "\\", "/");
      if (!strName.endsWith("/"))
      {
        strName = strName + "/";
      }
      ZipEntry zipEntry = new ZipEntry(strName);
      zos.putNextEntry(zipEntry);
      zos.closeEntry();
    }
  }

  /**
   * zips a file
   *
   * @param fileBase
   *          the base directory
   * @param fileToZip
   *          the file to zip
   * @param zos
   *          the {@link ZipOutputStream} zos
   * @throws IOException
   *           if an I/O exception occurs, stopping the zip process
   */
  private static void zipFile(File fileBase, File fileToZip, ZipOutputStream zos)
      throws IOException
  {
    zipFile(zos, FileUtil.getRelativePathName(fileBase, fileToZip), fileToZip);
  }

  /**
   * zips a file
   *
   * @param zos
   *          the {@link ZipOutputStream} zos
   * @param fileNameInZip
   *          the filename
   * @param fileToZip
   *          the file to zip
   * @throws IOException
   *           if an I/O exception occurs, stopping the zip process
   * @throws FileNotFoundException
   *           if the file is not found
   */
  private static void zipFile(ZipOutputStream zos, String fileNameInZip, File fileToZip)
      throws IOException, FileNotFoundException
  {
    int iRead = 0;
    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];

    // Entry names always use forward slashes, whatever the platform separator is.
    fileNameInZip = StringUtil.replace(fileNameInZip, "\\", "/");
    ZipEntry zipEntry = new ZipEntry(fileNameInZip);

    zos.putNextEntry(zipEntry);

    FileInputStream fis = null;
    try
    {
      fis = new FileInputStream(fileToZip);

      while ((iRead = fis.read(byteBuf, 0, FILE_BUFFER_LENGTH)) != -1)
      {
        zos.write(byteBuf, 0, iRead);
      }

      zos.closeEntry();
    }
    finally
    {
      if (null != fis)
      {
        fis.close();
      }
    }
  }

  /**
   * unzip
   *
   * @param file
   *          the {@link File}
   * @param targetDir
   *          path to unzip into
   * @throws IOException
   */
  public static void unzip(File file, File targetDir) throws IOException
  {
    unzip(file, targetDir, false, null);
  }

  /**
   * Uses {@link BbZipFile} to get the list of files included in a .zip file.
   *
   * @param file
   *          the zip file to retrieve file list from.
   * @param encoding
   *          the zip file encoding (name).
   * @return the formatted names of the zip entries
   * @throws IOException
   */
  public static String[] getFileListFromZip(File file, String encoding) throws IOException
  {
    BbZipFile zipFile = new BbZipFile(file, encoding);
    ZipEntry zipEntry = null;

    String entryName = null;

    List<String> fileNames = new ArrayList<String>();
    Enumeration<BbZipEntry> entries = zipFile.getEntries();

    while (entries.hasMoreElements())
    {
      zipEntry = entries.nextElement();

      entryName = FileUtil.formatPath(zipEntry.getName());

      fileNames.add(entryName);
    }

    String[] fileEntries = fileNames.toArray(new String[0]);

    zipFile.close();
    return fileEntries;
  }

  /**
   * Uses {@link ZipInputStream} to get the list of files included in a .zip file. This call requires iterating over the
   * archive, and is not as performant as {@link ZipFile}. If this file is on disk, please try using
   * {@link #getFileListFromZip(File, String)}.
   * <p>
   * Directories are included as entries.
   * <p>
   * The backing stream is closed.
   *
   * @param iStream
   *          The {@link InputStream} that backs the zip file.
   * @return The names of the zip entries where the string form of the entry path is the zip entry name. Can be empty if
   *         the input stream is not a zip file.
   * @throws IOException
   */
  public static String[] getFileListFromZip(InputStream iStream) throws IOException
  {
    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(iStream));
    List<String> fileNames = new ArrayList<>();

    ZipEntry entry = null;
    try
    {
      do
      {
        entry = zis.getNextEntry();
        if (entry != null)
        {
          fileNames.add(entry.getName());
        }
      } while (entry != null);
    }
    finally
    {
      if (zis != null)
      {
        zis.close();
      }
    }

    return fileNames.toArray(new String[0]);
  }

  /**
   * Unzips the given file to the folder indicated. Very careful usage of encoding should be used here as you might end
   * up with unexpected results.
   *
   * @param file
   *          the {@link File} to unzip
   * @param targetDir
   *          the target directory
   * @param useAntZip
   *          set to true to use AntZip/BbZipFile as the underlying class that unzips the file
   * @param encoding
   *          the encoding to use when unzipping the file (if AntZip/BbZipFile is used)
   * @throws IOException
   *           if an I/O exception happens, stopping the unzip process
   */
  public static void unzip(File file, File targetDir, boolean useAntZip, String encoding)
      throws IOException
  {
    boolean bStartedUnzip = false;

    try
    {
      if (useAntZip)
      {
        // An empty encoding is passed on as no encoding
        if ((encoding != null) && ("".equals(encoding)))
        {
          encoding = null;
        }

        BbZipFile zipFile = new BbZipFile(file, encoding);
        bStartedUnzip = true;
        unzipWithAntZipFile(zipFile, targetDir);
      }
      else
      {
        ZipFile zipFile = new ZipFile(file);
        bStartedUnzip = true;
        unzipWithZipFile(zipFile, targetDir);
      }
    }
    catch (IOException ioe)
    {
      if (bStartedUnzip)
        throw ioe;

      ZipInputStream zis = null;

      try
      {
        zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
        unzipWithZipInputStream(zis, targetDir);
      }
      finally
      {
        if (zis != null)
          zis.close();
      }
    }
  }

  /**
   * Unzips the given file to the folder indicated, extracting ONLY the entry whose name matches the provided entry
   * name.
   *
   * @param file
   *          the {@link File} to read into
   * @param targetDir
   *          the target directory to unzip files to
   * @param zipFileEntryName
   *          the name of the zip file entry (which was most likely provided by a call to {@link ZipEntry#getName()})
   * @throws IOException
   *           if an I/O exception happens while unzipping, stopping the unzip process
   */
  public static void unzip(File file, File targetDir, String zipFileEntryName) throws IOException
  {
    boolean bStartedUnzip = false;

    try
    {
      ZipFile zipFile = new ZipFile(file);
      bStartedUnzip = true;
      unzipWithZipFile(zipFile, targetDir, zipFileEntryName);
    }
    catch (IOException ioe)
    {
      if (bStartedUnzip)
        throw ioe;

      ZipInputStream zis = null;

      try
      {
        zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
        unzipWithZipInputStream(zis, targetDir, zipFileEntryName);
      }
      finally
      {
        if (zis != null)
          zis.close();
      }
    }
  }

  /**
   * Unzips the given file to the folder indicated.
   *
   * @param zipFile
   *          the {@link ZipFile} to read
   * @param targetDir
   *          the directory to unzip into
   * @throws IOException
   *           if an I/O exception is thrown, stopping the unzip process
   */
  private static void unzipWithZipFile(ZipFile zipFile, File targetDir) throws IOException
  {
    ZipEntry zipEntry = null;

    InputStream is = null;

    String entryName = null;

    File targetFile = null;

    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];

    try
    {
      Enumeration<? extends ZipEntry> entries = zipFile.entries();

      while (entries.hasMoreElements())
      {
        try
        {
          zipEntry = entries.nextElement();

          entryName = FileUtil.formatPath(zipEntry.getName());

          targetFile = getEntryTargetFile(targetDir, entryName);

          if (zipEntry.isDirectory())
          {
            FileUtilEx.mkdirs(targetFile);
          }
          else
          {
            is = new BufferedInputStream(zipFile.getInputStream(zipEntry));

            writeFile(is, targetFile, byteBuf);
          }
        }
        finally
        {
          if (is != null)
          {
            is.close();
            is = null;
          }
        }
      }
    }
    finally
    {
      if (zipFile != null)
      {
        zipFile.close();
      }
    }
  }

  /**
   * Unzips the given file to the folder indicated.
   *
   * @param zipFile
   *          the {@link BbZipFile} to read
   * @param targetDir
   *          the directory to unzip into
   * @throws IOException
   *           if an I/O exception is thrown, stopping the unzip process
   */
  private static void unzipWithAntZipFile(BbZipFile zipFile, File targetDir) throws IOException
  {
    BbZipEntry zipEntry = null;

    InputStream is = null;

    String entryName = null;

    File targetFile = null;

    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];

    try
    {
      Enumeration<BbZipEntry> entries = zipFile.getEntries();

      while (entries.hasMoreElements())
      {
        try
        {
          zipEntry = entries.nextElement();

          entryName = FileUtil.formatPath(zipEntry.getName());

          targetFile = getEntryTargetFile(targetDir, entryName);

          if (zipEntry.isDirectory())
          {
            FileUtilEx.mkdirs(targetFile);
          }
          else
          {
            is = new BufferedInputStream(zipFile.getInputStream(zipEntry));

            writeFile(is, targetFile, byteBuf, true);
          }
        }
        finally
        {
          if (is != null)
          {
            is.close();
            is = null;
          }
        }
      }
    }
    finally
    {
      if (zipFile != null)
      {
        zipFile.close();
      }
    }
  }

  /**
   * Unzips every entry read from the given {@link ZipInputStream} into the target directory.
   *
   * @param zis
   *          the {@link ZipInputStream}
   * @param targetDir
   *          the target directory
   * @throws IOException
   */
  public static void unzipWithZipInputStream(ZipInputStream zis, File targetDir)
      throws IOException
  {

    ZipEntry zipEntry = null;

    String entryName = null;

    File targetFile = null;

    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];

    while ((zipEntry = zis.getNextEntry()) != null)
    {
      entryName = FileUtil.formatPath(zipEntry.getName());

      targetFile = getEntryTargetFile(targetDir, entryName);

      if (zipEntry.isDirectory())
      {
        FileUtilEx.mkdirs(targetFile);
      }
      else
      {
        writeFile(zis, targetFile, byteBuf);
      }

      zis.closeEntry();
    }
  }

  /**
   * Unzips a specific entry from the provided {@link ZipFile} to the provided directory
   *
   * @param zipFile
   *          the zip file to read
   * @param targetDir
   *          the target directory where the entry should be unzipped
   * @param zipFileEntryName
   *          the name of the entry to unzip
   * @throws IOException
   *           if an I/O exception happens while trying to unzip the file
   */
  private static void unzipWithZipFile(ZipFile zipFile, File targetDir, String zipFileEntryName)
      throws IOException
  {
    ZipEntry zipEntry = null;

    InputStream is = null;

    String entryName = null;

    File targetFile = null;

    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];

    try
    {
      zipEntry = zipFile.getEntry(zipFileEntryName);

      if (zipEntry != null)
      {
        entryName = FileUtil.formatPath(zipEntry.getName());

        targetFile = getEntryTargetFile(targetDir, entryName);

        if (zipEntry.isDirectory())
        {
          FileUtilEx.mkdirs(targetFile);
        }
        else
        {
          is = new BufferedInputStream(zipFile.getInputStream(zipEntry));

          writeFile(is, targetFile, byteBuf);
        }
      }
    }
    finally
    {
      if (is != null)
      {
        is.close();
        is = null;
      }

      if (zipFile != null)
      {
        zipFile.close();
      }
    }
  }

  /**
   * Unzips a specific entry from the desired {@link ZipInputStream} to the specified target directory
   *
   * @param zis
   *          the zip input stream
   * @param targetDir
   *          the target directory
   * @param zipFileEntryName
   *          the name of the zip file entry to unzip
   * @throws IOException
   */
  private static void unzipWithZipInputStream(ZipInputStream zis, File targetDir,
      String zipFileEntryName) throws IOException
  {

    ZipEntry zipEntry = null;

    String entryName = null;

    File targetFile = null;

    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];

    while ((zipEntry = zis.getNextEntry()) != null)
    {
      if (zipEntry.getName().equalsIgnoreCase(zipFileEntryName))
      {
        entryName = FileUtil.formatPath(zipEntry.getName());

        targetFile = getEntryTargetFile(targetDir, entryName);

        if (zipEntry.isDirectory())
        {
          FileUtilEx.mkdirs(targetFile);
        }
        else
        {
          writeFile(zis, targetFile, byteBuf);
        }
        zis.closeEntry();
      }
    }
  }

  /**
   * Writes unzipped files to the filesystem
   *
   * @param is
   *          {@link InputStream}
   * @param targetFile
   *          Target {@link File}
   * @param byteBuf
   *          Buffer used for copying.
   * @throws IOException
   *           if an I/O exception occurs while unzipping
   */
  private static void writeFile(InputStream is, File targetFile, byte[] byteBuf) throws IOException
  {
    writeFile(is, targetFile, byteBuf, false);
  }

  /**
   * Resolves the file for a zip entry below the target directory.
   *
   * @param targetDir
   *          the target directory
   * @param entryName
   *          the formatted name of the zip entry
   * @return the {@link File} for the entry
   * @throws IOException
   *           if the entry resolves to a location outside the target directory
   */
  private static File getEntryTargetFile(File targetDir, String entryName) throws IOException
  {
    File targetFile = new File(targetDir, entryName);
    String basePath = targetDir.getCanonicalPath();
    String targetPath = targetFile.getCanonicalPath();
    if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
    {
      throw new IOException("Zip entry is outside of the target directory: " + entryName);
    }
    return targetFile;
  }

  /**
   * Writes unzipped files to the filesystem
   *
   * @param is
   *          {@link InputStream}
   * @param targetFile
   *          Target {@link File}
   * @param byteBuf
   *          Buffer used for copying.
   * @param doEscape
   *          Do you want to use {@link FileUtil#encodeFilePath(File)}
   * @throws IOException
   *           if an I/O exception occurs while unzipping
   */
  private static void writeFile(InputStream is, File targetFile, byte[] byteBuf, boolean doEscape)
      throws IOException
  {

    if (null == targetFile)
    {
      throw new FileNotFoundException("File not specified (was null)");
    }

    OutputStream os = null;

    if ((targetFile != null) && doEscape)
    {
      String name = targetFile.getName();
      if (_doEncodeFilenames && (name != null) && !name.startsWith("!") && !name.startsWith("@"))
      {
        targetFile = FileUtil.encodeFilePath(targetFile);
      }
    }

    try
    {
      FileUtilEx.mkdirs(targetFile.getParentFile());

      int iRead = 0;

      FileUtil.createNewFile(targetFile, false);

      // If the file could not be created or is not writable, fall back to a
      // hashed, safe file name in the same directory.
      if (!(targetFile.exists()) || !(targetFile.canWrite()))
      {
        FileUtil.delete(targetFile);
        File parent = targetFile.getParentFile();
        String targetName = FileUtil.getFileName(targetFile.getAbsolutePath());

        if (targetName != null)
        {
          targetName = SecurityUtil.getHashValue(targetName);
        }

        if (targetName != null)
        {
          targetName = FileUtil.getSafeFile(targetName);
        }

        targetFile = new File(parent, targetName);
      }

      os = new BufferedOutputStream(new FileOutputStream(targetFile));

      while ((iRead = is.read(byteBuf, 0, byteBuf.length)) != -1)
      {
        os.write(byteBuf, 0, iRead);
      }
    }
    catch (Exception e)
    {
      String msg = "Failed to unzip the file named \"%s\"";
      LogServiceFactory.getInstance().logError(String.format(msg, targetFile), e);
      throw (e instanceof IOException) ? (IOException) e : new IOException(e);
    }
    finally
    {

      if (os != null)
      {
        os.flush();
        os.close();
      }
    }
  }

  /**
   * Zips the given files to the given zip file
   *
   * @param zipFile
   *          the {@link File} to receive the zipped-up files
   * @param filesToZip
   *          the files to zip, keyed by their name in the zip
   * @throws IOException
   */
  public static void zipFiles(File zipFile, Map<String, File> filesToZip) throws IOException
  {
    generateZipFile(zipFile, false);

    ZipOutputStream zos = null;

    try
    {
      zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

      for (Map.Entry<String, File> entry : filesToZip.entrySet())
      {
        zipFile(zos, entry.getKey(), entry.getValue());
      }
    }
    finally
    {
      if (null != zos)
      {
        zos.flush();
        zos.close();
      }
    }
  }

  /**
   * Creates the zip file (named <code>zipFile</code>), failing if it already exists and may not be overwritten.
   *
   * @param zipFile
   *          the zip file to create
   * @param overwriteExisting
   *          <code>true</code> if the file should be overwritten if it already exists
   * @throws IOException
   *           if an I/O exception occurs
   */
  private static void generateZipFile(File zipFile, boolean overwriteExisting) throws IOException
  {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("java_utils");
    if (zipFile.exists())
    {
      if (!overwriteExisting)
      {
        throw new IOException(bundle.getString("zip.error.exists",
            new String[] { zipFile.getAbsolutePath() }));
      }

      zipFile.delete();
    }

    try
    {
      FileUtil.createNewFile(zipFile, false);
    }
    catch (IOException e)
    {
      throw new IOException(bundle.getString("zip.error.archive",
          new String[] { zipFile.getAbsolutePath() }));
    }
  }
}
