/*
 * Declares only string constants. Their values are names such as "manifest", "plugin", "version"
 * and "permissions". Fields of an interface are implicitly public, static and final, and each
 * value here is a compile-time constant. A class that reads one gets the literal copied into its
 * own compiled code, so changing a value means recompiling every class that uses it. The abstract
 * modifier on the interface is implicit and has no effect.
 */
package blackboard.platform.plugin;

public abstract interface PackageXmlDef
{
    public static final String STR_XML_MANIFEST = "manifest";
    public static final String STR_XML_PLUGIN = "plugin";
    public static final String STR_XML_VENDOR = "vendor";
    public static final String STR_XML_ID = "id";
    public static final String STR_XML_NAME = "name";
    public static final String STR_XML_HANDLE = "handle";
    public static final String STR_XML_URL = "url";
    public static final String STR_XML_DESCRIPTION = "description";
    /**
     * The literals are case-sensitive and mix styles: hyphenated forms such as default-locale and
     * webapp-type sit next to camel-case ifMissing. Any comparison against them has to match the
     * spelling exactly.
     */
    public static final String STR_XML_DEFAULT_LOCALE = "default-locale";
    public static final String STR_XML_VERSION = "version";
    public static final String STR_XML_REQUIRES = "requires";
    public static final String STR_XML_BBVERSION = "bbversion";
    /**
     * These two short literals, "min" and "max", are declared right after the bbversion constant.
     */
    public static final String STR_XML_MIN_VERSION = "min";
    public static final String STR_XML_MAX_VERSION = "max";
    public static final String STR_XML_CSVERSION = "csversion";
    public static final String STR_XML_IFMISSING = "ifMissing";
    /**
     * "fail" and "warn" are declared directly after ifMissing.
     */
    public static final String STR_XML_FAIL = "fail";
    public static final String STR_XML_WARN = "warn";
    public static final String STR_XML_WEBAPP_TYPE = "webapp-type";
    public static final String STR_XML_LEGACY_UI = "legacy-ui";
    public static final String STR_XML_HTTP_ACTIONS = "http-actions";
    public static final String STR_XML_CONFIG = "config";
    public static final String STR_XML_REMOVE = "remove";
    public static final String STR_XML_CREATE = "create";
    public static final String STR_XML_MODIFY = "modify";
    public static final String STR_XML_VIEW = "view";
    public static final String STR_XML_CAN_COPY = "can-copy";
    public static final String STR_XML_CONTENTHANDLERS = "content-handlers";
    public static final String STR_XML_CONTENTHANDLER = "content-handler";
    public static final String STR_XML_ICONS = "icons";
    public static final String STR_XML_LISTITEM = "listitem";
    public static final String STR_XML_TOOLBAR = "toolbar";
    public static final String STR_XML_LINKS = "links";
    public static final String STR_XML_LINK = "link";
    public static final String STR_XML_TYPE = "type";
    public static final String STR_XML_APPLICATIONS = "application-defs";
    public static final String STR_XML_APPLICATION = "application";
    public static final String STR_XML_EXTENSIONDEFS = "extension-defs";
    public static final String STR_XML_MODULEDEFS = "module-defs";
    public static final String STR_XML_MODULE = "module";
    public static final String STR_XML_RSSCHANNEL = "rss-channel";
    public static final String STR_XML_PERMISSIONS = "permissions";
}
