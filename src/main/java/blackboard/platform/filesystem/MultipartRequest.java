package blackboard.platform.filesystem;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Class: MultipartRequest<BR>
 * <BR>
 * Holds the parameters and uploaded files of a multipart request.
 * 
 */
public class MultipartRequest
{
  /** Servlet reqeust token for the current instance of a request */
  public static final String MULTIPART_TKN = "bb.ciee.multipart.request";

  /**
   * Parameter names map to all their values in arrival order, so repeated fields keep every value.
   */
  protected Map<String, Vector<String>> _hashParams = null;
  /**
   * Keyed by field name; one field may carry several uploaded files.
   */
  protected Map<String, Vector<File>> _hashFiles = null;
  /**
   * Files grouped by a hidden parameter name, filled by addFileParameter.
   */
  protected Map<String, Vector<File>> _paramToFiles = null;
  /**
   * The servlet request the form came in, when known.
   */
  protected HttpServletRequest _httpRequest = null;

  /**
   * Constructor
   */
  public MultipartRequest()
  {
    _hashParams = new Hashtable<String, Vector<String>>();
    _hashFiles = new Hashtable<String, Vector<File>>();
    _paramToFiles = new Hashtable<String, Vector<File>>();
  }

  /**
   * Constructor for the form of the given servlet request.
   */
  public MultipartRequest(HttpServletRequest httpRequest)
  {
    this();
    _httpRequest = httpRequest;
  }

  /**
   * @return the servlet request the form came in, or null when not known
   */
  public HttpServletRequest getHttpRequest()
  {
    return _httpRequest;
  }

  /**
   * Retrieve a list of all parameters.
   * 
   * @return The parameters.
   */
  public String[] getParameters()
  {
    // Hashtable key order is not defined, so the returned names follow no set order.
    Set<String> keys = _hashParams.keySet();
    Vector<String> names = new Vector<String>();
    for (String key : keys)
    {
      names.add(key);  
    }
    String[] list = new String[names.size()];
    names.copyInto(list);
    return list;
  } 

  /**
   * Retrieve a list of all files.
   * 
   * @return
   */
  public String[] getFileParameters()
  {
    Set<String> keys = _hashFiles.keySet();
    Vector<String> names = new Vector<String>();
    for (String key : keys)
    {
      names.add(key);  
    }
    String[] list = new String[names.size()];
    names.copyInto(list);
    return list;
  } 

  /**
   * Get the value of the specified parameter.  This only returns
   * the first occurring parameter if multiple values exist.
   * 
   * @param name The parameter name.
   * @return The parameter value.
   */
  public String getParameter(String name)
  {
    Vector<String> params = _hashParams.get(name);
    // An absent parameter gives "" rather than null, so callers cannot tell absent from empty with
    // this call.
    if (params == null) return "";

    if (params.size() > 0)
    {
      String val = params.elementAt(0);
      // Only the first value is trimmed; getParameterValues returns untrimmed values.
      if (val != null)
        return (val.trim());
      return val;
    }
    return "";
  } 

  /**
   * Get the first specified file.
   *
   * @param name The file name.
   * @return File The file.
   */
  public File getFile(String name)
  {
    Vector<File> files = _hashFiles.get(name);
    if ((files != null) && (files.size() > 0))
    {
      return files.elementAt(0);  
    }
    return null;
  } 

    /**
   * Get the first specified file.
   *
   * @param name The parameter name.
   * @return File The file.
   */
  public File getFileFromParameterName(String name)
  {
    // Two-step lookup: the parameter value is used as the key into the uploaded files.
    String fileName = getParameter(name);
    Vector<File> files = _hashFiles.get(fileName);
    if ((files != null) && (files.size() > 0))
    {
      return files.elementAt(0);
    }
    return null;
  } 

  /**
   * Get the string values of the specified parameter.
   * 
   * @param name The parameter name.
   * @return The parameter value.
   */
  public String[] getParameterValues(String name)
  {
    // Unlike getParameter, an absent name gives null here.
    Vector<String> params = _hashParams.get(name);
    String[] values = null;
    if (params != null)
    {
      values = new String[params.size()];
      params.copyInto(values);
    }
    return values;
  } 

  /**
   * Determine if the specified parameter exists.
   * 
   * @param name The parameter name.
   * @return True if exists, false if not.
   */
  public boolean hasParameter(String name)
  {
    return _hashParams.containsKey(name);
  } 

  /**
   * Get the file array for the specified parameter.
   * 
   * @param name The parameter name.
   * @return The file array.
   */
  public File[] getFiles(String name)
  {
    Vector<File> files = _hashFiles.get(name);
    // A missing or empty list both give null, never an empty array.
    if ((files == null) || (files.size() == 0))
      return null;

    File[] fileArray = new File[files.size()];
    files.copyInto(fileArray);
    return fileArray;
  } 

  /**
   * Protected method to add a temp file to the
   * hash.
   * 
   * @param name The parameter name.
   * @param file The associated file object
   */
  protected void addFile(String name, File file)
  {
    // Creates the list on the first file for a name, then appends.
    Vector<File> files = _hashFiles.get(name);
    if (files == null)
    {
      files = new Vector<File>();
      _hashFiles.put(name, files);
    }
    files.addElement(file);
  } 

  /**
   * Protected method to add a temp file to the
   * hash.
   * 
   * @param name The parameter name.
   * @param file The associated file object
   */
  protected void addFileParameter(String name, File file)
  {
    Vector<File> files = _paramToFiles.get(name);
    if (files == null)
    {
      files = new Vector<File>();
      _paramToFiles.put(name, files);
    }
    files.addElement(file);
  } 

  /**
   * Get the File objects for all files uploaded for the current hidden
   * parameter.
   * 
   * @param name
   * @return The array of files or null.
   */
  public File[] getAllFileParameters(String name)
  {
    Vector<File> files = _paramToFiles.get(name);
    if ((files == null) || (files.size() == 0))
      return null;

    File[] fileArray = new File[files.size()];
    files.copyInto(fileArray);
    return fileArray;
  } 

  /**
   * Method used to populate the hash.
   * 
   * @param name The parameter name.
   * @param value The parameter value
   */
  public void addParameter(String name, String value)
  {
    // Values are appended, never replaced, so adding the same name twice keeps both.
    Vector<String> params = _hashParams.get(name);
    if (params == null)
    {
      params = new Vector<String>();
      _hashParams.put(name, params);
    }

    params.addElement(value);
  }

  /**
   * Bind this request to the specified servlet request so it can be accessed
   * at any point the servlet request is valid.
   *
   * @param req
   * @param mr
   */
  public static void setRequestInstance(HttpServletRequest req, MultipartRequest mr)
  {
    // A null request cannot be stored, since Hashtable-backed request attributes and later lookups
    // expect an instance.
    if (null == mr)
      throw new IllegalArgumentException();
    req.setAttribute(MULTIPART_TKN,mr);
  }

  /**
   * Returns the MultipartRequest bound to the servlet request should it exist, otherwise null.
   * @param req
   * @return the bound MultipartRequest should it exist, otherwise null
   */
  public static MultipartRequest getRequestInstance(HttpServletRequest req) {
    // Returns null when no instance was bound to this servlet request.
    MultipartRequest mr = (MultipartRequest) req.getAttribute(MULTIPART_TKN);
    return mr;
  }

}
