/*
 * Gathers literal XML names as shared string constants, so that code handling the document, or
 * implementing this interface to use them unqualified, refers to one spelling of each name.
 */
package blackboard.platform.intl.langpack;

public interface LanguagePackXmlDef
{
  public static final String STR_XML_MANIFEST = "manifest";
  public static final String STR_XML_LANGUAGEPACK = "languagepack";
  public static final String STR_XML_NAME = "name";
  public static final String STR_XML_LOCALE = "locale";
  public static final String STR_XML_EDITABLE = "editable";
  public static final String STR_XML_ALIAS = "alias";
  public static final String STR_XML_HANDLE = "handle";
  public static final String STR_XML_DESC = "description";
  public static final String STR_XML_VERSION = "version";
  public static final String STR_XML_DOC = "documentation";
  public static final String STR_XML_HREF = "href";
  public static final String STR_XML_REQ = "requires";
  public static final String STR_XML_BBVERSION = "bbversion";
  /**
   * Unlike most names here this one is mixed case, and XML names are case-sensitive, so the
   * literal must match exactly.
   */
  public static final String STR_XML_LEFT_TO_RIGHT = "leftToRight";
  public static final String STR_XML_VENDOR = "vendor"; 
  public static final String STR_XML_VENDORID = "id";
  public static final String STR_XML_VENDORURL = "url";
  public static final String STR_XML_CALENDARTYPE = "calendar_type";
}
