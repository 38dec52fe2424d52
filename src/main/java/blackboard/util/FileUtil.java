package blackboard.util;

import blackboard.base.InitializationException;
import blackboard.platform.BbServiceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.FileFilterConfiguration;
import blackboard.platform.security.FileFilterConfigurationService;
import blackboard.platform.security.SecurityUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {

    public static final int WINDOWS_NT = 0;
    public static final int WINDOWS_2000 = 1;
    public static final int LINUX = 2;
    public static final int OTHER = 3;

    public static final int BUFFER_SIZE = 1024 * 10;
    public static final int J_BUFFER_SIZE = 1024 * 4;
    public static final int TRANSFER_SIZE = 65535;

    public static String osCopyCommand = null;
    public static String osMoveCommand = null;
    public static int os;

    // used to prefix legacy encoded Latin 1 filenames.
    public static final char LATIN1_HEX_PREFIX = '@';

    // used to prefix legacy encoded UTF8 filenames.
    public static final char UTF8_HEX_PREFIX = '!';

    // the prefix used by Base64 escaped filenames.
    public static final char BASE64_PREFIX = '_';

    public static final String UTF_8 = "UTF-8";
    public static final String UTF_16BE = "UTF-16BE";
    public static final String UTF_16LE = "UTF-16LE";
    public static final String ISO_8859_1 = "ISO-8859-1";

    private static final String[] UTF_8_ALIASES = new String[] {
    "utf8", "utf_8", "unicode-1-1-utf-8"};

    private static final String[] UTF_16BE_ALIASES = new String[] {
    "UnicodeBigUnmarked", "ISO-10646-UCS-2", "UTF_16BE", "X-UTF-16BE"};

    private static final String[] UTF_16LE_ALIASES = new String[] {
    "UnicodeLittleUnmarked", "UTF_16LE", "X-UTF-16LE"};

    private static final String[] ISO_8859_1_ALIASES = new String[] {
        "ISO8859_1", "iso-8859_1", "iso-ir-100",
        "8859_1", "ISO_8859-1", "819", "csISOLatin1", "IBM-819",
        "ISO_8859-1:1987", "latin1", "cp819", "ISO8859-1", "IBM819", "ISO_8859_1",
        "l1",
    };

    private static final int UTF_8_BOM_MARKER_1 = 239;
    private static final int UTF_8_BOM_MARKER_2 = 187;
    private static final int UTF_8_BOM_MARKER_3 = 191;

    public static final int[] UTF_8_BOM_MARKERS =
        new int[] {UTF_8_BOM_MARKER_1, UTF_8_BOM_MARKER_2,
                   UTF_8_BOM_MARKER_3};

    private static final int UTF_16LE_BOM_MARKER_1 = 255;
    private static final int UTF_16LE_BOM_MARKER_2 = 254;

    public static final int[] UTF_16LE_BOM_MARKERS =
        new int[] {UTF_16LE_BOM_MARKER_1, UTF_16LE_BOM_MARKER_2};

    private static final int UTF_16BE_BOM_MARKER_1 = 254;
    private static final int UTF_16BE_BOM_MARKER_2 = 255;

    public static final int[] UTF_16BE_BOM_MARKERS =
        new int[] {UTF_16BE_BOM_MARKER_1, UTF_16BE_BOM_MARKER_2};

    public static final int[] ISO_8859_1_BOM_MARKERS =
        new int[] {};

    public static final int MAX_FILENAME_LENGTH = 150;
    private static final int XML_LOOKAHEAD_BUFFER_LEN = 100;
    private static final Pattern XML_ENCODING_PATTERN =
                Pattern.compile("<\\?xml.+encoding\\s*=\\s*['\"]([^'\"]+)");

    private static ConfigurationService _configurationService = null;

	//set the os flag
	static {
		String osVersion = System.getProperty("os.version", "0");
		int pos = osVersion.indexOf(".");
		if (pos != -1)
		{
			osVersion = osVersion.substring(0, pos);
		}

		float fVersion = Float.parseFloat(osVersion);

		if (PlatformUtil.OS().indexOf("windows 2000") != -1 || (PlatformUtil.osIsWindows() && ( fVersion > 4) ))
		{
			osCopyCommand = "cmd /C xcopy {0} {1} /E /Y > NUL";
			osMoveCommand = "cmd /c move /Y {0} {1} > NUL";
			os = WINDOWS_2000;
		}
		else if (PlatformUtil.osIsWindows())
		{
			osCopyCommand = "cmd /C xcopy {0} {1} /E > NUL";
			osMoveCommand = "cmd /c move {0} {1} > NUL";
			os = WINDOWS_NT;
		}
		else if(PlatformUtil.osIsLinux())
		{
			osCopyCommand = "/bin/cp -rfu {0} {1}";
			osMoveCommand = "/bin/mv -fu {0} {1}";
			os = OTHER;
		}
		else
		{
			osCopyCommand = "/bin/cp -rf {0} {1}";
			osMoveCommand = "/bin/mv -f {0} {1}";
			os = OTHER;
		}
	}

    /** Method to get the Byte-Order Header for a given encoding. */
    private static int[] getMarkers(String encoding) {
        BbFileEncoding fileEncoding = BbFileEncoding.fromEncoding(encoding);
        if (fileEncoding != null) {
            return fileEncoding.getBOMHeader();
        }
        else
            return null;
    }

	//function to add the Properties contained in the file
    //given to the Properties otherwise passed
    public static final void addPropertiesFromFile(Properties p, File file, boolean mustExist)
        throws InitializationException
    {
        if (file.exists() && file.canRead())
        {
            FileInputStream in = null;
            try
            {
                in = new FileInputStream(file);
                p.load(in);
            }
            catch (FileNotFoundException e)
            {
                throw new InitializationException(e.toString(), e);
            }
            catch (IOException e)
            {
                throw new InitializationException(e.toString(), e);
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        throw new InitializationException("Error closing config file: ", e);
                    }
                }
            }
        }
        else if (mustExist)
        {
            throw new InitializationException("Cannot read properties file: " + file.getAbsolutePath() );
        }
    }

	/**
	 * Reads properties from the stream and closes it.
	 * @param is the stream to read
	 * @return the properties read
	 * @throws InitializationException if the stream cannot be read
	 */
	public static Properties loadPropertiesFromStream(InputStream is) throws InitializationException
	{
		Properties props = new Properties();
		try
		{
			props.load(is);
		}
		catch (IOException e)
		{
			throw new InitializationException("Unable to read properties", e);
		}
		finally
		{
			IOUtil.silentClose(is);
		}
		return props;
	}

	/**
	 * True if the file is the directory itself or lies anywhere below it (paths are compared in
	 * their canonical form).
	 * @param directory the directory
	 * @param file the file
	 * @return whether the file is inside the directory
	 * @throws IOException if a canonical path cannot be made
	 */
	public static boolean isFileInsideDirectory(File directory, File file) throws IOException
	{
		String dirPath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
	}

	/**
	 * create a new Property object from the given file
	 * @param file
	 * @return
	 * @throws InitializationException
	 */
	public static Properties loadPropertiesFromFile(File file) throws InitializationException
	{
		Properties props = new Properties();
		addPropertiesFromFile(props, file, true);

		return props;
	}

    /**
     * A method to write out a property file, replacing any existing file
     * @param file
     * @param props
     * @throws IOException
     */
    public static void writePropertyFile(File file, Properties props) throws IOException
    {

        FileOutputStream fos = null;

        try 
        {
            // create and open the file
            createNewFile(file, false);
            fos = new FileOutputStream( file );
            props.store(fos, "#File List");
        } 
        finally
        {
            if ( null != fos )
            {
                fos.close();
            }
        }

    }

    /**
     * Replaces each entry of files with its absolute path, resolved against baseDir
     * @param baseDir
     * @param files
     */
    public static void makePathsAbsolute(File baseDir, String[] files)
    {
    	File ftmp = null;

        for (int cnt=0; cnt < files.length; cnt++)
        {
        	ftmp = new File(baseDir, files[cnt]);
        	files[cnt] = ftmp.getAbsolutePath();
        }
    }

    /**
     * Returns true if the file contains nothing
     */
    public static boolean isDirectoryEmpty(File dir)
    {
        // Is this something we should handle?
        if (dir == null || !dir.exists() || !dir.isDirectory())
        {
            return true;
        }

        // Check if the length of the listing is 0
        if (dir.list().length == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the absolute paths of the directory contents
     *
     * @param dir File object for directory to list
     */
    public static String[] getDirectoryListing(File dir)
    {
        String[] files = dir.list();

        if ( files == null )
        {
            files = new String[] {};
            return files;
        }

        // Change all files to absolute paths
        makePathsAbsolute(dir, files);

        return files;
    }

    /**
     * Returns an array of absolute file names in directory
     *
     * @param dir The directory to be listed
     * @return The listing array
     */
    public static String[] getDeepDirectoryListing(File dir)
    {
        ArrayList fileList = new ArrayList();

        // Load the file names into the array
        recurseDirectory(dir, fileList);

        // Convert to string array
        String[] fileArray = new String[fileList.size()];
        if (fileList.size() > 0)
        {
            fileList.toArray(fileArray);
        }

        // Return the array
        return fileArray;
    }

    /**
     * Method which loads files into the ArrayList
     * @param dir The directory object to traverse
     * @param fileList The ArrayList to store the contents
     */
    private static void recurseDirectory(File dir, List fileList)
     {
        File file = null;

        // Get the directory contents
        File[] files = dir.listFiles();

        if(files != null)
        {
            // For each entry
            for(int i=0;i<files.length;i++)
            {
                file = files[i];

                // Add it the file list
                fileList.add(file.getAbsolutePath());

                // Traverse if it is a directory
                if (file.isDirectory())
                {
                   recurseDirectory(file, fileList);
                }
             }
        }
    }

    /**
     * Reads a file into a String using the platform default encoding
     * @throws IOException
     */
    public static String convertFileToAscii(File in) throws IOException
    {
        StringBuffer bfr = new StringBuffer(BUFFER_SIZE);
        char[] buf = new char[BUFFER_SIZE];

        InputStreamReader io = new InputStreamReader(new FileInputStream(in));

        try
        {
            int read;
            while ((read = io.read(buf)) != -1)
            {
                bfr.append(buf, 0, read);
            }
        }
        finally
        {
            io.close();
        }
        return bfr.toString();
    }

    /**
     * Returns the size of files, or of an entire directory
     *
     * @param f The file or directory being quried
     * @return The size of the file or directory
     */
    public static long size(File f){
        long total = 0;

        File ftmp = null;

        // Is the file actually a directory
        if (f.isDirectory())
        {
            String[] files = f.list();

            // Gather the directory information
            for (int i=0; i < files.length; i++)
            {
            	ftmp = new File(f, files[i]);
                total += size(ftmp);
            }
        }
       	else
        {
            total += f.length();
        }

        return total;
    }

    /**
     * Returns the filename from the raw full filename,
     * without directory locations.
     *
     * @param src The full source path
     * @return Just the filename part of the raw string
     */
    public static String getFileName(String src){
        if(src==null || src.length() == 0){
            return src;
        }
        
        int i = Math.max(src.lastIndexOf("/"), src.lastIndexOf("\\"));
        if(i == -1){
            return src;
        } else {
            return src.substring(i + 1, src.length());
        }
    }

    /**
     * Relative location of file to a given directory
     *
     * @param fileBaseDir The base directory
     * @param fileTarget The sub-directory or file
     * @return The pathname of fileTarget, relative to fileBaseDir
     */
    public static String getRelativePathName(File fileBaseDir, File fileTarget)
    {
        String strRelPath = null;
        String strBaseDir = formatPath(fileBaseDir.getAbsolutePath()) + File.separator;
        String strTarget  = formatPath(fileTarget.getAbsolutePath());

        if (strTarget.startsWith(strBaseDir))
        {
            strRelPath = strTarget.substring(strBaseDir.length());
        }
        else
        {
            strRelPath = strTarget;
        }

        if (fileTarget.isDirectory())
        {
            strRelPath += File.separator;
        }

        return strRelPath;
    }

    /*
     * Method used to create a backup of a target file name.
     *
     * @param targetFile  File object for target file
     * @param subDirName  Name of sub-directory to store backup
     *
     */
    public static void makeBackup(File targetFile, String subDirName) throws IOException
    {
        // If the file is missing than no backup is needed....
        if (!targetFile.exists())
        {
            return;
        }
        File parentDir = targetFile.getParentFile();
        File targetDir = new File(parentDir,subDirName);
        targetDir.mkdir();
        File backup = File.createTempFile(stripFileExtension(targetFile) +
                                          "_",
                                          getFileExtension(targetFile),
                                          targetDir);
        jcopy(targetFile, backup , true);
    }

    /**
     * <p>Gets ONLY the file extension.</p>
     *
     * @param file The file
     * @return The file extension with the period
     */
    public static String getFileExtension(File file)
    {
        return getFileExtension(getFileName(file.getAbsolutePath()));
    }

    /**
     * <p>Gets ONLY the file extension.</p>
     *
     * @param fileName The file name
     * @return the file extension with the preceding period.
     */
    public static String getFileExtension(String fileName)
    {
        int i = fileName.lastIndexOf(".");
        if(i == -1){
            return "";
        }else{
            return fileName.substring(i);
        }
    }

    /**
     * <p>Strips the File Extension from a provided file name</p>
     *
     * @param file The file you want the stripped file name for
     * @return the file name without the file extension.
     */
    public static String stripFileExtension(File file)
    {
        return stripFileExtension(getFileName(file.getAbsolutePath()));
    }

    /**
     * <p>Strips the File Extension from a provided file name</p>
     *
     * <p>filename 1234.jpg will return 1234</p>
     * <p>filename 1234.0.jpg will return 1234.0</p>
     *
     * @param fileName The filename you want to get back no file extension.
     * @return the file name without the file extension.
     */
    public static String stripFileExtension(String fileName)
    {
        // Gets index of the last period
        int i = fileName.lastIndexOf(".");

        //If no period exist, return what was passed in
        if(i == -1){
            return fileName;
        }
        // Return the string with no file extension
        else return fileName.substring(0, i);
    }

    /**
     * Format a path accordingly, replacing slashes and backslashes with
     * File.separatorChar
     *
     * @param src The source path to format
     * @return The formatted path
     */
    public static String formatPath(String src)
    {
        return   src.replace('\\', File.separatorChar).replace('/', File.separatorChar);
    }

    public static File resolveFile(File baseDir, String absOrRelPath, boolean mustExist) throws FileNotFoundException
    {
        File f = null;

        try
        {
            //check if the absolute path
            File test = new File(absOrRelPath);
            if (test.isAbsolute())
            {
                f = test.getCanonicalFile();
            }
            //relative handle them
            else
            {
                File tempFile = new File(baseDir.getAbsoluteFile().getCanonicalFile(), formatPath(absOrRelPath));
                f = tempFile.getAbsoluteFile().getCanonicalFile();
            }
        }
        catch (IOException e)
        {
            throw new FileNotFoundException("Bad path format for file " + absOrRelPath);
        }

        if (mustExist)
        {
            assertExists(f);
        }

        return f;
    }

    public static File resolveFile(File baseDir, String absOrRelPath) throws FileNotFoundException
    {
        return resolveFile(baseDir, absOrRelPath, true);
    }

    public static void assertExists(File f) throws FileNotFoundException
    {
       if (!f.exists())
       {
           throw new FileNotFoundException("Assertion failed.  file not found: " + f.getAbsolutePath());
       }
    }

    /** Checks if file exists trying different file name encodings.
     * 
     * @param f
     * @return true if exists, false otherwise.
     */
    public static boolean exists( File f )
    {
        if ( f == null )
        {
            return false;
        }

        // Quick check if file really exits - no need to 
        // check for different encoding variants.
        if ( f.exists() )
        {
            return true;
        }

        // If it is directoy - no need to check for different encoding variants.
        if ( f.isDirectory() )
        {
            return false;
        }

        // check for all possible variants (encodings) of this file.
        if ( FileUtil.findEncodedFileName( f.getParentFile(), 
                                                        FileUtil.getFileName( f.getAbsolutePath() ) 
                                                      ) 
                                      == null 
           )
        {
            return false;
        }

        return true;
    }

    /**
     * A method to append a String to a File
     * @param  strInput
     * @param  fOutputFile
     * @throws IOException
     */
    public static void appendStringToFile(String strInput, File fOutputFile) throws IOException
    {
        BufferedWriter bufWriter = new BufferedWriter(new FileWriter(fOutputFile.getPath(), true));
        bufWriter.write(strInput);
        bufWriter.close();
    }

    /**
     * A method to write a String to a File as UTF-8
     * @param  strInput
     * @param  fOutputFile
     * @throws IOException
     */
    public static void writeStringToFile(String strInput, File fOutputFile) throws IOException
    {
        writeStringToFile(strInput, fOutputFile, UTF_8);
    }

    /**
     * A method to write a String to a File
     * @param  strInput
     * @param  fOutputFile
     * @param  charSet
     * @throws IOException
     */
    public static void writeStringToFile(String strInput, File fOutputFile, String charSet) throws IOException
    {
        BufferedWriter bufWriter = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(fOutputFile), charSet ) );
        bufWriter.write(strInput);
        bufWriter.close();
    }

    /**
     * A method to get a File and turn it into a String
     * @param  fInputFile
     * @return The input file as a String
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static String readStringFromFile(File fInputFile) throws IOException
    {
        fInputFile = getSafeFile(fInputFile);

        StringBuffer sBuffer = null;
        String sTmp = null;
        BufferedReader buffReader = null;
        boolean bReadingFile = true;

        buffReader = new BufferedReader(getPreparedFileReader(fInputFile));
        try
        {
            sBuffer = new StringBuffer();

            while(bReadingFile)
            {
                sTmp = buffReader.readLine();

                if (sTmp != null)
                {
                    sBuffer.append(sTmp);
                    sBuffer.append("\n");
                }
                else
                {
                    bReadingFile = false;
                }
            }
        }
        finally
        {
            if(buffReader != null){
                buffReader.close();
            }
        }
        return sBuffer.toString();
    }

    /**
     * A method to compare two files and check if they are the same
     * @param  sourceFile
     * @param  targetFile
     * @return true or false
     * @throws IOException
     */
    public static boolean isSameFileContent(File sourceFile, File targetFile) throws IOException
    {
        if ((sourceFile == null) || (targetFile == null) ||
            (sourceFile.length() != targetFile.length()))
        {
            return false;
        }
        byte[] sourceBuf = new byte[1024];
        byte[] targetBuf = new byte[1024];
        int bytesReadSource = 0;
        int bytesReadTarget = 0;
        int lastRead = 0;
        BufferedInputStream sourceBIS = null;
        BufferedInputStream targetBIS = null;
        try
        {
            sourceBIS = new BufferedInputStream( new FileInputStream(sourceFile));
            targetBIS = new BufferedInputStream( new FileInputStream(targetFile));
            while ((bytesReadSource = sourceBIS.read(sourceBuf)) != -1)
            {
                bytesReadTarget = 0;
                for ( lastRead = 0; bytesReadTarget < bytesReadSource; bytesReadTarget += lastRead)
                {
                    lastRead = targetBIS.read(targetBuf,bytesReadTarget,bytesReadSource-bytesReadTarget);
                }

                for (int ind = 0; ind < bytesReadSource; ind++)
                {
                    if (sourceBuf[ind] != targetBuf[ind])
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        finally
        {
            if (sourceBIS != null)
            {
                sourceBIS.close();
            }

            if(targetBIS != null)
            {
                targetBIS.close();
            }
        }
    }

    /**
     * Writes the contents of the specified file to the specified Output Stream
     */
    public static void writeFileToStream(File file, OutputStream out)
                    throws FileNotFoundException, IOException
    {
        FileInputStream fileData = null;
        try {
            fileData = new FileInputStream( file );
            IOUtil.writeInputStreamToOutputStream(fileData, out);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            throw new IOException( "Cannot read any bytes from file: " + file );
        } finally {
            if ( null != fileData) {
                fileData.close();
            }
        }
    }

    /**
     * Writes the contents of the specified Input Stream to the specified File
     */
    public static void writeStreamToFile(InputStream in, File file)
                    throws FileNotFoundException, IOException
    {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream( file );
            IOUtil.writeInputStreamToOutputStream(in, out);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            throw new IOException( "Cannot read any bytes from file: " + file );
        } finally {
            if ( null != out) {
                out.close();
            }
        }
    }

    /**
     * Writes the contents of the specified file to the specified Writer
     */
    public static void writeFileToWriter(File file, Writer writer)
                    throws FileNotFoundException, IOException
    {
        FileReader fr = null;
        try {
            fr = new FileReader( file );
            IOUtil.writeReaderToWriter(fr, writer);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            throw new IOException( "Cannot read any characters from file: " + file );
        } finally {
            if ( null != fr) {
                fr.close();
            }
        }
    }

    /**
     * Writes the contents of the specified Reader to the specified File
     */
    public static void writeReaderToFile(Reader reader, File file)
                    throws FileNotFoundException, IOException
    {
        FileWriter writer = null;
        try {
            writer = new FileWriter( file );
            IOUtil.writeReaderToWriter(reader, writer);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            throw new IOException( "Cannot read any bytes from file: " + file );
        } finally {
            if ( null != writer) {
                writer.close();
            }
        }
    }

    /**
     * Creates a new file. If file exists and useExisting flag is off
     * then the existing file will be deleted.
     */
    public static void createNewFile(File file, boolean useExisting) throws IOException
    {
        if ( useExisting && file.exists() ) {
            return;
        }

        if ( file.exists() && !file.delete() ) {
            throw new IOException( "Cannot delete existing file " + file );
        }
        if ( !file.createNewFile() ) {
            throw new IOException( "Cannot create new file " + file );
        }
    }

    /** 
     * Retrieves a list of path elements from a file object.
     * 
     * @param file The file object.
     * 
     * @return A list of path element names (root first, the given file's name last).
     */
    public static List getAbsolutePathElements( File file )
    {
        List pathElements = new ArrayList();
        
        String absPath = file.getAbsolutePath(); 

        // Tokenize
        StringTokenizer pathTokenizer = new StringTokenizer(absPath, String.valueOf(File.separatorChar));
        
        while ( pathTokenizer.hasMoreTokens() ) {
            pathElements.add(pathTokenizer.nextToken());
        }
        
        return pathElements;
    }

    /**
     * A convenience method to write an input stream to a file in the temp directory
     * @param inputStream
     * @param fileName
     * @throws FileSystemException
     * @throws InitializationException
     * @throws BbServiceException
     * @throws IOException
     */
    public static File saveToTempDir(InputStream inputStream, String fileName)
             throws FileSystemException, InitializationException,
                    BbServiceException, IOException
    {
        File packageFile = null;

        FileSystemService fileSysService = FileSystemServiceFactory.getInstance();
        File tempDir = fileSysService.getTempDirectory();

        packageFile = new File(tempDir, fileName);

        String tempDirPath = tempDir.getCanonicalPath();
        if (!tempDirPath.endsWith(File.separator))
        {
            tempDirPath += File.separator;
        }
        if (!packageFile.getCanonicalPath().startsWith(tempDirPath))
        {
            throw new IOException("File name is outside the temp directory: " + fileName);
        }

        writeStreamToFile(inputStream, packageFile);

        return packageFile;
    }

    /**
     * This method puts the target file into recycle directory for later
     * retrieval. If the recycle directory does not exist, it is created.
     *
     * @param file the file to be put into recycle directory.
     * @return <code>true</code> once data is moved to the recycle directory.
     */
    public static boolean recycle(File file)
         throws BbServiceException, FileSystemException, IOException
    {
        FileSystemService fss = FileSystemServiceFactory.getInstance();

        File recycleDir = fss.getRecycleDirectory(file);

        if (file.isDirectory())
        {
            if (recycleDir.exists())
            {
                recycleDir.delete();
            }

            File parentDir = recycleDir.getParentFile();
            if (!parentDir.exists())
            {
                if (!parentDir.mkdirs())
                {
                    throw new IOException("Could not create parent directory: " + parentDir.toString());
                }
            }

            if (!file.renameTo(recycleDir))
            {
                jMoveDirectory(file, recycleDir);
            }
        }
        else
        {
            moveFile(file, new File(recycleDir, file.getName()));
        }

        return true;
    }

    /**
     * This method deletes a file/directory. It is a recursive method that
     * iterates entire directory structure to delete files. Contrary to File.delete(),
     * it can delete a non-empty directory.
     *
     * @param file the file to be deleted.
     * @return <code>true</code> if file/directory is deleted,
     *         <code>false</code> otherwise.
     */
    public static boolean delete(File file)
    {
        if (file == null)
        {
            return true;
        }

        if(!file.isDirectory())
        {
            return file.delete();
        }
        else
        {
            String[] files = file.list();
            for (int i = 0; i < files.length; i++)
            {
                File tempFile = new File(file, files[i]);
                if(tempFile.isDirectory())
                {
                    delete(tempFile);
                }
                else
                {
                    tempFile.delete();
                }
            }

            return (file.delete());
        }
    }

    // File management methods
    /**
     * Copies one file to another.
     * Resulting file overwrites an existing file.
     *
     * @param sourceFile the input file
     * @param destinationFile the output file
     */
    public static void copyFile(File sourceFile, File destinationFile) throws IOException
    {
        jcopy(sourceFile, getSafeFile(destinationFile), true);
    }


    /**
     * Copies a the contents of one directory recursively to another.
     * Resulting directory overwrites an existing directory.
     *
     * @param in the source directory
     * @param out the output directory
     */
    public static void copyDirectory(File in, File out) throws IOException
    {
        String[] fileList;
        StringBuffer commandLine = new StringBuffer();

        if (in.exists())
        {
        	Object[] windowsArgs = { "\"" + in.getAbsolutePath() + "\"",  "\"" + out.getAbsolutePath() + "\"" };
        	Object[] unixArgs = { in.getAbsolutePath() + "/", out.getParentFile().getAbsolutePath() };
        	Object[] cmdArgs = (Object[]) windowsArgs;

        	if (!out.exists())
            {
                if (!out.mkdirs())
                {
                    throw new IOException("Could not create output directory: " + out.toString());
                }
            }

            //Check to see if the source directory is empty
            fileList = in.list();

            if (fileList.length == 0)
            {
                return;
            }

            try
            {
            	
            	switch (os)
            	{
            		case LINUX:
            		case OTHER:
            			cmdArgs = (Object[]) unixArgs;
            			
            			default:
            	}

            	commandLine.append(MessageFormat.format(osCopyCommand, cmdArgs));

            	Process p = Runtime.getRuntime().exec(commandLine.toString());
                int val = p.waitFor();

                if (val != 0)
                {
                    throw new Exception("Native process { " + commandLine + " } failed with exit value of : " + val);
                }
            }
            catch (Exception e)
            {
            	throw new IOException("Failure occurred { " + commandLine +" } during native copy: " + e.getMessage());
            }
        }
    }


    /**
     * Copies the files from one directory to another
     * ignoring the child directories.
     * Resulting files will overwrite existing files of the same name.
     *
     * @param in the source directory
     * @param out the output directory
     * @throws IOException if the directory can't be made
     */
    public static void copyDirectoryFiles(File in, File out) throws IOException
    {
        if (!in.exists())
        {
            return;
        }

        if (!out.exists())
        {
            if (!out.mkdirs())
            {
                throw new IOException("Could not create output directory: " + out.toString());
            }
        }

        String[] fileList = in.list();

        if ( fileList.length == 0)
        {
            return;
        }

        // For each item in the input directory
        for ( int cnt = 0; cnt < fileList.length; cnt++)
        {
            File srcFile = new File(in, fileList[cnt]);

            if (srcFile.exists() && !srcFile.isDirectory())
            {
                copyFile(srcFile, new File(out, fileList[cnt]));
            }
        }
    }

    /**
     * Moves a file to a new location.
     * Resulting file overwrites an existing file.
     *
     * @param sourceFile The File object to be moved
     * @param destinationFile The new location of the file after the move
     * @throws IOException
     */
    public static void moveFile(File sourceFile, File destinationFile) throws IOException
    {
        destinationFile = getSafeFile(destinationFile);

        //Make certain that the parent path exists
    	File parentDir = destinationFile.getParentFile();

        if (!parentDir.exists())
        {
            if (!parentDir.mkdirs())
            {
                throw new IOException("Could not create parent directory: " + parentDir.toString());
            }
        }

        if (!sourceFile.renameTo(destinationFile))
        {
            //Could not simply rename the file
            //Try to copy the file and then delete the original
            copyFile(sourceFile, destinationFile);
            sourceFile.delete();
        }
    }

    /**
     * Moves an entire directory.
     *
     * @param fSourceDir the source directory
     * @param fDestinationDir the destination
     */
    public static void moveDirectory(File fSourceDir, File fDestinationDir)
        throws IOException
    {
    	// use OS command to perform the move
    	StringBuffer commandLine = new StringBuffer();

    	if (fSourceDir.exists())
    	{
	    	Object[] windowsArgs = { "\"" + fSourceDir.getAbsolutePath() + "\"",  "\"" + fDestinationDir.getAbsolutePath() + "\"" };
	    	Object[] unixArgs = { fSourceDir.getAbsolutePath(), fDestinationDir.getAbsolutePath() };
	    	Object[] cmdArgs = (Object[]) windowsArgs;

	    	if (fDestinationDir.exists())
	    	{
            	jMoveDirectory(fSourceDir, fDestinationDir);
	    		return;
	    	}
	    	else
	        {
	            if (!fDestinationDir.exists())
	            {
	                if (!fDestinationDir.mkdirs())
	                {
	                    throw new IOException("Could not create output directory.\n" +
	                                          "Source:" +
	                    		              fSourceDir.toString() +
	                                          " Destination:" +
	                    		              fDestinationDir.toString());
	                }
	            }
	        }
	    	
	    	// remove the destination itself again so the move does not nest the source inside it
	    	fDestinationDir.delete();

	        try
	        {
	        	switch (os)
	        	{
	        		case OTHER:
	        			cmdArgs = (Object[]) unixArgs;

	        			default:
	        	}

	        	commandLine.append(MessageFormat.format(osMoveCommand, cmdArgs));

	        	Process p = Runtime.getRuntime().exec(commandLine.toString());
	            int val = p.waitFor();

	            if (val != 0)
	            {
	            	InputStream stderrstream = p.getErrorStream();
	                InputStream stdoutstream = p.getInputStream();
	                throw new Exception("Native process failed with exit value of : " + val +
	                                    "\nSource:" + fSourceDir.toString() + " Destination:" + fDestinationDir.toString() +
	                                    "\nStandard out:" + getStringFromStream(stdoutstream) +
	                                    "\nStandard error:" + getStringFromStream(stderrstream));
	            }
	        }
	        catch (Exception e)
	        {
	            throw new IOException("Failure occurred during native move: " + e.getMessage() + "\nSource:" + fSourceDir.toString() + " Destination:" + fDestinationDir.toString());
	        }
    	}
	}

    private static String getStringFromStream(InputStream is) {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;

        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        }
        catch (IOException e) {
            return "Exception while reading stream";
        }

        return sb.toString();
    }

    /**
     * Recursive method to move an entire directory.
     *
     * @param fSourceDir the source directory
     * @param fDestinationDir the destination
     */
    private static void jMoveDirectory(File fSourceDir, File fDestinationDir)
        throws IOException
    {
        // If there are not any items in the source directory.
        String[] straAllFiles = fSourceDir.list();

        if (straAllFiles == null)
        {
            return;
        }

        for (int i=0; i<straAllFiles.length; i++)
        {
            File sourceFile = new File(fSourceDir, straAllFiles[i]);
            File destinationFile = new File(fDestinationDir, straAllFiles[i]);

            if (sourceFile.isDirectory())
            {
                // Recursive call
                jMoveDirectory(sourceFile, destinationFile);
            }
            else if (sourceFile.isFile())
            {
                moveFile(sourceFile, destinationFile);
            }
        }

        // Attempt to delete the source directory
        if (fSourceDir.isDirectory() && fSourceDir.exists())
        {
            fSourceDir.delete();
        }
    }


    /**
    * Recursive method to copy an entire directory.
    * Resulting directory overwrites an existing directory.
    *
    * @param fSourceDir the source directory
    * @param fDestinationDir the destination
    */
    public static void jCopyDirectory(File fSourceDir, File fDestinationDir)
        throws IOException
    {
        // If there are not any items in the source directory
        String[] straAllFiles = fSourceDir.list();

        if (straAllFiles == null)
        {
            return;
        }

        for (int i=0; i<straAllFiles.length; i++)
        {
            File sourceFile = new File(fSourceDir, straAllFiles[i]);
            File destinationFile = new File(fDestinationDir, straAllFiles[i]);

            if (sourceFile.isDirectory())
            {
                // Recursive call
                jCopyDirectory(sourceFile, destinationFile);
            }
            else if (sourceFile.isFile())
            {
                // Copy the file
                jcopy(sourceFile, destinationFile, true);
            }
        }
    }

    /**
     * Copies the contents of one file to another.
     * @param source
     * @param dest
     * @param shouldOverwrite
     * @throws IOException
     */
    private static
    void jcopy( File source, File dest, boolean shouldOverwrite )
        throws IOException
    {
        // If the file exists and should not be overwritten
        if ( !shouldOverwrite && dest.exists() )
        {
            return;
        }

        // Make the directory
        makeDirs(dest);

        if ( dest.isDirectory() )
        {
            if ( source.isDirectory() )
            {
                return;
            }

            dest = new File(dest, getFileName(source.getAbsolutePath()));
        }

        createNewFile( dest, false );

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try
        {
            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();

            long size = inChannel.size();
            long position = 0;

            while ( position < size )
            {
                position += inChannel.transferTo(position, TRANSFER_SIZE, outChannel);
            }
        }
        finally
        {
            if (null != inChannel) {
                inChannel.close();
            }
            if (null != outChannel) {
                outChannel.close();
            }
        }
    }


    public static void makeDirs(File targetFile) throws IOException
    {
        File dir = targetFile.getParentFile();

        if (!dir.mkdirs())
        {
            // Could not make directory
            if (!dir.exists()) 
            {
                //Secondary test to see if the directory actually exists
                throw new IOException("Problem creating directory for : " + dir.getAbsolutePath());
            }
        }

    }

    public static void makeDir(File targetDir) throws IOException {
        if (!targetDir.mkdir()) {
            // Could not make directory
            if (!targetDir.exists()) {
                //Secondary test to see if the directory actually exists
                throw new IOException("Problem creating directory for : " + targetDir.getAbsolutePath());
            }
        }
    }

    public static String escapeFileName( String fileName ) {

        StringBuffer escapedFileName = new StringBuffer();
        for ( int i = 0; i < fileName.length(); i++ )  {
            char thisChar = fileName.charAt( i );
            if ( ( thisChar >= '0' && thisChar <= '9' ) || ( thisChar >= 'a' && thisChar <= 'z' ) || ( thisChar >= 'A' && thisChar <= 'Z' ) || thisChar == '.' ) {
                escapedFileName.append( thisChar );
            } else {
                escapedFileName.append("_");
            }
        }
        return escapedFileName.toString();
    }

    private static boolean containsNonAscii( String fileName ) {
        if ( fileName == null ) return false;
        for ( int i = 0; i < fileName.length(); i++ ) {
            char thisChar = fileName.charAt( i );
            if ( ( thisChar < '0' || thisChar > '9' )
                 &&
                 ( thisChar < 'a' || thisChar > 'z' )
                 &&
                 ( thisChar < 'A' || thisChar > 'Z' )
                 &&
                 ( thisChar != '.' )
                 &&
                 ( thisChar != '_' )
                 &&
                 ( thisChar != '-' )
               ) {
                return true;
            }
        }
        return false;
    }


    public static String encodeFileName( String fileName )
    {
        String ext  = getFileExtension(fileName);
        fileName    = stripFileExtension(fileName);
        return _encodeFileName(fileName, ext);
    }

    public static File encodeFilePath( File file )
    {
        return new File( encodeFilePath( file.getAbsolutePath() ) );
    }

    public static String encodeFilePath( String filePath )
    {
        String fileName = getFileName( filePath );
        int pos = filePath.lastIndexOf( fileName );
        return filePath.substring(0, pos) + encodeFileName( fileName );
    }

    /**
     * <p>Decodes any known encoded Hex value.  Unknown values will pass
     * thru.
     * 
     * <pre>
     *  Unknown objects: null, empty... takes the following actions:
     *    returns the same value that was originally passed in.
     *    
     *  Known objects: Latin1 or UTF8 encoded:
     *    if encoded, decodes back to original value and returns.
     *    if not encoded, returns original value.
     *  
     * </pre>
     * 
     * @param fileName the file to decode.
     * @return the decoded file.
     */
    public static String decodeFileName( String fileName )
        {
            //assume unknown encoding... return same
            // value that was originally passed in.
            if( fileName==null || fileName.length()==0 )
            {
                return fileName;
            }

            char marker = fileName.charAt(0);

            //assume known encoding.
            switch(marker)
            {
                //handles UTF8 decoding
                case UTF8_HEX_PREFIX:
                    fileName=_decodeHexFileName( fileName );
                    break;

                    //handles Latin1 decoding
                case LATIN1_HEX_PREFIX:
                    fileName=_decodeLegacyHexFileName( fileName );
                    break;

            }

            return fileName;
        }


    private static String _decodeLegacyHexFileName( String fileName )
    {
        //decode as Latin1
        return _decodeHexFileName( fileName, ISO_8859_1 );
    }


    private static String _decodeHexFileName( String fileName )
    {
        //get the default UTF8 decoding
        return _decodeHexFileName( fileName, UTF_8 );
    }


    private static String _decodeHexFileName( String fileName, String charset )
    {
        String origFilename=fileName;


        try {
            String ext  = getFileExtension(fileName);
            fileName    = stripFileExtension(fileName).substring(1);
            org.apache.commons.codec.binary.Hex hexCodec = new org.apache.commons.codec.binary.Hex();
            String decName =
                new String(
                    hexCodec.decode( fileName.getBytes("US-ASCII") )
                    ,charset);

            return decName+ext;
        }

        //on failure, fall back to the original file name.
        catch (Exception exc) {
            LogServiceFactory.getInstance().logDebug("_decodeHexFileName",exc);
        }


        return origFilename;
    }


    /**
     * Finds an existing file matching the given path, trying the known
     * file name encodings for each element of the path.
     *
     * @param file the File object to find an encoded representation of.
     * @return the matching existing File, or null if none is found.
     */
    public static File findEncodedPath(File file)
    {
        File checkFile;

        // Check for full path match
        checkFile = findEncodedFile(file.getParentFile(), file.getName());

        if(null != checkFile)
        {
            return checkFile;
        }

        //Check for sub-path match
        File checkParent = findEncodedPath(file.getParentFile());

        if(null != checkParent)
        {
            return findEncodedFile(checkParent, file.getName());
        }

        //No result
        return null;
    }


    private static File findEncodedFile( File directory, String fileName )
    {
        File checkFile;

        String ext  = getFileExtension(fileName);
        fileName    = stripFileExtension(fileName);

        // Check for Same as value
        checkFile = checkForAsIs(directory, fileName, ext);

        //test file had no known encoding,
        if (checkFile!=null){
            return checkFile;
        }

        // Check on Base64 encoding
        checkFile = checkForBase64(directory, fileName, ext);

        //test file had a Base64 encoding.
        if (checkFile!=null){
            return checkFile;
        }

        // Check on UTF8 encoding
        checkFile = checkForUTF8FileEncoded(directory, fileName, ext);

        //test file had a UTF8 encoding.
        if ( checkFile!=null){
            return checkFile;
        }

        // Check on Latin1 encoding
        checkFile = checkForLatin1FileEncoded(directory, fileName, ext);

        //test file had a Latin1 encoding.
        if (checkFile!=null){
            return checkFile;
        }

        // Check on Hex encoded filename with no prefix
        checkFile = checkForFileEncodedNoPrefix(directory, fileName, ext);
        if (checkFile!=null){
            return checkFile;
        }

        // Check on the escaped style, where unsupported characters became '_'
        checkFile = checkForEscaped(directory, fileName, ext);

        //test file had a oldEncode encoding.
        if (checkFile!=null){
            return checkFile;
        }

        // Finally, check for the MD5 hash used for names that are too long.
        checkFile = checkForAsIsMD5(directory, fileName, ext);

        return checkFile;
    }
    
    /** Finds encoded file name checking different possible encodings and hash.
     *
     * @param directory
     * @param fileName - file name (just the name) and not path.
     * @return encoded file name of existing file if found, null otherwise.
     */
    public static String findEncodedFileName( File directory, String fileName )
    {
        File checkFile = findEncodedFile( directory, fileName );
        if ( null != checkFile )
        {
            return checkFile.getName();
        }
        
        return null; 
    }
    
    /**
     * Given a String absolute path to a File, 
     * this method tries to find existing File by considering different encodings.
     * 
     * @param absoluteFile
     * @return existing File object if found, null otherwise. 
     */
    public static File findEncodedFileName( File absoluteFile )
    {
    	if (absoluteFile==null ) return absoluteFile;
    	
        File directory = absoluteFile.getParentFile();
        String fileName = FileUtil.getFileName( absoluteFile.getAbsolutePath() );
        fileName = FileUtil.findEncodedFileName( directory, fileName );
        
        if ( fileName == null )
        {
            return null;
        }
        
        return new File( directory, fileName );
    }

    /**
     * <p>Returns a safe file based on the size of the filename.
     * If the filename is safe, that is at most 150 chars,
     * then it is returned as is.  If the filename is unsafe,
     * that is longer than 150 chars, then it is returned as
     * an MD5 hash.</p>
     * 
     * @param tgtFile the file of which to return a safe file for.
     * @return a safe file, that is the same file name as entered
     * if at most 150 chars, otherwise an MD5 hash.
     */
    public static File getSafeFile(File tgtFile)
    {
        String fileName = FileUtil.getFileName( tgtFile.getAbsolutePath() );
        fileName = FileUtil.getSafeFile(fileName);

        tgtFile=new File(tgtFile.getParentFile(),fileName);
        return tgtFile;
    }

    /**
     * See other method on using characters.
     * 
     * @param fileName
     * @return a safe filename based on char counts.
     */
    public static String getSafeFile(String fileName)
    {
        if(fileName.length() <= FileUtil.MAX_FILENAME_LENGTH){
            return fileName;
        }else{
            return encodeAsMd5Hash(fileName);
        }
    }

    /**
     * Returns an MD5 hash of the file name. The file extension
     * is appended unmodified, unless it is too long, in which
     * case the whole name including the extension is hashed.
     * 
     * @param fileName
     * @return an MD5 hash of the filename.
     */
    public static String encodeAsMd5Hash( String fileName )
    {
        String ext  = getFileExtension(fileName);
        fileName    = stripFileExtension(fileName);

        //make sure full name length and extension compare 
        // against 150 chars, not just fileName length.
        if( ext.length() > (FileUtil.MAX_FILENAME_LENGTH-32) ){
            fileName=SecurityUtil.getHashValue(fileName+ext);
        }else{
            fileName=SecurityUtil.getHashValue(fileName)+ext;
        }

        return fileName;
    }

    /**
     * Returns a safe file path based on the size of the filename.
     * If the filename is safe, that is at most 150 chars
     * then it is returned as is.  If the filename is unsafe,
     * that is longer than 150 chars, then it is returned as
     * an MD5 hash.
     * 
     * @param filePath
     * @return a safe file path based on the filename size.
     */
    public static String getSafeFilePath( String filePath )
    {
        String fileName = getFileName( filePath );
        int pos = filePath.lastIndexOf( fileName );
        return filePath.substring(0, pos) + getSafeFile( fileName );
    }

    private static File checkForBase64( File directory, String fileName, String ext )
    {
        File checkFile;
        //Base64-encode the name
        String encodedName = "";
        try {
            encodedName = Base64Codec.encode( fileName.getBytes("UTF-8"));
        } catch ( UnsupportedEncodingException exc ) {
            encodedName = Base64Codec.encode( fileName.getBytes());
        }
        //then the prefix, the encoded name and the original file extension.
        checkFile = new File( directory, BASE64_PREFIX + encodedName + ext );

        if ( checkFile.exists() )
        {
            return checkFile;
        }
        else
        {
            // Not found
            return null;
        }
    }


    private static File checkForEscaped( File directory, String fileName, String ext )
    {
        File checkFile;
        String encodedName = escapeFileName( fileName );
        checkFile = new File( directory, encodedName + ext );

        if ( checkFile.exists() )
        {
            return checkFile;
        }
        else
        {
            // Not found
            return null;
        }
    }


    private static File checkForLatin1FileEncoded( File directory, String fileName, String ext )
    {
        String encodedName = _encodeLegacyFileName( fileName, LATIN1_HEX_PREFIX, false );
        File checkFile = new File( directory, encodedName + ext );
        if ( checkFile.exists() ) {
            return checkFile;
        } else // Not found
        {
            return null;
        }
    }


    private static File checkForUTF8FileEncoded( File directory, String fileName, String ext )
    {
        String encodedName = _encodeFileName( fileName, ext );

        File checkFile = getSafeFile( new File( directory, encodedName ) );

        if ( checkFile.exists() ) {
            return checkFile;
        } else {
            // Not found
            return null;
        }
    }

    private static File checkForFileEncodedNoPrefix( File directory, String fileName, String ext )
    {
        File checkFile;
        String encodedName = _encodeLegacyFileName( fileName, ' ', false );
        checkFile = new File( directory, encodedName + ext );
        if ( checkFile.exists() ) {
            return checkFile;
        } else // Not found
        {
            return null;
        }
    }

    private static File checkForAsIs( File directory
                                     ,String fileName
                                     ,String ext )
    {
        File checkFile = getSafeFile(new File( directory, fileName + ext ));

        if ( checkFile.exists() )
        {
            return checkFile;
        }
        else
        {
            // Not found
            return null;
        }
    }


    //checks for a file named after the MD5 hash of the name, regardless of its length
    private static File checkForAsIsMD5( File directory, String fileName, String ext )
    {
        File checkFile;

        if( ext.length() > (FileUtil.MAX_FILENAME_LENGTH-32) ){
            fileName=SecurityUtil.getHashValue(fileName+ext);
        }else{
            fileName=SecurityUtil.getHashValue(fileName)+ext;
        }

        checkFile = new File( directory, fileName );

        if ( checkFile.exists() )
        {
            return checkFile;
        }
        else
        {
            // Not found
            return null;
        }
    }


    /**
     * @param fileName the filename to encode
     * @param prefix the prefix placed before the encoded name
     * @return the encoded file name.
     */
    public static String _encodeLegacyFileName( String fileName, char prefix )
    {
        return _encodeLegacyFileName(fileName, prefix, true);
    }
    
    private static String _encodeLegacyFileName( String fileName
                                                 ,char prefix
                                                 ,boolean checkExtension )
    {
        //unknown encoding... return same
        //value that was originally passed in.
        if( fileName==null || fileName.length()==0 )
        {
           return fileName;
        }

        String ext = "";
        if(checkExtension)
        {
            int idx = fileName.lastIndexOf(".");
            if (idx>=0)
            {
                ext = fileName.substring(idx);
                fileName = fileName.substring(0, idx);
            }
         }

        try
        {
            if ( containsNonAscii( fileName ) )
            {
                org.apache.commons.codec.binary.Hex hexCodec = new org.apache.commons.codec.binary.Hex();
                String encName =
                    new String(
                        hexCodec.encode( fileName.getBytes("ISO-8859-1") )
                        ,"US-ASCII");
                return String.valueOf(prefix).trim() + encName + ext;
            }
        }
        catch (Exception exc)
        {
            LogServiceFactory.getInstance().logDebug("_encodeLegacyFileName",exc);
        }
        //if encoding fails,
        //returns original fileName.
        return fileName + ext;
    }

    /**
     * @param fileName the filename to encode
     * @param ext the file extension
     * @return the encoded file name.
     */
    private static String _encodeFileName( String fileName, String ext )
    {
        //unknown encoding... return same
        //value that was originally passed in.
        if( fileName==null || fileName.length()==0 )
        {
           return fileName+ext;
        }


        try
        {
            //replace URL fragment delimiters in the file name.
            fileName=TextFormat.replace(fileName, "#", "_");

            //the same for the extension.
            ext=TextFormat.replace(ext, "#", "_");

            org.apache.commons.codec.binary.Hex hexCodec = new org.apache.commons.codec.binary.Hex();

            //a non-ASCII extension is encoded together with the file name.
            if(containsNonAscii(ext))
            {
                fileName = fileName + ext;
                String encName =
                    new String(
                        hexCodec.encode( fileName.getBytes("UTF-8") )
                        ,"US-ASCII");
                return UTF8_HEX_PREFIX+encName;
            }

            //this file name contains utf-8 chars,
            //encode the file name, not the extension
            if ( containsNonAscii( fileName ) )
            {
                String encName =
                    new String(
                        hexCodec.encode( fileName.getBytes("UTF-8") )
                        ,"US-ASCII");

                return UTF8_HEX_PREFIX+encName+ext;
            }
        }
        catch (Exception exc)
        {
            LogServiceFactory.getInstance().logDebug("_encodeFileName",exc);
        }
        //if encoding fails,
        //returns original fileName.
        return fileName + ext;
    }

    /**
     * </P>Reads the file, then returns an InputStreamReader
     * that can be used to read its characters. </P>
     *
     * @param dataFile the file to process.
     * @param charSet the character set the file is encoded in.
     * @param markers the markers specifying the BOM character(s).
     * @return InputStreamReader the stream that represents
     * the char[] starting after the BOM delimiter.
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static InputStreamReader removeFileMarker(File dataFile,
                                             String charSet,
                                             int[] markers
                                            )
        throws IOException, FileNotFoundException
    {
        return _removeFileMarker(dataFile, charSet, markers, false);
    }

    /**
     * </P>Reads the file, then returns an InputStreamReader
     * that can be used to read its characters. </P>
     *
     * @param dataFile the file to process.
     * @param charSet the character set the file is encoded in.
     * @param markers the markers specifying the BOM character(s).
     * @param bFailIfNoBom true if method should through exception if no BOM
     * @return InputStreamReader the stream that represents
     * the char[] starting after the BOM delimiter.
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static InputStreamReader removeFileMarker(File dataFile,
                                             String charSet,
                                             int[] markers,
                                             boolean bFailIfNoBom
                                            )
        throws IOException, FileNotFoundException
    {
        return _removeFileMarker(dataFile, charSet, markers, bFailIfNoBom);
    }

    private static InputStreamReader _removeFileMarker(File dataFile,
                                                       String charSet,
                                                       int[] markers,
                                                       boolean bFailIfNotFound
                                                       )
        throws IOException, FileNotFoundException
    {
        BufferedInputStream bufStream = new BufferedInputStream( new FileInputStream(dataFile) );
        return _removeFileMarker(bufStream,charSet,markers, bFailIfNotFound);
    }

    /**
     * Returns a reader for the stream, skipping the BOM of the given
     * character set if present.
     *
     * @param fileInputStream the stream to process.
     * @param charSet the character set the stream is encoded in.
     * @param bFailIfNotFound true if method should throw an exception if no BOM
     * @return the reader starting after the BOM delimiter.
     * @throws IOException
     */
    public static InputStreamReader removeFileMarker(BufferedInputStream fileInputStream,
                                                     String charSet,
                                                     boolean bFailIfNotFound
                                                     )
        throws IOException
    {
        return _removeFileMarker(fileInputStream, charSet, getMarkers(charSet), bFailIfNotFound);
    }

    private static InputStreamReader _removeFileMarker(BufferedInputStream fileInputStream,
                                                       String charSet,
                                                       int[] markers,
                                                       boolean bFailIfNotFound
                                                       )
        throws IOException
    {

        //no markers, return the reader as-is;
        if (markers==null)
        {
            if(bFailIfNotFound)
                throw new BOMNotFoundException();
            return new InputStreamReader( fileInputStream,charSet );
        }


        //hold the header markers.
        int len = markers.length;
        byte[] bomHeader=new byte[len];
        boolean bomFound=true;

        fileInputStream.mark(len);

        int bytesRead = fileInputStream.read(bomHeader);

        //checking markers for the header
        for (int c=0; c<markers.length; c++)
        {
            if (bomHeader[c]!=(byte)markers[c])
            {
                bomFound = false;
                break;
            }
        }

        if( !bomFound && bFailIfNotFound)
        {
            fileInputStream.reset();
            throw new BOMNotFoundException();
        }

        if (bomFound && (bytesRead == len))
        {
            //the header bytes have already been consumed.
            Charset fileCharSet=Charset.forName(charSet);
            fileCharSet.newDecoder();
            return new InputStreamReader(fileInputStream,fileCharSet);
        }
        else
        {
            fileInputStream.reset();
            return new InputStreamReader( fileInputStream,charSet );
        }
    }

    protected static class BOMNotFoundException extends RuntimeException {
        public BOMNotFoundException() {}
    }

    /**
     * Used to return a BufferedReader of the passed in file.
     * After this method wraps the file in a buffered reader
     * it removes any BOM file markers as well!
     * 
     * @param dataFile input file.
     * @return buffer-wrapped file with BOM markers removed.
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static BufferedReader getPreparedFileReader(File dataFile)
        throws IOException, FileNotFoundException
    {
        InputStreamReader reader = null;
        
        String encoding = _detectFileEncoding(dataFile);
        
        BbFileEncoding fileEncoding = BbFileEncoding.fromEncoding(encoding);

        if (fileEncoding != null)
        {
            reader = removeFileMarker(dataFile, encoding, fileEncoding.getBOMHeader());
        }
        else
        {
            reader = new InputStreamReader(new FileInputStream(dataFile), encoding);
        }             

        return new BufferedReader(reader);
    }

    /**
     * Find the proper decode type for the input stream from BOM or xml header, 
     * and create the reader with the correct decode pattern.
     *
     * @param is input stream.
     * @return buffer-wrapped reader with BOM markers removed.
     * @throws IOException
     */
    public static Reader getPreparedStreamReader( InputStream is ) throws IOException
    {
        BufferedInputStream bis = new BufferedInputStream(is);
        String encoding = _detectStreamEncoding(bis);
        Charset fileCharSet = Charset.forName(encoding);
        fileCharSet.newDecoder();
        InputStreamReader isStreamReader = new InputStreamReader(bis,encoding);      
        return new BufferedReader( isStreamReader );
    }

    /**
     * Used to auto-detect and return the encoding of the
     * passed in file.
     *
     * @param dataFile file for encoding detecting.
     * @return the Encoding name used in file
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static String detectFileEncoding(File dataFile)
        throws IOException, FileNotFoundException
    {
        return _detectFileEncoding(dataFile);
    }

    /* Find the proper encode type from the input stream
     * return the encode type
     */ 
    private static String _detectStreamEncoding(BufferedInputStream is) throws IOException
    {    
        if (is != null)
        {   
         /* Order of testing for BOM markers is important */
            for (BbFileEncoding fileEncoding : BbFileEncoding.values())
            {
                try
                {
                    int[] bomHeader = fileEncoding.getBOMHeader();
                    if (bomHeader.length > 0)
                    {
                        //will throw exception if no BOM
                        _removeFileMarker(is, fileEncoding.getEncoding(), bomHeader, true);
                        return fileEncoding.getEncoding();
                    }
                }   
                catch (BOMNotFoundException e)
                {
                    //Expected, fall through to next test
                } 
            }            
                        
            String strEncoding = _detectXmlEncoding(is);
            if (StringUtil.notEmpty(strEncoding))
            {
                return strEncoding;
            } 
        }    
        
        //Default to ISO_8859_1 for Backward compatibility
        return BbFileEncoding.Iso8859_1.getEncoding();
    }


    private static String _detectXmlEncoding(BufferedInputStream is) throws IOException
    {
        String encoding = null;

        // Read the very beginning of the stream to look for an XML declaration
        byte[] buffer = new byte[XML_LOOKAHEAD_BUFFER_LEN];
        is.mark(XML_LOOKAHEAD_BUFFER_LEN);
        is.read(buffer);

        // The encoding can only be detected when it is formally declared.
        String prolog = new String(buffer, UTF_8);
        if (prolog.startsWith("<?xml"))
        {
            Matcher matcher = XML_ENCODING_PATTERN.matcher(prolog);
            if (matcher.lookingAt())
            {
                encoding = matcher.group(1);
            }
            else
            {
                // Revert to the default encoding in the absence of an xml encoding pattern.
                encoding = UTF_8;
            }
        }

        // Reset the stream for further processing
        is.reset();

        return encoding;
    }

    /* Find the proper decode type from the data file content,
     * return the encode type
     */ 
    private static String _detectFileEncoding(File dataFile)
        throws IOException, FileNotFoundException
    {    
        if (dataFile != null && dataFile.exists())
        {
            BufferedInputStream is = null;
            
            try 
            {
                is = new BufferedInputStream(new FileInputStream(dataFile));

                return _detectStreamEncoding(is);
            }
            finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException ioe) 
                    {
                        //Try not to throw exception 
                    }
                }
            }
        }
        
        //Default to ISO_8859_1 for Backward compatibility
        return BbFileEncoding.Iso8859_1.getEncoding();
    }
    

    /**
    * Prepend all array of ints to OutputStream as Marker for BOM system header. 
    * 
    * @param oStream outputstream.
    * @param markers the markers specifying the BOM character(s).
    * @throws IOException
    * @throws FileNotFoundException
    */
    public static void addFileMarker(OutputStream oStream,
                                    int[] markers
                                    )
        throws IOException, FileNotFoundException
    {
        for (int c=0; c<markers.length; c++)
        {
            oStream.write(markers[c]);
        }
    } 

    /**
    * Writes the byte order mark of the encoding to the OutputStream.
    *
    * @param oStream outputstream.
    * @param encoding the encoding whose BOM is written.
    * @throws IOException
    */
    public static void addFileMarker(OutputStream oStream, BbFileEncoding encoding)
        throws IOException
    {
        addFileMarker(oStream, encoding.getBOMHeader());
    }

    /**
    * Return unique Set<String> from text file located in any dir under Blackboard.Home.
    * 
    * @param relativeFilename String path to file.
    * @param caseSensitive boolean if true, do not convert strings in elements in set to lowercase.
    * @throws IOException
    * @throws FileNotFoundException
    */    
    public static HashSet<String> readEntriesFromFile(String relativeFilename, boolean caseSensitive) throws IOException
    {
        HashSet<String> tempSet = new HashSet<String>();
        BufferedReader buffReader = null;
        String sTmp = "";

        File bbDir = ConfigurationServiceFactory.getInstance().getBlackboardDir();
        File configFile = new File (bbDir, relativeFilename);

        if (!configFile.exists())
        {
            throw new FileNotFoundException("Cannot find " + configFile);
        }

        try
        {
            buffReader = new BufferedReader(new FileReader(configFile));

            while(sTmp != null){
                sTmp = buffReader.readLine();

                if(sTmp != null)
                {
                    sTmp = sTmp.trim();

                    if (!caseSensitive)
                    {
                        sTmp = sTmp.toLowerCase();
                    }

                    if(!sTmp.equals("") && !sTmp.startsWith("#"))
                    {
                        tempSet.add(sTmp);
                    }
                }
            }
        }
        finally
        {
            if(buffReader != null)
            {
                try
                {
                    buffReader.close();
                }
                catch (IOException ioe)
                {
                    //Could not close stream
                }
            }
        }

        return tempSet;
    }
    
    /**
     * Check if the XSS filter property is enabled or not
	 * @return
	 */
	private static  synchronized boolean isXSSFilteringEnabled()
	{
		if (null == _configurationService)
		{
            _configurationService = ConfigurationServiceFactory.getInstance();
		}
        
        try 
        {
            return Boolean.valueOf(_configurationService.getBbProperty("bbconfig.fileupload.enable.xss", "true"));
        }
        catch (Exception e) 
        {
            return Boolean.TRUE;
        }
	}

	/**
	 * Filter the file using XSSUtil.filter() if the mimetype is text file or css
	 * @param file
	 * @param mimeType
	 * @return true if the file was fixed
	 * @throws IOException if there is a problem reading or writing to the file
	 */ 
	public static boolean xssFilterFile(File file, String mimeType) throws IOException
	{
		return xssFilterFile(file, mimeType, false);
	}
	
	/**
	 * Filter the file using XSSUtil.filter() if the mimetype is text file or css
	 * @param file
	 * @param mimeType
	 * @param isXythos - whether the file belongs to Xythos.
	 * @return true if the file was fixed
	 * @throws IOException if there is a problem reading or writing to the file
	 */ 
	public static boolean xssFilterFile(File file, String mimeType, boolean isXythos) throws IOException
	{
		if (!isXSSFilteringEnabled())
		{
			return false;
		}
		
		FileFilterConfiguration ffc = FileFilterConfigurationService.getInstance();
		if (ffc != null) {
			if(ffc.isFilteredMimeType(mimeType)) {
				return doFilter(file);
			}
			else {
				return false;
			}
		}
		if(!("text/css".equals(mimeType) || 
		   "text/html".equals(mimeType) || 
		   "text/javascript".equals(mimeType) ||
		   ("text/plain".equals(mimeType) && isXythos)))
		{
			return false;	// file not filtered
		}
		else
		{
			return doFilter(file);
		}
	}

	private static boolean doFilter(File file) throws IOException
	{
		String enc = _detectFileEncoding(file);
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
				enc));
		StringBuffer buf = new StringBuffer( (int)file.length() );
		try
		{
			while(reader.ready())
			{
				buf.append(reader.readLine() + getSystemLineSeparator());
			}
		}
		finally
		{
			reader.close();
		}
		reader = null;
		String content = buf.toString();
		String result = XSSUtil.filter(content, false);
		if(content.equals(result))
		{
			// the file was unchanged, so don't do anything
			return false;
		}

		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
				enc));
		try
		{
			writer.write(result);
		}
		finally
		{
			writer.close();
		}
		writer = null;
		
		return true;
	}

	public static String getSystemLineSeparator()
	{
		return System.getProperty("line.separator");
	}
	
	/**
	 * The java.io.File.toURL() method does not properly transform UNC paths into file URLs.
	 * For such paths, the java.io.File.toURI().toURL() method should be used.
	 */
	public static URL toURL(File file) throws MalformedURLException
	{
		URI uri = file.toURI();
		
		return ( uri.toString().startsWith("file:////") ? uri.toURL() : file.toURL() ); 
	}
	
	public enum BbFileEncoding
    {
        Utf8(UTF_8, UTF_8_BOM_MARKERS,    UTF_8_ALIASES), 
        Utf16_LE(UTF_16LE, UTF_16LE_BOM_MARKERS, UTF_16LE_ALIASES),
        Utf16_BE (UTF_16BE, UTF_16BE_BOM_MARKERS, UTF_16BE_ALIASES),
        Iso8859_1 (ISO_8859_1, ISO_8859_1_BOM_MARKERS, ISO_8859_1_ALIASES);
                
        private String _encoding;
        private String [] _aliases;
        private int [] _bomHeader;
        
        private BbFileEncoding(String encoding, int[] bomHeader, String[] aliases)
        {
            _encoding = encoding;
            _aliases = aliases;
            _bomHeader = bomHeader;
        }
        
        public static BbFileEncoding fromEncoding(String encoding)
        {
            for(BbFileEncoding fileEncoding : BbFileEncoding.values())
            {
                if (fileEncoding.getEncoding().equalsIgnoreCase(encoding))
                {
                    return fileEncoding;
                }
                
                for(String alias : fileEncoding._aliases)
                {
                    if (alias.equalsIgnoreCase(encoding))
                    {
                        return fileEncoding;
                    }
                }
            }
            
            return null;
        }
        
        public String getEncoding()  { return _encoding; }
        public int[] getBOMHeader()  { return _bomHeader; }         
    }
}
