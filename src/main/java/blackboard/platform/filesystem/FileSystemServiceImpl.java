package blackboard.platform.filesystem;

import blackboard.base.FormattedText;
import blackboard.collab.data.CollabSession;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.discussionboard.Message;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.DataType;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.manager.CollaborationFileManager;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.filesystem.manager.DiscussionBoardFileManager;
import blackboard.platform.filesystem.manager.GradebookFileManager;
import blackboard.platform.filesystem.manager.SessionFileManager;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.impl.BbSessionImpl;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.portal.data.Module;
import blackboard.portal.data.Sponsorship;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;
import blackboard.util.UuidFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * A file system service provides a set of methods which provide the proper
 * directories for various types of data.
 */
public class FileSystemServiceImpl implements FileSystemService
{
  /**
   * Configuration parameter naming the file of file manager descriptors read in serviceInit.
   */
  public static final String CONFIG_PARAM =
    "blackboard.service.filesystem.param.config";

  /**
   * Both roots are cached once at init. Every path method here derives from them.
   */
  private File _fBlackboardDir;
  private File _fBlackboardSharedDir;

  /**
   * Name of the directory under the recycle bin that holds per-call temp directories.
   */
  private static final String TEMP_FILE_DIR = "bb_tmp";

  /**
   * The default delimiter for the generated URIs
   */
  public static final char WEB_DELIMITER = '/';

  /**
   * Constant for the directory "stub" (portion) of the path that associates
   * the directory with VirtualInstallation data.
   */
  private static final String VI_STUB = "vi";

  /**
   * Keyed by data type and filled only in serviceInit. Lookups before init fail.
   */
  private Map<DataType, FileManager> _fileMgrMap;

  /**
   * Initialization for the service. Reads the configured file manager
   * descriptors and registers the file managers they describe.
   *
   * @param config Configuration object (just read).
   */
  public void serviceInit(ConfigurationService config)
  {
    //
    // Cache the default directories.
    //
    _fBlackboardDir = config.getBlackboardDir();
    _fBlackboardSharedDir = config.getSharedContentDir();

    //
    // Create our map.
    //
    _fileMgrMap = new HashMap<DataType, FileManager>();

    //
    // Read the configuration file. Not finding this file is not an error.
    //
    Vector<FileManagerDescriptor> relDescList = null;
    File configFile = null;
    try
    {
      configFile =
        config.getConfiguredFile(CONFIG_PARAM, true);
      // With no config file, the method returns before any manager is registered. Every
      // getFileManager lookup then returns null.
      if (configFile == null || !configFile.exists())
      {
        return;
      }

      relDescList = FileManagerDescriptor.parseConfigFile(configFile);
    }
    catch (Exception exc)
    {
      // Any failure to locate or parse the config is logged at debug level and leaves the map
      // empty. It does not fail service startup.
      LogServiceFactory.getInstance().logDebug(
        "config file not available", exc);
      return;
    }

    //
    // Process all descriptors.
    //
    for (FileManagerDescriptor relDesc : relDescList)
    {
      for (FileManagerDescriptor.DescriptorItem impl :
           relDesc.getDescriptorItemList())
      {
        // Each descriptor item is registered on its own, so one bad class name skips only that
        // data type.
        try
        {
          this.registerFileManager(impl);
        }
        catch (Exception exc)
        {
          //
          // This is a warning since an unregistered data type only matters
          // when a file manager is requested for that data type.
          //
          LogServiceFactory.getInstance().logWarning(
            "FileSystemService initialiation warning", exc);
        }
      }
    }
  }

  /**
   * Startup for the service. Nothing to do.
   */
  public void serviceStartup()
  {
  }

  /**
   * Return the interface to this service.
   *
   * @return the interface to this service.
   */
  public Class<?> getServiceInterface()
  {
    // Returns the service interface.
    return FileSystemService.class;
  }

  /**
   * Shutdown the service. Nothing to do.
   */
  public void serviceShutdown()
  {
  }

  /**
   * Helper method to return the BbUid vaule from the current VirtualInstallation
   *
   * @return The BbUid of the current VI
   * @throws PersistenceException
   */
  private String getVirtualInstallationBbUid()
              throws PersistenceException
  {
    //
    // Get the BbUid from the VirtualInstallation object
    //
    ContextManager cm = ContextManagerFactory.getInstance();
    // Resolves the VI from the current request context, so it depends on a context being set for
    // the calling thread.
    return( getVirtualInstallationBbUid( cm.getContext().getVirtualInstallation() ) );
  }

  /**
   * Helper method to return the BbUid vaule from the VirtualInstallation object provided
   *
   * @param vi VirtualInstallation object to query
   * @return The BbUid value of the VirtualInstallation object provided
   */
  private String getVirtualInstallationBbUid( VirtualInstallation vi )
  {
    return vi.getBbUid();
  }

