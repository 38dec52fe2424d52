package blackboard.apps.bb5.session;

import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CourseContext;
import blackboard.util.TextFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * This class provides a way to dynamically resolve any/all contextual information
 * in a provided URL path. For example, consider the (manually encoded) URL
 *
 * http://site.example/getData.jsp?courseId=${crsmain_pk1}
 *
 *
 * Available tokens that can be discovered by an incoming URL:
 *
 * ${crsmain_pk1} - pk1 of the database ID for current course context if set
 * ${crsmain_sos_id_pk2} - pk2 of the database ID for current course context if set
 * ${user_id} - user name of the current BB user
 *
 */
@Deprecated
public class NavItemUrlHandler
{
  private BbSession _session;
  private String     _referrer;
  private HttpServletRequest _request;

  public                   NavItemUrlHandler        (HttpServletRequest request, BbSession session)
  {
    _request = request;
    _session = session;
  }

  /**
   * Replaces ${crsmain_pk1}, ${crsmain_sos_id_pk2} and ${user_id}; unknown or unresolved tokens
   * are left in place.
   */
  public String           encodeUrl                 (String url)
  {
    // replace original string
    String val = url;

    // by default we return the same thing that was passed in, then if anything is retrieved for the individual
    // attribute, we replace it
    // if for any reason, a value cannot be found, then the original token should be returned
    // (this gives 'wysiwyg' pseudo-debugging capabilities)

    // by default, we will assume that referral URL is the URL passed in
    if (_referrer == null)
    {
      _referrer = url;
    }

    // don't acutally parse the URL, just look for ${...} tokens-
    // everything else is just a part of the URL and should be allowed to pass untouched
    ArrayList<ContextEntity> entityList = ContextEntity.parseContextEntity(url);
    for (Iterator<ContextEntity> it = entityList.iterator(); it.hasNext();)
    {
      ContextEntity ce = it.next();

      if (ce.isValid() == false)
      {
        continue;
      }

      String escape = queryObjectAttribute(ce);
      // Unknown tokens give a null escape and resolved-to-null tokens a null value; in both cases
      // the text is left as it is.
      if ((val == null) || (ce.getValue() == null) || (escape == null))
      {
      }
      else
        // the same search token may occur multiple times
      {
        val = TextFormat.replace(val, escape, ce.getValue());
      }
    }

    return val;
  }

  private String               queryObjectAttribute     (ContextEntity entity)
  {
    String esc = null;

    // The attribute holds the whole token, braces included, and is compared case-insensitively
    // with the full token constants.
    String obj = entity.getAttribute();

    if (obj.equalsIgnoreCase(ContextEntity.ATTRIBUTE_COURSE_PK1) == true)
    {
      esc = ContextEntity.ESC_ATTRIBUTE_COURSE_PK1;

      // attempt to discover course context if set
      CourseContext ctx = _session.lookupCourseContext(_request);
      if (ctx != null)
      {
        Id id = ctx.getCourseId();
        // The Id is re-parsed from its external string into a PkId to reach pk1 and pk2.
        if (id != null && id.isSet())
        {
          PkId pk = new PkId(id.getContainer(), id.getDataType(), id.toExternalString());
          entity.setValue(String.valueOf(pk.getPk1()));
        }
      }
    }
    else if (obj.equalsIgnoreCase(ContextEntity.ATTRIBUTE_COURSE_PK2) == true)
    {
      esc = ContextEntity.ESC_ATTRIBUTE_COURSE_PK2;

      // attempt to discover course context if set
      CourseContext ctx = _session.lookupCourseContext(_request);
      if (ctx != null)
      {
        Id id = ctx.getCourseId();
        if (id != null && id.isSet())
        {
          PkId pk = new PkId(id.getContainer(), id.getDataType(), id.toExternalString());
          entity.setValue(String.valueOf(pk.getPk2()));
        }
      }
    }
    else if (obj.equalsIgnoreCase(ContextEntity.ATTRIBUTE_USER_ID) == true)
    {
      esc = ContextEntity.ESC_ATTRIBUTE_USER_ID;

      // Set directly from the session with no context lookup.
      entity.setValue(_session.getUserName());
    }

    return esc;
  }

  public static void main        (String[] args)
  {
    try
    {
      String url = "${}hello${crsmain_pk1}there${crsmain_sos_id_pk2}dolly";
      url = TextFormat.replace(url, ContextEntity.ESC_ATTRIBUTE_COURSE_PK1, "1");
    }
    catch (Exception e)
    {
      System.out.println("failure : " + e.toString());
    }
  }

  static class ContextEntity
  {
    /**
     * The plain constants match tokens; the ESC_ versions are the same text regex-escaped for
     * TextFormat.replace.
     */
    static final String ATTRIBUTE_COURSE_PK1         = "${crsmain_pk1}";
    static final String ATTRIBUTE_COURSE_PK2        = "${crsmain_sos_id_pk2}";
    static final String ATTRIBUTE_USER_ID             = "${user_id}";

    static final String ESC_ATTRIBUTE_COURSE_PK1        = "\\$\\{crsmain_pk1\\}";
    static final String ESC_ATTRIBUTE_COURSE_PK2  = "\\$\\{crsmain_sos_id_pk2\\}";
    static final String ESC_ATTRIBUTE_USER_ID             = "\\$\\{user_id\\}";

    private String _attribute;
    private String _value;

    protected String              getAttribute            ()
    {
      return _attribute;
    }

    protected String              getValue                ()
    {
      return _value;
    }

    protected void                setValue                (String val)
    {
      _value = val;
    }

    protected boolean             equals                  (ContextEntity ce)
    {
      if (this.getAttribute().equalsIgnoreCase(ce.getAttribute()) == true)
      {
        return true;
      }
      return false;
    }

    protected boolean             isValid                 ()
    {
      if (_attribute == null)
      {
        return false;
      }
      return true;
    }

    @Override
    public String                  toString                ()
    {
      return _attribute;
    }

    static ArrayList<ContextEntity> parseContextEntity      (String url)
    {
      ArrayList<ContextEntity> aList = new ArrayList<>(10);
      try
      {
        Matcher m = Pattern.compile("\\$\\{([^ \\$\\}]+)\\}").matcher(url);
        while (m.find() == true)
        {
          ContextEntity ce = new ContextEntity();

          // group(0) keeps the "${" and "}", unlike ContextUrlHandler, which keeps only the inner
          // text.
          ce._attribute = m.group(0);
          aList.add(ce);
        }
      }
      catch (PatternSyntaxException pse)
      {
        // do not blow up - empty list is OK.
      }
      return aList;
    }
  }
  // ContextEntity
}
