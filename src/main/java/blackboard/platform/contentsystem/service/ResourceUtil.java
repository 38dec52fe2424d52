package blackboard.platform.contentsystem.service;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.impl.IdWrapper;
import blackboard.persist.metadata.service.EntityTypeNotFoundException;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds, detects and rewrites the resource link tokens that are embedded in html under
 * "bbcswebdav/".
 */
public class ResourceUtil
{

  public static final String XY_PREFIX = "_xy-";

  public static final String XID_PREFIX = "xid-";

  public static final String PID_PREFIX = "pid-";

  public static final String PARENT_DATATYPE_PREFIX = "-dt-";

  public static final String RID_PREFIX = "-rid-";

  /**
   * Matches "xid-" plus two digit runs joined by "_", either at the start of the text or right
   * after a "/", e.g. "files/xid-12_1".
   */
  private static final Pattern XID_LINK_PATTERN = Pattern.compile("(?:^|/)xid-\\d+_\\d+");

  /**
   * Same rule for the "_xy-" form, whose two digit runs are joined by "-", e.g. "_xy-12-3".
   */
  private static final Pattern XY_ID_LINK_PATTERN = Pattern.compile("(?:^|/)_xy-\\d+-\\d+");

  /**
   * Matches a parent token that has already been inserted; group 6 is the rid, e.g. "12_1". A
   * trailing "/" is required, so a token at the very end of the text never matches.
   */
  private static final Pattern PID_PATTERN = Pattern.compile("bbcswebdav/(pid-)(\\d+)(-dt-)(\\w+)(-rid-)(\\d+_\\d+)-?(\\d*)?/");

  /**
   * Only matches "xid-" directly after "bbcswebdav/". Group 2 keeps the optional "-n" suffix, so
   * "xid-12_1-3" gives "12_1-3".
   */
  private static final Pattern XID_PATTERN = Pattern.compile("bbcswebdav/(xid-)((\\d+)_(\\d+)-?(\\d*)?)");

  public static boolean isConstructedURL(String uri)
  {
    if (StringUtil.isEmpty(uri))
    {
      return false;
    }
    // Text that starts with a digit also counts as constructed, even when neither pattern matches.
    return isASConstructedURL(uri) || isCoreConstructedURL(uri) || Character.isDigit(uri.charAt(0));
  }

  public static boolean isASConstructedURL(String uri)
  {
    if (StringUtil.isEmpty(uri))
    {
      return false;
    }
    try
    {

      Matcher m = XID_LINK_PATTERN.matcher(uri);

      return m.find();
    }
    catch (Throwable t)
    {
      // Any other failure falls through to false, so callers never see an exception from this
      // check.
      ExceptionUtil.checkForThreadDeath(t); // rethrow if thread death
    }
    return false;
  }

  public static boolean isCoreConstructedURL(String uri)
  {
    if (StringUtil.isEmpty(uri))
    {
      return false;
    }
    try
    {

      Matcher m = XY_ID_LINK_PATTERN.matcher(uri);

      return m.find();
    }
    catch (Throwable t)
    {
      ExceptionUtil.checkForThreadDeath(t); // rethrow if thread death
    }
    return false;
  }


  /**
   * Get the DataType instance associated with the data.type.key string
   * that is passed in.
   *
   * @param dtKey  the data type key
   * @return  DataType object representing the datatype
   * @throws EntityTypeNotFoundException  thrown when the dt key is invalid
   */
  public static DataType getDataType(String dtKey)
      throws EntityTypeNotFoundException
  {

    return EntityTypeRegistryFactory.getInstance().getDataType(dtKey);
  }

  /**
   * Get the dt key associated with the DataType that is passed in.
   *
   * @param dataType  datatype object
   * @return  the data type key
   * @throws EntityTypeNotFoundException  thrown when the datatype is invalid
   */
  public static String getDatakey(DataType dataType)
      throws EntityTypeNotFoundException
  {
    return EntityTypeRegistryFactory.getInstance().getKey(dataType);
  }


