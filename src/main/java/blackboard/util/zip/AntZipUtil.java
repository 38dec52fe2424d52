package blackboard.util.zip;

import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;

@SuppressWarnings( { "rawtypes" })
public class AntZipUtil extends UnzipUtil {

  // Shared instance that lets writeFile encode the names of extracted files.
  public static final AntZipUtil Default = new AntZipUtil(true);

  /**
   * Extract using un-encoded file paths.
   */
  public static final AntZipUtil NonEncoding = new AntZipUtil(false);

  /**
   * Constructs a new AntZipUtil.
   */
  private AntZipUtil(boolean encodeFilenames) {
    super(encodeFilenames);
  }

  /**
   * Produces list of file names for zip file entries.
   * @param file file to read file list from (file must be zip file)
   * @param encoding name of encoding to use
   * @return array of file names
   * @throws IOException on error
   */
  public String[] getFileListFromZip(File file, String encoding) throws IOException {
    BbZipFile zipFile = new BbZipFile(file, encoding);

    ZipEntry zipEntry = null;
    String entryName = null;
    List<String> fileNames = new ArrayList<String>();
    Enumeration<ZipEntry> entries = zipFile.getEntries();
    while(entries.hasMoreElements()) {
      zipEntry = entries.nextElement();
      entryName = FileUtil.formatPath(zipEntry.getName());
      fileNames.add(entryName);
    }
    String[] fileEntries = fileNames.toArray(new String[fileNames.size()]);
    zipFile.close();
    return fileEntries;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ZipResult unzip(File file, File targetDir) throws IOException {
    return unzip(file, targetDir, null);
  }

  /**
   * Extracts the specified zip file contents using the provided encoding.
   * @param file zip file to unzip
   * @param targetDir directory to put the contents in
   * @param encoding name of the encoding to use
   * @return result of the extraction
   * @throws IOException on error
   */
  public ZipResult unzip(File file, File targetDir, String encoding) throws IOException {
    // An empty encoding is passed on as null, so blank and null behave the same here.
    if (StringUtil.isEmpty(encoding)) {
      encoding = null;
    }

    BbZipFile zipFile = null;
    try {
      zipFile = new BbZipFile(file, encoding);
    } catch (IOException e) {
      // Fall back to streaming extraction if the file cannot be opened as a zip file
      return StreamingZipUtil.Default.unzip(file, targetDir);
    }

    ZipEntry zipEntry = null;
    byte[] byteBuf = new byte[FILE_BUFFER_LENGTH];
    ZipResult result = new ZipResult();
    String entryName = null;
    File targetFile = null;

    try {
      Enumeration<ZipEntry> entries = zipFile.getEntries();
      while(entries.hasMoreElements()) {
        zipEntry = entries.nextElement();
        entryName = FileUtil.formatPath(zipEntry.getName());
        targetFile = new File(targetDir, entryName);
        // Canonical paths are compared, so an entry such as "../x" that resolves outside targetDir
        // is recorded as an error and skipped. Extraction then continues with the next entry.
        if (!isInsideDirectory(targetDir, targetFile)) {
          result.registerError(targetFile, new IOException(String.format("Zip entry is outside the target directory: %s", entryName)));
        } else if (zipEntry.isDirectory()) {
          FileUtilEx.mkdirs(targetFile);
        } else {
          InputStream is = null;
          try {
            is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
            // Passing true lets writeFile encode the file name, unless this instance is
            // NonEncoding or the name starts with "!" or "@". No other unzip path in this package
            // passes true.
            writeFile(is, targetFile, byteBuf, true, result);
          } finally {
            IOUtil.silentClose(is);
          }
        }
      }
    } finally {
      if (zipFile != null) {
        zipFile.close();
      }
    }
    return result;
  }

  // Canonical paths resolve ".." segments and symbolic links before the prefix test. The separator
  // appended to the prefix stops a sibling like "/tmp/outX" from matching "/tmp/out". The
  // directory itself also counts as inside.
  private static boolean isInsideDirectory(File dir, File file) throws IOException {
    String dirPath = dir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    return filePath.equals(dirPath) || filePath.startsWith(prefix);
  }

}