  /**
   * Return the database specific directory under the shared content directory
   * for the given VirtualInstallation. The directory is created if it does
   * not exist.
   *
   * @param vi [IN] The VirtualInstallation object to discover the directory
   *               for
   * @return Reference to the directory's file object.
   * @exception FileSystemException Operation failed.
   */
  public File getVIDataDirectory(VirtualInstallation vi)
              throws FileSystemException
  {
    try
    {
      //
      // Return the Virtual Installation root directory.
      //
      String strVDataRoot =
        _fBlackboardSharedDir.getAbsolutePath() +
        File.separatorChar + VI_STUB + File.separatorChar +
        getVirtualInstallationBbUid(vi);
      // For example, shared dir "/data" and BbUid "X" give "/data/vi/X". It is created on first
      // use, and the mkdirs result is not checked.
      File fVDataRoot = new File(strVDataRoot);
      if (!fVDataRoot.exists())
      {
        //
        // Create the directory if it does not exist.
        //
        fVDataRoot.mkdirs();
      }

      //
      // Return the directory.
      //
      return fVDataRoot;
    }
    catch (Exception e)
    {
      //
      // A nontransient problem is signaled by an exception.
      //
      String errMsg = buildMessage("filesys.err.dir.vidata");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Return the database specific directory under the shared content directory
   * for the current VirtualInstallation. The directory is created if it does
   * not exist.
   *
   * @return Reference to the directory's file object.
   * @exception FileSystemException Operation failed.
   */
  public File getVIDataDirectory()
              throws FileSystemException
  {
    try
    {
      //
      // Return the Virtual Installation root directory.
      //
      String strVDataRoot =
        _fBlackboardSharedDir.getAbsolutePath() +
        File.separatorChar + VI_STUB + File.separatorChar +
        getVirtualInstallationBbUid();
      // Same layout as the overload above, but for the VI of the current context.
      File fVDataRoot = new File(strVDataRoot);
      if (!fVDataRoot.exists())
      {
        //
        // Create the directory if it does not exist.
        //
        fVDataRoot.mkdirs();
      }

      //
      // Return the directory.
      //
      return fVDataRoot;
    }
    catch (Exception e)
    {
      //
      // A nontransient problem is signaled by an exception.
      //
      String errMsg = buildMessage("filesys.err.dir.vidata");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to webapps
   * which can be used to refer to data stored under
   * the database specific directory. It will include the trailing delimiter.
   * It will be delimited by the web uri delimiter character.
   *
   * @param vi [IN] Virutal installation object.
   * @return The Deprecated URI to the VI data directory. For example,
   *     "/vi/BlackBoard_vi_1/"
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getVIDataDirectory(VirtualInstallation vi)
   */
  @Deprecated
  public String getWebVIDataDirectory(VirtualInstallation vi)
              throws FileSystemException
  {
    try
    {
      //
      // Build and return the URI.
      //
      String strWebVIDataDir = "/" + VI_STUB + '/' + vi.getBbUid() + WEB_DELIMITER;
      return strWebVIDataDir;
    }
    catch (Exception e)
    {
      //
      // A nontransient problem is signaled by an exception.
      //
      String errMsg = buildMessage("filesys.err.dir.vidata");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to webapps
   * which can be used to refer to data stored under
   * the database specific directory. It will include the trailing delimiter.
   * It will be delimited by the web uri delimiter character.
   *
   * @return The Deprecated URI to the VI data directory. For example,
   *     "/vi/BlackBoard_vi_1/"
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getVIDataDirectory(VirtualInstallation vi)
   */
  @Deprecated
  public String getWebVIDataDirectory()
              throws FileSystemException
  {
    try
    {
      //
      // Build and return the URI.
      //
      String strWebVIDataDir = "/" + VI_STUB + '/' + getVirtualInstallationBbUid() + WEB_DELIMITER;
      return strWebVIDataDir;
    }
    catch (Exception e)
    {
      //
      // A nontransient problem is signaled by an exception.
      //
      String errMsg = buildMessage("filesys.err.dir.vidata");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Return the database specific directory under the shared content directory
   * which is used to hold system data files. The directory is created if it
   * does not exist.
   *
   * @return Reference to the directory's file object.
   * @exception FileSystemException Operation failed.
   */
  public File getVISystemDataDirectory()
              throws FileSystemException
  {
    try
    {
      //
      // Return the Virtual Installation root directory.
      //
      String strVSystemDataRoot =
        _fBlackboardSharedDir.getAbsolutePath() +
        File.separatorChar + VI_STUB + File.separatorChar +
        getVirtualInstallationBbUid() + File.separatorChar + "systemdata";
      File fVSystemDataRoot = new File(strVSystemDataRoot);
      if (!fVSystemDataRoot.exists())
      {
        //
        // Create the directory if it does not exist.
        //
        fVSystemDataRoot.mkdirs();
      }

      //
      // Return the directory.
      //
      return fVSystemDataRoot;
    }
    catch (Exception e)
    {
      //
      // A nontransient problem is signaled by an exception.
      //
      String errMsg = buildMessage("filesys.err.dir.vidata");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Return the uri path to the system data directory.
   *
   * @return The uri path of the system data directory.
   * @exception FileSystemException Operation failed.
   */
  public String getWebVISystemDataDirectory()
              throws FileSystemException
  {
    String strWebVISystemDataDir = null;

    // Returns "/systemdata" only, with no VI segment and no trailing delimiter, unlike
    // getWebVIDataDirectory.
    strWebVISystemDataDir= WEB_DELIMITER + "systemdata";

    return strWebVISystemDataDir;
  }

  public File getWebServiceSessionDirectoryRoot()
    throws FileSystemException
  {
    try
    {
      //
      // Return the target directory.
      //
      File fSessionDir =
        new File(getVIDataDirectory(), "ws_sessions");
      if (!fSessionDir.exists())
      {
        fSessionDir.mkdirs();
      }
      return fSessionDir;
    }
    catch (Exception e)
    {
      //
      // A nontransient problem is signaled by an exception.
      //
      String errMsg = buildMessage("filesys.err.dir.webservice.session");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Returns the application data recycle directory of the current
   * VirtualInstallation. The directory is created if it does not exist.
   *
   * This will be an absolute path and will deliminted by this files native
   * delimiter.
   *
   * @return Reference to the directory's file object.
   * @exception FileSystemException Could not create directory.
   */
  public File getRecycleDirectory()
    throws FileSystemException
  {
    // Local variables to hold expected file objects to be created.
    File fRecycleDir = null;
    try
    {
      //
      // Return the Blackboard recycle directory.
      //
      String strRecycleDir =
        _fBlackboardSharedDir.getAbsolutePath() +
        File.separatorChar + VI_STUB + File.separatorChar +
        getVirtualInstallationBbUid() + File.separatorChar +
        "recyclebin" + File.separatorChar;
      fRecycleDir = new File(strRecycleDir);
      // The recycle root is "<shared>/vi/<BbUid>/recyclebin/". Failure to create it is wrapped in
      // a FileSystemException with the temp directory message key.
      if (!fRecycleDir.exists() && !fRecycleDir.mkdirs())
      {
        //
        // Cannot create the recycling directory.
        //
        throw new IOException(
          "Could not create recycle directory: " + fRecycleDir.toString());
      }

      //
      // Return the directory.
      //
      return fRecycleDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.temp");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * This method will return a recycle directory which is associated with
   * the supplied file object. If that file is illegal then an exception is
   * thrown.
   *
   * @param file File which used to determine what recycle directory to create.
   * @return Reference to the directory's file object.
   * @exception FileSystemException Detected an illegal recycle directory.
   * @exception IOException Could not create directory.
   */
  public File getRecycleDirectory(File file)
    throws IOException, FileSystemException
  {
    // The directory to be returned.
    File recycleDir = null;
    // Use the parent directory if a file is passed in.
    if (!file.isDirectory())
    {
      // Anything that is not an existing directory, including a path that does not exist yet, is
      // replaced by its parent. The recycle location is always chosen per directory.
      file = file.getParentFile();
    }
    // Look for embedded directory.
    String path = file.getAbsolutePath();
    if (path != null)
    {
      //
      // Setup to look for the course id and for the Blackboard root directory
      // patterns.
      //
      String bbRoot;
      int iBbRoot;
      // Only an index above 0 counts, so a match at the very start of the path is ignored. An
      // absolute path begins with a root or separator, so a real "courses" segment always sits
      // further in.
      int iCourses = path.indexOf("courses");
      if (iCourses > 0)
      {
        //
        // In this case, the recycle directory returned will be seperate from
        // the courses area.
        //
        path = TextFormat.noRegExReplace(path, "courses", "recyclebin");

        // Try to create the directory (if it does not already exist).
        recycleDir = new File(path);
        // Short-circuit order matters: mkdirs runs only when the directory is missing, and a false
        // result then means creation really failed.
        if (!recycleDir.exists() && !recycleDir.mkdirs())
        {
          throw new IOException(
            "Could not create recycle directory: " + recycleDir.toString());
        }
        return recycleDir;
      }
      else
      {
        //
        // Look for the shared content directory first, then for the
        // Blackboard directory. The matched root is cut off so the rest of
        // the path can be made relative to the recycle bin directory.
        //
        bbRoot = _fBlackboardSharedDir.getAbsolutePath();
        // The shared content root is tried before the Blackboard root, so a path under both
        // resolves against the shared one.
        iBbRoot = path.indexOf(bbRoot);
        if (iBbRoot < 0)
        {
          bbRoot = _fBlackboardDir.getAbsolutePath();
          iBbRoot = path.indexOf(bbRoot);
        }

        //
        // If the file object requested is within the scope of the Blackboard
        // root, then append what is left of the path after the Blackboard
        // root since we wish to keep the directory tree intact.
        //
        if (iBbRoot >= 0)
        {
          // Everything after the matched root is kept. For example, with root "/bb/content" and
          // path "/bb/content/vi/X/docs", the remainder "/vi/X/docs" is recreated under the VI
          // recycle directory.
          path = path.substring(bbRoot.length());
          // Go relative to the root recycle directory.
          recycleDir = new File(getRecycleDirectory(), path);
          if (!recycleDir.exists() && !recycleDir.mkdirs())
          {
            throw new IOException(
              "Could not create recycle directory: " + recycleDir.toString());
          }
          return recycleDir;
        }
      }
    }

    // Could not detect valid path.
    String errMsg = buildMessage("filesys.err.recycle.illegal");
    // This is reached when the path contains no "courses" and neither root. The caller gets a
    // FileSystemException, not an IOException.
    throw new FileSystemException(errMsg);
  }

  /**
   * Returns a application temporary file directory.
   *
   * @return A reference to the temporary directory's file object.
   * @exception FileSystemException Could not get the directory.
   */
  public File getTempDirectory()
    throws FileSystemException
  {
    // Local variables to hold expected file objects to be created.
    File fTempDir = null;
    try
    {
      //
      // Get the recycle directory.
      //
      File fRecycleDir = getRecycleDirectory();
      String strTempDir =
        TEMP_FILE_DIR + File.separatorChar +
        UuidFactory.createFormattedUuid() + File.separatorChar;
      // A fresh UUID per call gives each caller its own directory under "<recyclebin>/bb_tmp/".
      // Callers do not share temp files.
      fTempDir = new File(fRecycleDir, strTempDir);

      //
      // Create the directory if its not already there.
      //
      fTempDir.mkdirs();

      //
      // Return the directory.
      //
      return fTempDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.temp");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Returns the log directory.
   *
   * @return file The root of the logs directory.
   * @throws FileSystemException An error occurred.
   */
  public File getLogsDirectory()
    throws FileSystemException
  {
    // Local variables to hold expected file objects to be created.
    File fLogsDir = null;
    try
    {
      //
      // Return the application logs directory.
      //
      String strLogsDir = _fBlackboardDir.getAbsolutePath() +
        File.separatorChar + "logs" + File.separatorChar;
      fLogsDir = new File(strLogsDir);
      if (!fLogsDir.exists())
      {
        fLogsDir.mkdirs();
      }
      return fLogsDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.logs");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Read an incoming html form where the ENCTYPE is "multipart/form-data".
   *
   * Each part starts with a boundary line, followed by its headers and
   * content. If the part is a file upload, its content is written to a
   * temporary file, otherwise it is read as a form field value.
   *
   * @param req The client request object. This in an HTML form uploaded
   * by the browser. It is assumed this is an incoming HTTP request with
   * an encoding type of 'multipart/form-data'.
   * @return Reference to a multipart request object if request is a
   * multipart request, otherwise returns null.
   * @exception IOException Can be generated by any IO operation or when the
   * contents of the multi-part form fail to
   * conform to the formatting rules.
   */
  public MultipartRequest processUpload(HttpServletRequest req)
    throws IOException
  {
    //
    // Create a upload helper object for processing this request. Note the
    // helper object is necessary to keep the interface to this class simple.
    //
    UploadUtil util = new UploadUtil(req.getSession().getServletContext());

    // Get the content type
    String contentType = req.getContentType();

    // Validate the content type
    if ((contentType != null) &&
        (contentType.toLowerCase().startsWith("multipart/form-data")))
    {
      //
      // This is actually a 'multipart' form submission. Get the content
      // length and the boundary definition. The boundary def. allows us to
      // know when we reach the end of a subsection.
      //
      int contentLength = req.getContentLength();
      // getContentLength is -1 when the client sent no length, and that value is passed to the
      // reader unchanged.
      String boundary = util.getBoundary(contentType);

      //
      // Stop processing if no boundary is defined.
      //
      if(boundary == null)
      {
        String errMsg = buildMessage("upload.err.no.boundary.def");
        throw new IOException(errMsg);
      }
      //
      // Create an multi-part buffered reader to use while processing the inbound
      // request.
      //
      MultipartStreamReader msr =
        new MultipartStreamReader(req.getInputStream(), boundary, contentLength);

      //
      // Create the multi-part request object that collects the form content.
      //
      MultipartRequest mr = new MultipartRequest(req);

      // Read the first line of the message and see if it is a boundary ..
      String line = msr.readLine();
      // The body must open with the boundary line. Otherwise nothing is parsed and an IOException
      // is thrown.
      if (null == line || !line.startsWith(boundary))
      {
        //
        // The server did not understand the incoming form. Just give up.
        //
        String errMsg = buildMessage("upload.err.no.boundary");
        throw new IOException(errMsg);
      }
      //
      // The initial line is now guaranteed to be the boundary value. Now,
      // read the information that is stored after each boundary value.
      // Return value of false means we need to stop processing.
      //
      while (util.readPart( msr, boundary, mr));

      //
      // Reading has completed successfully. Return the parsed request.
      //
      return mr;
    }
    else
    {
      //
      // This is not a multi-part request.
      //
      return null;
    }
  }

  /**
   * Private helper method to help in building ResourceMessage objects
   * @param key The bundle key
   * @return A string representation of the message
   */
  private String buildMessage(String key)
  {
    // All messages here come from the "platform" bundle. A missing key surfaces from the bundle
    // lookup.
    String msg =
      BundleManagerFactory.getInstance().getBundle("platform").getString(key);
    return msg;
  }
  /**
   * Helper class to simplify handling of incoming multipart form data with
   * mixed file and form field content. Uploaded file content is written
   * through a FileChannel to temporary files whose names are controlled here,
   * not by the names supplied in the request.
   */
  private  class UploadUtil
  {
    // Constants
    private final static int NOT_FOUND = -1;

    // Private instance variables
    ServletContext _servletContext = null;

    /**
     * Protected constructor for the upload utility object.
     */
    protected UploadUtil(ServletContext servletContext)
    {
      //
      // Keep the servlet context as we will need it to get mime type
      // information later.
      //
      _servletContext = servletContext;
    }
    /**
     * Returns the boundary header of a multi-part POST.
     *
     * If you are using HTML forms to upload files, set the encoding type like
     * so:
     *
     *     <FORM ACTION="/servlet/ACME" METHOD=POST ENCTYPE="multipart/form-data">
     *
     * @param type[IN]  A content-type
     * @return A string identifying the boundary def information detected
     * in the content-type, or null if there is none.
     */
    protected String getBoundary(String type)
    {
      String boundary = null; // to be constructed ..
      //
      // Make sure the content-type contains the content boundary.
      //
      int pos = type.lastIndexOf("boundary");
      // lastIndexOf returns -1 when the content type has no boundary parameter.
      if (pos == NOT_FOUND)
      {
        return null;
      }

      //
      // Got a boundary .. so compose the required initial boundary object.
      //
      boundary = "--" + type.substring(pos + 9);
      return boundary;
    }

    /**
     * Helper method for the 'readPart' method below. This method simply
     * locates the mime type associated with variable information in the nested
     * form section of the incoming stream.
     *
     * @param line[IN]  The current line under consideration.
     * @return A string containing the mime type (or null is one is not
     * available).
     * @exception IOException Thrown when the line is neither a content type
     * header nor blank.
     */
    private String getContentType(String line)
      throws IOException
    {
      String contentType = null;
      // The header name is matched case-insensitively, so "Content-Type" and "content-type" are
      // both accepted.
      if (line.toLowerCase().startsWith("content-type"))
      {
        //
        // Get the mime type detected.
        //
        int idx = line.indexOf(":");
        // The value is cut from the position of the first colon and trimmed.
        contentType = line.substring(idx).trim();
      }
      else if (line.length() != 0)  // no content-type
      {
        //
        // If the line is not blank and is not the mime type header,
        // then ERROR
        //
        throw new IOException(buildMessage("upload.err.bad.header"));
      }
      else
      {
        //
        // Blank line, there is no mime type header.
        //
        contentType = null;
      }
      return contentType;
    }
    /**
     * Reads an upload 'part' that is associated with the incoming multipart
     * request stream. By part, we mean a single boundary value and content
     * section that is associated with it.
     *
     * @param msr [IN] Multi-part buffered reader instance related to the
     * request stream.
     * @param boundary [IN] Boundary delimiter information for the instance.
     * @param mr [OUT] The request object containing the file
     * and form data content extracted from the request.
     * @return Returns true if stream continues, and false if end of stream
     * was reached.
     * @exception IOException Can be generated by any IO operation or when the
     * contents of the multi-part form fail to
     * conform to the formatting rules.
     */
    protected boolean readPart(
              MultipartStreamReader msr, String boundary, MultipartRequest mr)
              throws IOException
    {
      // The information each part of the multi-part form has.
      String  line;

      /*
       * First, there should be one disposition line. In the case of a binary,
       * it would look like this, including the filename:
       *
       * Content-Disposition: form-data; name="field"; filename="file.txt"
       */
      line = msr.readLine();
      // A null or blank line where a disposition header should be ends the whole parse. This
      // includes the end of the stream and the trailing part after the closing boundary.
      if (null == line || 0 == line.length())
      {
        // No more data. Stop reading the stream.
        return false;
      }
      Disposition disp = new Disposition(line);

      //
      // Get the next line. It might be the content mime type or the blank
      // line that ends the headers.
      //
      line = msr.readLine();
      if (null == line)
      {
        // No more data. Stop reading the stream.
        return false;
      }

      // Throws for any non-blank line that is not a Content-Type header. A part may carry only
      // Content-Disposition and optionally Content-Type.
      String contentType = getContentType(line);

      //
      // If there was a mime type header, it should be followed by an empty
      // line. Otherwise, we treat the content like binary.
      //
      if(null != contentType) {

        line = msr.readLine();
        // A Content-Type header must be followed by exactly one blank line. Anything else, or the
        // end of the stream, is treated as a malformed header.
        if (null == line || line.length() > 0)
        {
          throw new IOException(buildMessage("upload.err.bad.header"));
        }
      }
      else
      {
        //
        // There was no mime type information associated with the nested
        // header.
        //
        contentType = "application/octet-stream";
      }

      //
      // At this point in parsing, the stream pointer
      // should be at the begining of the content section .. All that is left
      // to parse is a binary content type OR a form-field data type
      //
      String fileName = disp.getFileName();
      String fieldName = disp.getField();

      //
      // If fileName is empty, then this is not a file upload. So read the
      // field's value and place it in the form parameters.
      //
      if (fileName == null || fileName.length() == 0)
      {
        //
        // Case 1: This was NOT a file upload ..
        // Read the value of the field up to the next boundary.
        //
        String value = readField(msr, boundary);
        // readField returns null for an empty value, so empty fields never reach the request's
        // parameters.
        if (value != null)
        {
           mr.addParameter(fieldName, value);
        }
      }
      else
      {
        //
        // Case 2: This WAS A FILE UPLOAD ..
        // Part is an uploaded binary file. Write it to a temporary file and
        // register the file and its name with the request.
        //
        File file = readFile(msr, fileName);

        //
        // XSS filter the file now to eliminate XSS potential in the file.
        //
        FileUtil.xssFilterFile(file, _servletContext.getMimeType(fileName.toLowerCase()));

        // The upload is recorded three ways: the field name maps to the client file name as a
        // plain parameter, the client file name maps to the temp file, and the field name maps to
        // the temp file.
        mr.addParameter(disp.getField(), disp.getFileName());
        mr.addFile(disp.getFileName(), file);
        mr.addFileParameter(disp.getField(), file);
      }

      return true;
    }

    /**
     * Helper method that reads the content section of a form field data and
     * returns the lines read up to the next boundary as a String.
     *
     * @param msr [IN] Multi-part buffered reader instance related to the
     * request stream.
     * @param boundary [IN] String containing the boundary value to be
     * encountered.
     * @return A String containing the field's data value, or null if empty.
     * @exception IOException Can be generated by any IO operation.
     */
    private String readField(MultipartStreamReader msr, String boundary)
              throws IOException
    {
      String  line;
      StringBuffer buf = new StringBuffer();
      boolean firstLoop = true; // flag
      // Read line(s) until a boundary is found, and append to the result. NOTE:
      // We have to exit the 'while' under the classic boundary ending condition
      // or we will hang.
      while(((line = msr.readLine()) != null) && (!line.startsWith(boundary)))
      {
        // CRLF goes only between lines, never after the last one. For example, the lines "a" and
        // "b" give "a\r\nb".
        if (!firstLoop)  // Add a line separator if we already have some lines
        {
          buf.append("\r\n");
        }
        buf.append(line);
        firstLoop = false;
      }
      // A field that is blank or holds only one empty line is reported as null, not as "".
      if(buf.length() == 0)
      {
        return null;
      }
      return buf.toString();
    }

    /**
     * Helper method reading a file from the stream under consideration.
     *
     * @param msr [IN] Multi-part buffered reader instance related to the
     * request stream.
     * @param fileName [IN] String containing the name assigned to
     * the file on the client side.
     * @return The temporary file holding the uploaded content.
     * @exception IOException Can be generated by any IO operation.
     * @discussion Any directory path information in the client file name is
     * dropped and the remaining name is hashed before it is used as the
     * temporary file prefix.
     */
    private File readFile(MultipartStreamReader msr, String fileName)
              throws IOException
    {
      /*
       * We do not write the file using the path name specified by the client.
       * Strip any directory part from the file name.
       */
      int pathDelim; // path delimiter
      // The forward slash is checked first, and the backslash only when no forward slash is
      // present. "C:\dir\a.txt" becomes "a.txt", while "x/y\z" becomes "y\z".
      pathDelim = fileName.lastIndexOf("/");
      if (pathDelim != -1)
      {
        //
        // We got a forward slash, so this is a unix style path.
        //
        fileName = fileName.substring(pathDelim + 1);
      }
      else
      {
        //
        // Do a check for a backslash.
        //
        pathDelim = fileName.lastIndexOf("\\");
        if (pathDelim != -1)
        {
          fileName = fileName.substring(pathDelim + 1);
        }
      }

      //
      // Hash the file name so the client supplied name is never used on the
      // file system.
      //
      fileName = SecurityUtil.getHashValue(fileName);

      /*
       * Create the temporary file in the user's session directory, or in
       * the default temporary directory if that is not available.
       */
      BbSession bbSession = 
          ContextManagerFactory.getInstance().getContext().getSession();
      File file = null;
      try
      {
        // A FileSystemException from getSessionDirectory falls back to the JVM default temp
        // directory. Any other failure, such as a missing session, is not caught here.
        file = File.createTempFile(fileName, ".tmp",
            bbSession.getSessionDirectory());
      }
      catch (FileSystemException e)
      {
         file = File.createTempFile(fileName, ".tmp");
      }
      FileChannel outChannel = null;
      try
      {
        //
        // Create the file output stream.
        //
        FileOutputStream fileOutputStream = new FileOutputStream( file );
        // Closing the channel in the finally block also releases the file descriptor of the stream
        // it came from.
        outChannel = fileOutputStream.getChannel();
        //
        // Read the binary data until a boundary is found and write to the file.
        // Note: We cannot use 'readln' because that method will look for binary
        // data and return unpredictable results.
        //
        int read = 0;
        // Each pass copies whatever bytes the reader buffered into the file. The loop ends when
        // readBytes reports the boundary with -1 or the buffer runs dry.
        do
        {
          //
          // Read binary bytes where are currently in cache. A returned value of
          // '-1' means the boundary value was encountered.
          //
          read = msr.readBytes();

          //
          //  Flush the bytes to the file channel.
          //
          msr.writeBytesToFileChannel(outChannel);

          //
          // If no boundary was detected and there are more bytes in the
          // cache, then keep on reading.
          //
        } while((-1 != read) && msr.hasMoreDataInBuffer());

        // Note that this method resets the stream, so you must read data until
        // a boundary is encountered.
        msr.resetAfterWrite();
        // resetAfterWrite must run after the boundary has been consumed so the next readPart
        // starts at the following part's headers.
        return file;
      }
      catch (IOException e)
      {
        //
        // Rethrow the error!
        //
        throw e;
      }
      finally   // finally after exception
      {
        // The channel is closed on success and on failure. A partly written temp file is left on
        // disk when an IOException is rethrown.
        if (null != outChannel)
        {
          outChannel.close();
        }

      }
    }

  } // bottom of 'UploadUtil' class

  /** {@inheritDoc} */
  public FileManager getFileManager(DataType dType)
  {
    // Returns null for any data type with no registered manager. The deprecated wrappers below
    // cast and call the result directly.
    return(_fileMgrMap.get(dType));
  }

  /**
   * Method which creates registers a file manager using the contents of
   * the specified descriptor item.
   *
   * @param relObj The descriptor item to process.
   * @exception Exception Can be generated when processing of the descriptor
   *     item fails.
   */
  private void registerFileManager(
    FileManagerDescriptor.DescriptorItem relObj) throws Exception
  {
    // Both the data type and the manager class are loaded by name and must be on the classpath.
    // The manager needs a public no-argument constructor. When two items yield equal DataType
    // keys, the later one replaces the earlier.
    DataType dType = new DataType(Class.forName(relObj.getDataType()));
    FileManager fMgr = (FileManager)
      Class.forName(relObj.getClassName()).newInstance();
    _fileMgrMap.put(dType, fMgr);
  }

  /** {@inheritDoc} */
  public FormattedText processEmbeddedFiles(
    Location source, FormattedText body) throws FileSystemException
  {
    return (ContentSystemServiceFactory.getInstance()
            .getDocumentManager()
            .convertVTBELocalToContentSystem( source, body ));
  }

  /** {@inheritDoc} */
  public void processEmbeddedFiles(Location source, Location target) throws FileSystemException
  {
    // A null source or target, a source without an embedded file directory, or a directory that no
    // longer exists is a silent no-op.
    if (source == null || target == null)
    {
      return;
    }
    if (null == source.getEmbeddedFileDirectory())
    {
      return;
    }
    else
    {
      //
      // Process the loaded attachment (move if not already there, etc.)
      //
      File tmpDir = new File(source.getEmbeddedFileDirectory());
      // The source directory may already have been moved or never created. Nothing is copied in
      // that case.
      if (!tmpDir.exists())
      {
        return;   // Nothing to process!
      }

      //
      // Okay, we need to move this directory and it's contents to a
      // valid content area.
      //
      String strNewDir = target.getEmbeddedFileDirectory();
      // mkdirs does nothing when the target exists, and its result is not checked before the copy.
      File newDir = new File(strNewDir);
      // Create the target directory; mkdirs does nothing if it exists.
      newDir.mkdirs();

      //
      // Copy the contents of the directory to the new place.
      //
      try
      {
        // The source is deleted only after the copy returns normally. A copy failure throws first
        // and leaves the source directory in place.
        FileUtil.copyDirectoryFiles(tmpDir, newDir);
      }
      catch(Exception exc)
      {
        throw new FileSystemException("directory copy failure", exc);
      }

      //
      // Delete the old directory.
      //
      FileUtil.delete(tmpDir);
    }
  }

  /**
   * Returns the docs directory under the Blackboard directory, creating it
   * if it does not exist.
   */
  public File getDocsDirectory()
    throws FileSystemException
  {
    try
    {
      File root = _fBlackboardDir;

      // Is there a docs directory in the Blackboard root?
      File docsDir = new File(root, "docs");
      if (!docsDir.exists())
      {
        // mkdir, unlike mkdirs, creates only the last level, so the Blackboard root must already
        // exist. Its result is not checked.
        docsDir.mkdir();
      }

      return docsDir;
    }
    catch (Exception exc)
    {
      throw new FileSystemException(
        "could not locate docs directory", exc);
    }
  }

  /**
   * Returns a reference to "the course files area" on the local
   * file system. The directory location is returned
   * in OS specific notation.
   *
   * @param courseId [IN] The target course id.
   * @return The root of the course directory.
   * @exception FileSystemException Logical error caught.
   * @deprecated Use getCourseDirectory(Course)
   */
  @Deprecated
  public File getCourseDirectory(String courseId)
    throws FileSystemException
  {
    // Resolved through the manager registered for Course.DATA_TYPE. The cast assumes that manager
    // is a CourseFileManager.
    CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    return(mgr.getRootDirectory(courseId));
  }

  /**
   * Returns a reference to "the course files area" on the local
   * file system. The directory location is returned
   * in OS specific notation.
   *
   * @deprecated Use the CourseFileManager
   * @param course [IN] The target course.
   * @return The root of the course directory.
   * @exception FileSystemException Logical error caught.
   */
  @Deprecated
  public File getCourseDirectory(Course course)
    throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    return(mgr.getRootDirectory(course));
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to webapps
   * which can be used to refer to the course directory.  It will include the trailing delimiter.
   * It will be delimited by web uri delimiter character. The path is
   * relative to your web servers description of the bbNG data file root.
   * This method should only be used when the same VirtualInstallation is
   * being used for the entire session.
   *
   * @param courseId Course's primary key value
   * @return The Deprecated URI to the course directory. For example,
   *     "/vi/<BbUid>/courses/AHGF1235-123/"
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getCourseDirectory(Course course)
   * @deprecated Use getWebCourseDirectory(Course)
   */
  @Deprecated
  public String getWebCourseDirectory(String courseId)
    throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    return(mgr.getWebRootDirectory(courseId));
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to webapps
   * which can be used to refer to the course directory.  It will include the trailing delimiter.
   * It will be delimited by web uri delimiter character. The path is
   * relative to your web servers description of the bbNG data file root.
   * This method should only be used when the same VirtualInstallation is
   * being used for the entire session.
   *
   * @deprecated Use the CourseFileManager
   * @param course Target course.
   * @return The Deprecated URI to the course directory. For example,
   *     "/vi/<BbUid>/courses/AHGF1235-123/"
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getCourseDirectory(Course course)
   */
  @Deprecated
  public String getWebCourseDirectory(Course course)
    throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    return(mgr.getWebRootDirectory(course));
  }

  /**
   * Returns a reference to our unique "all course files area" on
   * the local file system. The directory location is
   * returned in OS specific notation.
   *
   * @return The root of the course directory.
   * @exception FileSystemException Logical error caught.
   * @deprecated Use CourseFileManager.getRootDirectory()
   */
  @Deprecated
  public File getRootCourseDirectory()
    throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)getFileManager(Course.DATA_TYPE);
    return(mgr.getRootDirectory());
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to webapps
   * which can be used to refer to content
   * directory.  It will include the trailing delimiter.
   * It will be delimited by Web uri delimiter character. The path is
   * relative to your web servers description of the bbNG data file root.
   * This method should only be used when the same VirtualInstallation is
   * being used for the entire session.
   *
   * @param courseId Courses String key value
   * @param contentId [IN] The target content
   * @return The Deprecated URI to the content directory. For example,
   *     "/vi/BlackBoard_1/courses/22WEF-1234-23/content/15"
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getContentDirectory(String courseId, Id contentId)
   * @deprecated Use getWebContentDirectory(Course, Id)
   */
  @Deprecated
  public String getWebContentDirectory(String courseId, Id contentId)
    throws FileSystemException
  {
    CourseContentFileManager mgr = (CourseContentFileManager)
      getFileManager(Content.DATA_TYPE);
    return(mgr.getWebRootDirectory(courseId, contentId));
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to webapps
   * which can be used to refer to the content
   * directory.  It will include the trailing delimiter.
   * It will be delimited by Web uri delimiter character. The path is
   * relative to your web servers description of the bbNG data file root.
   * This method should only be used when the same VirtualInstallation is
   * being used for the entire session.
   *
   * @param course [IN] The target course.
   * @param contentId [IN] The target content.
   * @return The Deprecated URI to the content directory. For example,
   *     "/vi/BlackBoard_1/courses/22WEF-1234-23/content/15"
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getContentDirectory(Course course, Id contentId)
   * @deprecated Use the CourseContentFileManager
   */
  @Deprecated
  public String getWebContentDirectory(Course course, Id contentId)
    throws FileSystemException
  {
    CourseContentFileManager mgr = (CourseContentFileManager)
      getFileManager(Content.DATA_TYPE);
    return(mgr.getWebRootDirectory(course, contentId));
  }

  /**
   * Deprecated method that returns the Deprecated ("non-Vanilla") URI path
   * relative to webapps which can be used to refer to the content
   * directory.  It will include the trailing delimiter.
   * It will be delimited by Web uri delimiter character. The path is
   * relative to your web servers description of the bbNG data file root.
   * This method should only be used when the same VirtualInstallation is
   * being used for the entire session.
   *
   * @param courseId [IN] The target course id.
   * @param contentId [IN] The target content.
   * @return The Deprecated URI to the content directory. For example,
   *     "/vi/BlackBoard_1/courses/22WEF-1234-23/content/15".
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getContentDirectory(Course course, Id contentId)
   * @deprecated Use getWebContentDirectory(Course, Id)
   */
  @Deprecated
  public String getWebContentDirectory(String courseId, String contentId)
    throws FileSystemException
  {
    CourseContentFileManager mgr = (CourseContentFileManager)
      getFileManager(Content.DATA_TYPE);
    try
    {
      // Id.generateId can fail on a malformed content id string. That failure and any other are
      // wrapped in a FileSystemException.
      return(mgr.getWebRootDirectory(courseId,
        Id.generateId(Content.DATA_TYPE, contentId)));
    }
    catch (Exception exc)
    {
      throw(new FileSystemException(exc));
    }
  }

  /**
   * Returns the directory associated with the specified content. The
   * content directory allows applications to store all the 'content
   * related' files in one logical location. The FileSystem manager
   * determines the actual location and naming based on the course the
   * content is associated with.
   *
   * @param courseId [IN] The course id for which this content file
   * is associated with.
   * @param contentId [IN] This steps key.
   * @return File representing the local path to this content files/directory.
   * @exception FileSystemException Logical or IO error caught.
   * @deprecated Use getContentDirectory(Course, Id)
   */
  @Deprecated
  public File getContentDirectory(String courseId, Id contentId)
    throws FileSystemException
  {
    CourseContentFileManager mgr = (CourseContentFileManager)
      getFileManager(Content.DATA_TYPE);
    return(mgr.getRootDirectory(courseId, contentId));
  }

  /**
   * Returns the directory associated with the specified content. The
   * content directory allows applications to store all the 'content
   * related' files in one logical location. The FileSystem manager
   * determines the actual location and naming based on the course the
   * content is associated with.
   *
   * @param course [IN] The course object for which this content file
   * is associated with.
   * @param contentId [IN] This steps key.
   * @return File representing the local path to this content files/directory.
   * @exception FileSystemException Logical or IO error caught.
   * @deprecated Use the CourseContentFileManager
   */
  @Deprecated
  public File getContentDirectory(Course course, Id contentId)
    throws FileSystemException
  {
    CourseContentFileManager mgr = (CourseContentFileManager)
      getFileManager(Content.DATA_TYPE);
    return(mgr.getRootDirectory(course, contentId));
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to webapps
   * which can be used to refer to the attempt
   * directory.  It will include the trailing delimiter.
   * It will be delimited by Web uri delimiter character. The path is
   * relative to your web servers description of the bbNG data file root.
   * This method should only be used when the same VirtualInstallation is
   * being used for the entire session.
   *
   * @param courseId [IN] The target course id.
   * @param attemptId [IN] The target attempt id.
   * @param fileType [IN] The file type associated with this attempt directory.
   * @return The Deprecated URI to the attempt directory. For example,
   *     "/vi/BlackBoard_1/courses/22WEF-1234-23/gradebook/Attempts/files/15".
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getAttemptDirectory(String courseId, Id attemptId,
   *     AttemptFile.FileType fileType)
   * @deprecated Use the GradebookFileManager
   */
  @Deprecated
  public String getWebAttemptDirectory(
    String courseId, Id attemptId, AttemptFile.FileType fileType)
    throws FileSystemException
  {
    GradebookFileManager mgr = (GradebookFileManager)
      getFileManager(GradableItem.DATA_TYPE);
    // The Id is passed on in its external string form, matching the String overload of the manager
    // method.
    return(mgr.getWebAttemptDirectory(
      courseId, attemptId.toExternalString(), fileType));
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to webapps
   * which can be used to refer to the attempt
   * directory.  It will include the trailing delimiter.
   * It will be delimited by Web uri delimiter character. The path is
   * relative to your web servers description of the bbNG data file root.
   * This method should only be used when the same VirtualInstallation is
   * being used for the entire session.
   *
   * @param courseId [IN] The target course id.
   * @param attemptId [IN] The target attempt id.
   * @param fileType [IN] The file type associated with this attempt directory.
   * @return The Deprecated URI to the attempt directory. For example,
   *     "/vi/BlackBoard_1/courses/22WEF-1234-23/gradebook/Attempts/files/15".
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getAttemptDirectory(String courseId, Id attemptId,
   *     AttemptFile.FileType fileType)
   * @deprecated Use the GradebookFileManager
   */
  @Deprecated
  public String getWebAttemptDirectory(
    String courseId, String attemptId, AttemptFile.FileType fileType)
    throws FileSystemException
  {
    GradebookFileManager mgr = (GradebookFileManager)
      getFileManager(GradableItem.DATA_TYPE);
    return(mgr.getWebAttemptDirectory(courseId, attemptId, fileType));
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to
   * /bbdata/vi/xxx which can be used to refer to the attempt
   * directory.  It will include the trailing delimiter.
   * It will be delimited by Web uri delimiter character. The path is
   * relative to your web servers description of the bbNG data file root.
   * This method should only be used when the same VirtualInstallation is
   * being used for the entire session.
   *
   * @param course Target course.
   * @param attemptId [IN] The target attempt id.
   * @param fileType [IN] The file type associated with this attempt directory.
   * @return The Deprecated URI to the attempt directory. For example,
   *     "/vi/BlackBoard_1/courses/22WEF-1234-23/gradebook/Attempts/files/15".
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getAttemptDirectory(Course course, Id attemptId,
   *     AttemptFile.FileType fileType)
   * @deprecated Use the GradebookFileManager
   */
  @Deprecated
  public String getWebAttemptDirectory(
    Course course, Id attemptId, AttemptFile.FileType fileType)
    throws FileSystemException
  {
    GradebookFileManager mgr = (GradebookFileManager)
      getFileManager(GradableItem.DATA_TYPE);
    return(mgr.getWebAttemptDirectory(course.getId(), attemptId, fileType));
  }

  /**
   * Returns the directory associated with the specified attempt. The
   * attempt directory allows applications to store all the 'attempt
   * related' files in one logical location. The FileSystem manager
   * determines the actual location and naming based on the course and
   * attempt.
   *
   * @param courseId [IN] The course id for the course with which the attempt
   * is associated.
   * @param attemptId [IN] The id for the attempt for which the directory is
   * being requested.
   * @param fileType [IN] The file type associated with this attempt directory.
   * @return File representing the local path to this attempt files/directory.
   * @exception FileSystemException Logical or IO error caught.
   * @deprecated Use the GradebookFileManager
   */
  @Deprecated
  public File getAttemptDirectory(
    String courseId, Id attemptId, AttemptFile.FileType fileType)
    throws FileSystemException
  {
    GradebookFileManager mgr = (GradebookFileManager)
      getFileManager(GradableItem.DATA_TYPE);
    return(mgr.getAttemptDirectory(courseId, attemptId, fileType));
  }

  /**
   * Returns the directory associated with the specified attempt. The
   * attempt directory allows applications to store all the 'attempt
   * related' files in one logical location. The FileSystem manager
   * determines the actual location and naming based on the course and
   * attempt.
   *
   * @param course [IN] The course object with which the attempt is
   * associated.
   * @param attemptId [IN] The id for the attempt for which the directory is
   * being requested.
   * @param fileType [IN] The file type associated with this attempt directory.
   * @return File representing the local path to this attempt files/directory.
   * @exception FileSystemException Logical or IO error caught.
   * @deprecated Use the GradebookFileManager
   */
  @Deprecated
  public File getAttemptDirectory(
    Course course, Id attemptId, AttemptFile.FileType fileType)
    throws FileSystemException
  {
    GradebookFileManager mgr = (GradebookFileManager)
      getFileManager(GradableItem.DATA_TYPE);
    return(mgr.getAttemptDirectory(course, attemptId, fileType));
  }

  /**
   * Returns the portal branding directory associated with a specific
   * portal branding id number.
   *
   * @param portalBrandingId The target branding id.
   * @return The directory associated with the specified portal branding.
   * @deprecated Use getRootDirectory(Id) of the file system manager returned
   *     via getFileManager(Branding.DATA_TYPE)
   */
  @Deprecated
  public File getBrandingDirectory(Id portalBrandingId)
    throws FileSystemException
  {
    // No cast is needed since getRootDirectory(Id) is on the FileManager type itself.
    return(getFileManager(Branding.DATA_TYPE).getRootDirectory(portalBrandingId));
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to webapps
   * which can be used to refer to the branding element
   * directory.
   * It will be delimated by Web uri delimiter character. The path is
   * relative to your web servers description of the bbNG data file root.
   * This method should only be used when the same VirtualInstallation is
   * being used for the entire session.
   *
   * @param portalBrandingId [IN] Target branding element id.
   * @return The Deprecated URI to the branding element directory. For example,
   *     "/vi/BlackBoard_1/branding/334"
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getBrandingDirectory(Id portalBrandingId)
   * @deprecated Use getWebRootDirectory(Id) of the file system manager returned
   *     via getFileManager(Branding.DATA_TYPE)
   */
  @Deprecated
  public String getWebBrandingDirectory(Id portalBrandingId)
    throws FileSystemException
  {
    return(getFileManager(Branding.DATA_TYPE).getWebRootDirectory(portalBrandingId));
  }

  /**
   * Returns the Course Catalog Module Directory.
   *
   * @param moduleId The target module id.
   * @return The Course Catalog Module directory.
   * @throws FileSystemException An error occurred and the folder could not be retrieved.
   * @deprecated Use getRootDirectory(Id) of the file system manager returned
   *     via getFileManager(Module.DATA_TYPE)
   */
  @Deprecated
  public File getModuleDirectory(Id moduleId)
    throws FileSystemException
  {
    return(getFileManager(Module.DATA_TYPE).getRootDirectory(moduleId));
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to webapps
   * which can be used to refer to the module directory.
   *
   * @param moduleId Module's unique database key.
   * @return The Deprecated URI to the module directory. For example,
   *     "/vi/<BbUid>/modules/AHGF1235-123/".
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getModuleDirectory(Id moduleId)
   * @deprecated Use getWebRootDirectory(Id)of the file system manager returned
   *     via getFileManager(Module.DATA_TYPE)
   */
  @Deprecated
  public String getWebModuleDirectory(Id moduleId)
    throws FileSystemException
  {
    return(getFileManager(Module.DATA_TYPE).getWebRootDirectory(moduleId));
  }

  /**
   * Returns a deployment product directory.
   *
   * @param productId The target product id.
   * @return The directory associated with the specified product id.
   * @exception FileSystemException Logical error caught.
   * @deprecated Use the file manager for the transaction data type
   */
  @Deprecated
  public File getProductDirectory(Integer productId)
    throws FileSystemException
  {
    try
    {
      //
      // Product directories are resolved through the file manager registered
      // for the transaction data type.
      //
      Class<?> clazz = Class.forName("blackboard.data.transaction.Transaction");
      DataType dType = new DataType(clazz);
      // The product id becomes the key of an Id of the transaction data type. That Id is the one
      // the registered transaction file manager expects.
      Id id = new PkId(DatabaseContainer.getDefaultInstance(), dType, productId, 1);
      return(getFileManager(dType).getRootDirectory(id));
    }
    catch (Exception exc)
    {
      throw new FileSystemException(exc);
    }
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to webapps
   * which can be used to refer to the product directory.
   *
   * @param productId Product's unique database key.
   * @return The Deprecated URI to the product directory. For example,
   *     "/vi/xxxx/products/yyyyyy/.
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getProductDirectory(Integer productId)
   * @deprecated Use the file manager for the transaction data type
   */
  @Deprecated
  public String getWebProductDirectory(Integer productId)
    throws FileSystemException
  {
    try
    {
      //
      // Product directories are resolved through the file manager registered
      // for the transaction data type.
      //
      Class<?> clazz = Class.forName("blackboard.data.transaction.Transaction");
      DataType dType = new DataType(clazz);
      Id id = new PkId(DatabaseContainer.getDefaultInstance(), dType, productId, 1);
      return(getFileManager(dType).getWebRootDirectory(id));
    }
    catch (Exception exc)
    {
      throw new FileSystemException(exc);
    }
  }

  /**
   * Returns the portal sponsorship directory associated with a specific
   * portal sponsorship id number.
   *
   * @param sponsorsId The target sponsors id.
   * @return The directory associated with the specified portal sponsors.
   * @deprecated Use getFileManager(Sponsorship.DATA_TYPE).getRootDirectory(Id)
   */
  @Deprecated
  public File getSponsorsDirectory(Id sponsorsId)
    throws FileSystemException
  {
    return(getFileManager(Sponsorship.DATA_TYPE).getRootDirectory(sponsorsId));
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to webapps
   * which can be used to refer to the sponsors
   * directory.
   * It will be delimated by Web uri delimiter character. The path is
   * relative to your web servers description of the bbNG data file root.
   * This method should only be used when the same VirtualInstallation is
   * being used for the entire session.
   *
   * @param sponsorsId [IN] Target sponsors id.
   * @return The Deprecated URI to the sponsors directory. For example,
   *     "/vi/BlackBoard_1/sponsors/334"
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getSponsorsDirectory(Id sponsorsId)
   * @deprecated Use getFileManager(Sponsorship.DATA_TYPE).getWebRootDirectory(Id)
   */
  @Deprecated
  public String getWebSponsorsDirectory(Id sponsorsId)
    throws FileSystemException
  {
    return(getFileManager(Sponsorship.DATA_TYPE).getWebRootDirectory(sponsorsId));
  }

  /**
   * Returns the root of the session directories.
   *
   * @return The root of the session directory.
   * @exception FileSystemException Logical error caught.
   * @deprecated use getRootDirectory() on the file manager
   */
  @Deprecated
  public File getSessionDirectoryRoot()
    throws FileSystemException
  {
    SessionFileManager mgr = (SessionFileManager)
      getFileManager(BbSessionImpl.DATA_TYPE);
    return(mgr.getRootDirectory());
  }

  /**
   * @see FileSystemService#getSessionDirectory()
   */
  public File getSessionDirectory()
    throws FileSystemException
  {
    return getSessionDirectoryRoot();
  }

  /**
   * Every temporary directory handed out by getTempDirectory is already a new one of its own.
   *
   * @see FileSystemService#getUniqueLocalTempDirectory()
   */
  public File getUniqueLocalTempDirectory()
    throws FileSystemException
  {
    return getTempDirectory();
  }

  /**
   * Returns the Deprecated ("non-Vanilla") URI path relative to webapps
   * which can be used to refer to the session
   * directory root.
   * It will be delimited by Web uri delimiter character. The path is
   * relative to your web servers description of the bbNG data file root.
   * This method should only be used when the same VirtualInstallation is
   * being used for the entire session.
   *
   * @return The Deprecated URI path to the session directory root.
   * @exception FileSystemException Operation failed.
   * @see FileSystemService#getSessionDirectoryRoot()
   * @deprecated Use getWebRootDirectory() on the file manager
   */
  @Deprecated
  public String getWebSessionDirectoryRoot()
    throws FileSystemException
  {
    SessionFileManager mgr = (SessionFileManager)
      getFileManager(BbSessionImpl.DATA_TYPE);
    return(mgr.getWebRootDirectory());
  }

  /**
   * Returns the course files recycled folder. The directory will be
   * deliminted by this files native delimiter. The folder is unique
   * to the course referenced in the specified object.
   *
   * @param course The target course.
   * @return The course's recycle directory.
   * @exception FileSystemException Could not create target directory.
   * @deprecated Use function of like name folder the CourseFileManager.
   */
  @Deprecated
  public File getRecycleDirectory(Course course)
    throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)
      getFileManager(Course.DATA_TYPE);
    // Delegates with the course's primary key.
    return(mgr.getRecycleDirectory(course.getId()));
  }

  /**
   * Get the file system directory corresponding to the course
   * messaging files.
   *
   * @param courseId [IN] The target course id.
   * @return The course's messaging directory.
   * @exception FileSystemException Could not create target directory.
   * @deprecated Use CourseFileManager.getMessagingDirectory(String)
   */
  @Deprecated
  public File getMessagingDirectory(String courseId)
    throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)
      getFileManager(Course.DATA_TYPE);
    return(mgr.getMessagingDirectory(courseId));
  }

  /**
   * Get the file system directory corresponding to the course
   * messaging files.
   *
   * @param course [IN] The target course.
   * @return The course's messaging directory.
   * @exception FileSystemException Could not create target directory.
   * @deprecated Use CourseFileManager.getMessagingDirectory(String)
   */
  @Deprecated
  public File getMessagingDirectory(Course course)
    throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)
      getFileManager(Course.DATA_TYPE);
    // This overload passes the course's string course id. The Id overload passes the primary key.
    return(mgr.getMessagingDirectory(course.getCourseId()));
  }

  /**
   * Get the file system directory corresponding to the course
   * messaging files.
   *
   * @param courseId [IN] The target course id.
   * @return The course's messaging directory.
   * @exception FileSystemException Could not create target directory.
   * @deprecated Use CourseFileManager.getMessagingDirectory(Id)
   */
  @Deprecated
  public File getMessagingDirectory(Id courseId)
    throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)
      getFileManager(Course.DATA_TYPE);
    return(mgr.getMessagingDirectory(courseId));
  }

  /**
   * Get the web path corresponding to the course messaging files.
   *
   * @param courseId [IN] The target course id.
   * @return The course's web messaging directory.
   * @exception FileSystemException The course could not be loaded.
   * @deprecated Use CourseFileManager.getWebMessagingDirectory(Id)
   */
  @Deprecated
  public String getWebMessagingDirectory(String courseId)
    throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)
      getFileManager(Course.DATA_TYPE);
    try
    {
      // A failed course lookup is rethrown as a FileSystemException.
      Course crs = CourseDbLoader
        .Default.getInstance().loadByCourseId(courseId);
      return mgr.getWebMessagingDirectory(crs.getId());
    }
    catch (PersistenceException exc)
    {
      throw new FileSystemException(exc);
    }
  }

  /**
   * Get the web path corresponding to the course messaging files.
   *
   * @param course [IN] The target course.
   * @return The course's web messaging directory.
   * @exception FileSystemException Operation failed.
   * @deprecated Use CourseFileManager.getWebMessagingDirectory(Id)
   */
  @Deprecated
  public String getWebMessagingDirectory(Course course)
    throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)
      getFileManager(Course.DATA_TYPE);
    return(mgr.getWebMessagingDirectory(course.getId()));
  }

  /**
   * Get the web path corresponding to the course messaging files.
   *
   * @param courseId [IN] The target course id.
   * @return The course's web messaging directory.
   * @exception FileSystemException Operation failed.
   * @deprecated Use CourseFileManager.getWebMessagingDirectory(Id)
   */
  @Deprecated
  public String getWebMessagingDirectory(Id courseId)
    throws FileSystemException
  {
    CourseFileManager mgr = (CourseFileManager)
      getFileManager(Course.DATA_TYPE);
    return(mgr.getWebMessagingDirectory(courseId));
  }

  /**
   * @exception IOException Logical error caught.
   * @deprecated Use getCollabDocDirectory() of the CollaborationFileManager
   */
  @Deprecated
  public File getCollabDocDirectory()
    throws IOException
  {
    CollaborationFileManager mgr = (CollaborationFileManager)
      getFileManager(CollabSession.DATA_TYPE);
    return(mgr.getCollabDocDirectory());
  }

  /**
   * Gets web directory pointer for the specified message. Useful
   * for constructing a file path from a controller or
   * display layer.
   *
   * @param courseId the target course id.
   * @param msgId [IN] Message id used to complete the target path
   * @return A web-compatible and course specific directory.
   * @deprecated Use getWebRootDirectory(Id, Id) of DiscussionBoardFileManager
   */
  @Deprecated
  public String getWebDbDirectory(String courseId, Id msgId)
    throws FileSystemException
  {
    DiscussionBoardFileManager mgr = (DiscussionBoardFileManager)
      getFileManager(Message.DATA_TYPE);
    try
    {
      // Id.UNSET_ID stands in when no course id string is given. The manager always receives a
      // non-null course Id.
      Id courseIdObj = Id.UNSET_ID; // Sentinel since this is not optional.
      if (StringUtil.notEmpty(courseId))
      {
        Course crs = CourseDbLoader
          .Default.getInstance().loadByCourseId(courseId);
        courseIdObj = crs.getId();
      }
      return mgr.getWebRootDirectory(courseIdObj, msgId);
    }
    catch (PersistenceException exc)
    {
      throw new FileSystemException(exc);
    }
  }

  /**
   * Gets web directory pointer for the specified message. Useful
   * for constructing a file path from a controller or
   * display layer.
   *
   * @param course [IN] Target course.
   * @param msgId [IN] Message id used to complete the target path
   * @return A web-compatible and course specific directory.
   * @deprecated Use getWebRootDirectory(Id, Id) of DiscussionBoardFileManager
   */
  @Deprecated
  public String getWebDbDirectory(Course course, Id msgId)
    throws FileSystemException
  {
    Id courseIdObj = null;
    // A null course maps to Id.UNSET_ID, the same sentinel the string overloads use for an empty
    // course id.
    if(course != null)
    {
      courseIdObj =  course.getId();
    }
    else
    {
      courseIdObj =  Id.UNSET_ID;
    }
    DiscussionBoardFileManager mgr = (DiscussionBoardFileManager)
      getFileManager(Message.DATA_TYPE);
    return(mgr.getWebRootDirectory(courseIdObj, msgId));
  }

  /**
   * Gets web directory pointer for the specified message. Useful
   * for constructing a file path from a controller or
   * display layer.
   *
   * @param courseId the target course String key.
   * @param msgId [IN] The target message id.
   * @return A web-compatible and course specific directory.
   * @deprecated Use getWebRootDirectory(Id, Id) of DiscussionBoardFileManager
   */
  @Deprecated
  public String getWebDbDirectory(String courseId, String msgId)
    throws FileSystemException
  {
    DiscussionBoardFileManager mgr = (DiscussionBoardFileManager)
      getFileManager(Message.DATA_TYPE);
    try
    {
      Id courseIdObj = Id.UNSET_ID; // Sentinel since this is not optional.
      if (StringUtil.notEmpty(courseId))
      {
        Course crs = CourseDbLoader
          .Default.getInstance().loadByCourseId(courseId);
        courseIdObj = crs.getId();
      }
      return(
        mgr.getWebRootDirectory(
        courseIdObj, Id.generateId(blackboard.data.message.Message.DATA_TYPE, msgId)));
    }
    catch (PersistenceException exc)
    {
      throw new FileSystemException(exc);
    }
  }

  /**
   * Gets directory pointer for the specified message. Useful
   * for constructing a file path from a controller.
   *
   * @param courseId The discussion board's course id.
   * @param msgId [IN] A message id useed to fill out paths.
   * @return The specified directory.
   * @deprecated Use getRootDirectory(Id, Id) of DiscussionBoardFileManager
   */
  @Deprecated
  public File getDbDirectory(String courseId, Id msgId)
    throws FileSystemException
  {
    DiscussionBoardFileManager mgr = (DiscussionBoardFileManager)
      getFileManager(Message.DATA_TYPE);
    try
    {
      //
      // If no course identifier was supplied, then use the sentinel value.
      //
      Id courseIdObj = Id.UNSET_ID;
      if (StringUtil.notEmpty(courseId))
      {
        //
        // If a course identifer was supplied, then get the course's Id
        //
        Course crs = CourseDbLoader
          .Default.getInstance().loadByCourseId(courseId);
        courseIdObj = crs.getId();
      }

      //
      // Get the directory from the discussion board file manager
      //
      return(mgr.getRootDirectory(courseIdObj, msgId));
    }
    catch (PersistenceException exc)
    {
      throw new FileSystemException(exc);
    }
  }

  /**
   * Gets directory pointer for the specified message. Useful
   * for constructing a file path from a controller.
   *
   * @param course [IN] The course that the discussion board belongs to.
   * @param msgId [IN] This message.
   * @return The specified directory.
   * @deprecated Use getRootDirectory(Id, Id) of DiscussionBoardFileManager
   */
  @Deprecated
  public File getDbDirectory(Course course, Id msgId)
    throws FileSystemException
  {
    Id courseIdObj = null;
    if(course != null)
    {
      courseIdObj =  course.getId();
    }
    else
    {
      courseIdObj =  Id.UNSET_ID;
    }
    DiscussionBoardFileManager mgr = (DiscussionBoardFileManager)
      getFileManager(Message.DATA_TYPE);
    return(mgr.getRootDirectory(courseIdObj, msgId));
  }
}