  /**
   * Builds the resource link token for the given parent id and xid.
   *
   * @param id  the parent object Id
   * @param xid  the xid of the embedded content
   * @return  the resource link token string to be embedded in the html
   */
  public static String getResourceLinkToken(Id id, String xid)
  {

    StringBuffer sb = new StringBuffer();

    // An invalid id or a non-PkId id yields an empty string rather than a partial token. The xid
    // is appended exactly as given.
    if (Id.isValid(id))
    {
      if (id instanceof PkId)
      {
        sb.append(PID_PREFIX);
        sb.append(IdWrapper.getPk1AsRequestString(id));
        sb.append(PARENT_DATATYPE_PREFIX);
        sb.append(ResourceUtil.getDatakey(id.getDataType()));
        sb.append(RID_PREFIX);
        sb.append(xid);
      }
    }

    return sb.toString();
  }


  /**
   * Inserts the parent id token into the xid links of the embedded html.
   *
   * @param embed  the embedded html that needs a parent id inserted into it
   * @param parentId  the parent id that is being inserted
   * @return  the modified embedded html
   */
  public static String insertParentIdToken(String embed, Id parentId)
  {
    if (StringUtil.notEmpty(embed) && Id.isValid(parentId) && parentId instanceof PkId && embed.contains("bbcswebdav"))
    {
      Matcher m = XID_PATTERN.matcher(embed);
      // Links that already carry a parent token have "pid-" after "bbcswebdav/", so they are not
      // matched, and a repeat call leaves them alone.
      if (m.find())
      {
        StringBuffer repl = new StringBuffer("bbcswebdav");
        repl.append("/").append(ResourceUtil.PID_PREFIX).append(IdWrapper.getPk1AsRequestString(parentId));
        repl.append(ResourceUtil.PARENT_DATATYPE_PREFIX).append(ResourceUtil.getDatakey(parentId.getDataType()));
        repl.append(ResourceUtil.RID_PREFIX).append("$2").append("/");
        repl.append(ResourceUtil.XID_PREFIX).append("$2");


        // Every match is rewritten, not just the first. If the pk request string is 5 and the key
        // is "content", "bbcswebdav/xid-12_1" becomes
        // "bbcswebdav/pid-5-dt-content-rid-12_1/xid-12_1".
        embed = m.replaceAll(repl.toString());
      }
    }

    return embed;
  }


  /**
   * Remove the Parent ID token from the embedded html content if it is
   * there.
   *
   * @param embed  the embedded content html
   * @return  the embedded content html with the parent id removed.
   */
  public static String removeParentIdToken(String embed)
  {
    // embed must not be null, because Pattern.matcher throws on null input.
    Matcher m = PID_PATTERN.matcher(embed);

    if (m.find())
    {
      // This undoes insertParentIdToken: "bbcswebdav/pid-5-dt-content-rid-12_1/xid-12_1" goes back
      // to "bbcswebdav/xid-12_1".
      embed = m.replaceAll("bbcswebdav/");
    }

    return embed;
  }


  /**
   * Check if pid is a valid PID token.
   *
   * @param linkUrl  the link to check
   * @return  Boolean to indicate if it is valid
   */
  public static boolean isValidPid(String linkUrl) 
  {

    // we're looking to see if there is a parent id in the webdav link
    Matcher m = PID_PATTERN.matcher(linkUrl);
    
    // A token anywhere in the link is enough; the link does not have to start with it.
    if (m.find())
    {
      return true;
    }
    
    return false;
  }    
  
  /**
   * Joins a base location and a relative path (which may use the local file separator) into one
   * content system location: forward slashes only, no doubled slash, no trailing slash.
   *
   * @param base  the location the path is relative to, such as "/internal/locale"
   * @param path  the relative path, such as "\\en_US\\x.properties" or "en_US"
   * @return the joined location, such as "/internal/locale/en_US/x.properties"
   */
  public static String normalizeResourceLocation(String base, String path)
  {
    String location = (base == null ? "" : base) + "/" + (path == null ? "" : path);
    location = location.replace('\\', '/').replaceAll("/{2,}", "/");
    if (location.length() > 1 && location.endsWith("/"))
    {
      location = location.substring(0, location.length() - 1);
    }
    return location;
  }

}
