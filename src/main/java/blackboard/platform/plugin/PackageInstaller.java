/*
 * Reads a plug-in archive's manifest into a PackageDef while collecting validation warnings, then
 * installs the package: it unpacks the web application, updates database schemas, persists the
 * plug-in's components and sets its status. The File constructor checks the archive signature,
 * opens the zip and parses WEB-INF/bb-manifest.xml through readPackageDef. The read* helpers fill
 * _package and _manifestWarnings, and the zip is closed before the constructor returns. install()
 * checks the permission, license, platform and content system versions and any installed version,
 * then runs InstallAction as a privileged action. On upgrade, old rows are matched by handle, ext
 * ref or application key so their ids and admin settings carry over.
 */
package blackboard.platform.plugin;

import blackboard.base.FormattedText;
import blackboard.base.InitializationException;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.db.file.ZipFileEntry;
import blackboard.db.logging.DbSchemaStringLogger;
import blackboard.db.schema.CheckValueConstraint;
import blackboard.db.schema.ColumnDefinition;
import blackboard.db.schema.DbSchemaUpdater;
import blackboard.db.schema.DbSchemaUpdaterFactory;
import blackboard.db.schema.ForeignKeyConstraint;
import blackboard.db.schema.IndexDefinition;
import blackboard.db.schema.PrimaryKeyConstraint;
import blackboard.db.schema.SchemaDefinition;
import blackboard.db.schema.SchemaXmlParser;
import blackboard.db.schema.TableDefinition;
import blackboard.db.schema.UniqueConstraint;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.NavigationItemDbPersister;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.dataintegration.framework.DataIntegrationHandler;
import blackboard.platform.dataintegration.framework.DataIntegrationHandlerLink;
import blackboard.platform.dataintegration.framework.DataIntegrationHandlerManager;
import blackboard.platform.dataintegration.framework.DataIntegrationHandlerManagerFactory;
import blackboard.platform.extension.impl.ExtensionImplTemplate;
import blackboard.platform.extension.impl.ExtensionTemplate;
import blackboard.platform.extension.impl.ModuleTemplate;
import blackboard.platform.extension.impl.ModuleXmlContentHandler;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.gradebook2.ScoreProvider;
import blackboard.platform.gradebook2.impl.ScoreProviderDAO;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.impl.PlugInLoggerImpl;
import blackboard.platform.reporting.service.ImportValidationException;
import blackboard.platform.reporting.service.impl.ReportDefinitionPackageImporter;
import blackboard.platform.security.BbPolicy;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.PermissionParser;
import blackboard.platform.security.RoleEntitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.persist.CourseRoleEntitlementDbLoader;
import blackboard.platform.security.persist.CourseRoleEntitlementDbPersister;
import blackboard.platform.security.persist.EntitlementDbLoader;
import blackboard.platform.security.persist.EntitlementDbPersister;
import blackboard.platform.security.persist.SystemRoleEntitlementDbLoader;
import blackboard.platform.security.persist.SystemRoleEntitlementDbPersister;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.service.ValidatorFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.ws.WsServiceManager;
import blackboard.platform.ws.WsServiceManagerFactory;
import blackboard.platform.ws.WsToolEntitlements;
import blackboard.platform.ws.impl.WsToolEntitlementsDAO;
import blackboard.portal.data.Channel;
import blackboard.portal.data.ExtraInfo;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleGroup;
import blackboard.portal.data.ModuleGroupMap;
import blackboard.portal.data.ModuleModuleGroup;
import blackboard.portal.data.ModuleType;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.persist.ChannelDbLoader;
import blackboard.portal.persist.ChannelDbPersister;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleDbPersister;
import blackboard.portal.persist.ModuleGroupDbLoader;
import blackboard.portal.persist.ModuleModuleGroupDbLoader;
import blackboard.portal.persist.ModuleModuleGroupDbPersister;
import blackboard.portal.persist.ModuleTypeDbLoader;
import blackboard.portal.persist.ModuleTypeDbPersister;
import blackboard.portal.servlet.PortalConfig;
import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.StringUtil;
import blackboard.util.URLUTF8Encoder;
import blackboard.util.zip.ZipResult;
import blackboard.util.zip.ZipUtil;
import blackboard.xml.NonValidatingDOMParser;
import blackboard.xml.ValidatingDOMParser;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.Permission;
import java.security.Permissions;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds state for one package. The File constructor sets the zip, the signature flag and the
 * parsed PackageDef; the other constructors leave _package null until readPackageDef is called on
 * them.
 */
public class PackageInstaller
{

  /**
   * Open only while the File constructor reads the manifest. installWebservice and
   * checkPrefixedSchema read further entries from it during that read, and the constructor's
   * finally block closes it.
   */
  private ZipFile _zip;
  /**
   * Path of the archive. installWebApp unzips from here and, for signed packages, copies from here
   * after the ZipFile has already been closed.
   */
  private File _zipLocation;
  private PackageDef _package;
  private PlugInManager _pinMgr;
  /**
   * Shared sink for every read* helper and later for the install steps. getWarnings returns this
   * same list, so warnings added during install (same version, no components) are visible once
   * install returns.
   */
  private final List<ValidationWarning> _manifestWarnings;
  /**
   * Loaded once per installer in the private constructor. readModuleDefs resolves module-group id
   * attributes through it and drops any id it cannot resolve, without a warning.
   */
  private ModuleGroupMap _moduleGroupMap;
  /**
   * Maps link types to FAMILY_TOOLS. The private constructor fills it, including an entry keyed by
   * the empty string.
   */
  private final Map<String, String> _typeToNavFamilyMappings;
  /**
   * When true, readPackageDef throws as soon as any warning has been collected. The File
   * constructor reads the manifest before a caller can change this, so that path always fails on
   * warnings.
   */
  private boolean _failOnWarn = true;
  private boolean _webservicesIncluded = false;
  private boolean _schemaIncluded = false;
  /**
   * Set by the File constructor's jar signature check. It is copied into the PlugIn and read
   * through isUnsigned.
   */
  private boolean _isSigned = false;
  /**
   * ReadOnly makes isUnsigned return false whatever the signature, so the signing rules and their
   * warnings do not apply.
   */
  private InstallerMode _mode = InstallerMode.Install;

  /**
   * Install applies the signing rules; ReadOnly can only be chosen through the InstallerMode
   * constructor.
   */
  public enum InstallerMode {
    Install, ReadOnly
  }

  /**
   * Virtual installation of the current context. Persistence managers, the database, and the web
   * app and plug-in paths are all resolved against it.
   */
  VirtualInstallation _vi;

  // Navigation family for tool links.
  public static final String FAMILY_TOOLS = "tools_area";

  /**
   * Link types that begin with this prefix are mashup links; readNavigationLinkDefs derives their
   * navigation type, mask and entitlement from the rest of the type string.
   */
  private static final String STR_VTBE_MASHUP = "vtbe_mashup";

  /**
   * Suffix that makes a mashup link a SYSTEM navigation item; without it the link is a COURSE
   * item.
   */
  private static final String STR_VTBE_MASHUP_SYS = "sys";

  /**
   * Substring anywhere in a mashup link type that selects the trusted content MODIFY entitlement
   * in place of the generic one.
   */
  private static final String STR_VTBE_MASHUP_PRIVILEGED = "priv";

  // Entitlements
  private static final String SYSTEM_GENERIC_ENTITLEMENT = "system.generic.VIEW";

  private static final String STR_CRS_LINK_PARAMS = "course_id=@X@course.pk_string@X@";

  /**
   * Query appended by formatContentHref to each content handler action; it carries both a course
   * token and a content token.
   */
  private static final String STR_CONTENT_PARAMS = "course_id=@X@course.pk_string@X@&content_id=@X@content.pk_string@X@";

  /**
   * Query appended by formatGroupHref to group tool links; it carries both a course token and a
   * group token.
   */
  private static final String STR_GRP_LINK_PARAMS =
      "course_id=@X@course.pk_string@X@&group_id=@X@group.pk_string@X@";

  /**
   * Prefix of the temporary file made for each web service file. installWebservice appends the
   * current time in milliseconds to it.
   */
  public static final String WS_TEMP_FILENAME = "wsfile";

  /**
   * Create a PackageInstaller that will install the .zip that is at the given
   * <code>File</code>
   * 
   * @param f
   *          The <code>File</code> pointing to the .zip to be installed
   * @throws BadPackageDefException
   */
  public PackageInstaller(File f)
    throws BadPackageDefException
  {
    // Runs the private constructor first, so the bundle, the warning list and the managers exist
    // before anything below can fail.
    this();
    _zipLocation = f;
    //For unsigned .zip , don't breaker early install process. Currently only check manifest.xml.
    try
    {
      // Any failure of the signature check, including an unreadable jar, marks the package as
      // unsigned rather than rejecting it. Unsigned packages are restricted later by install,
      // readClientIds, checkPrefixedSchema, installWebApp and the hidden-plug-in warning.
      JarFileSignatureValidator.Factory.getInstance().verifySingleJarFile(new JarFile(f));
      _isSigned = true;
    }
    catch (Exception e)
    {
      _isSigned = false;
    }
    ZipEntry entry = null;
    try
    {
      _zip = new ZipFile(f);
      // A missing manifest entry adds a warning. The following getInputStream call then receives a
      // null entry and throws, and the generic catch below turns that into a
      // BadPackageDefException carrying the warning.
      entry = _zip.getEntry("WEB-INF/bb-manifest.xml");
      if (entry == null)
      {
        String errMsg = _bundle.getString("plugin.warning.invalid.plugin"); //$NON-NLS-1$
        String errMsg2 = _bundle.getString("manifest.error.notfound"); //$NON-NLS-1$
        _manifestWarnings.add(new ValidationWarning(errMsg, errMsg2));
      }
      InputStream is = _zip.getInputStream(entry);
      // Parsing happens while the zip is still open, because web service installation and the
      // schema prefix check read further entries during the parse.
      readPackageDef(is);
    }
    catch (BadPackageDefException e)
    {
      // if we have an invalid package def, just re-throw it
      throw e;
    }
    catch (Exception e)
    {
      // wrap anything else we come across in a BadPackageDefException
      throw new BadPackageDefException(e.toString(), _manifestWarnings);
    }
    finally
    {
      try
      {
        // After this close, every install-time step works from _zipLocation and not from _zip.
        _zip.close();
      }
      catch (Exception e)
      {
        // do nothing
      }
    }
  }

  private PackageInstaller()
  {
    // The bundle is set before anything else, because every warning and error message is looked up
    // in it.
    _bundle = BundleManagerFactory.getInstance().getBundle("plugin");
    _manifestWarnings = new ArrayList<ValidationWarning>();
    // A Hashtable accepts no null keys, so a link with no type is represented here by the empty
    // string.
    _typeToNavFamilyMappings = new Hashtable<String, String>();
    _typeToNavFamilyMappings.put("tool", FAMILY_TOOLS);
    _typeToNavFamilyMappings.put("communication", FAMILY_TOOLS);
    _typeToNavFamilyMappings.put("course_tool", FAMILY_TOOLS);
    _typeToNavFamilyMappings.put("", FAMILY_TOOLS);
    try
    {
      // The context, the plug-in manager and the module groups are looked up eagerly. Any
      // InitializationException or PersistenceException becomes an unchecked RuntimeException, so
      // no constructor has to declare them.
      _vi = ContextManagerFactory.getInstance().getContext().getVirtualInstallation();
      _pinMgr = PlugInManagerFactory.getInstance();
      ModuleGroupDbLoader mgDbLdr = (ModuleGroupDbLoader) BbPersistenceManager.getInstance(_vi)
          .getLoader("ModuleGroupDbLoader");
      _moduleGroupMap = new ModuleGroupMap(mgDbLdr.loadAll());
      // readModuleDefs uses this loader to test whether a module type is already installed.
      _modTypeLoader = ModuleTypeDbLoader.Default.getInstance();
    }
    catch (InitializationException e)
    {
      throw new RuntimeException(e);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  public PackageInstaller(PlugInManager plugInManager)
  {
    this();
    // Replaces the factory manager set by the private constructor. _zip and _package stay null
    // until readPackageDef is called.
    _pinMgr = plugInManager;
  }

  public PackageInstaller(InstallerMode mode)
  {
    this();
    // In ReadOnly mode isUnsigned is false. This constructor never sets _isSigned, so in Install
    // mode the package counts as unsigned.
    _mode = mode;
  }

  /**
   * Get the <code>PackageDef</code> representing the .zip that this
   * <code>PackageInstaller</code> is installing
   * 
   * @return the <code>PackageDef</code> for the .zip
   */
  public PackageDef getPackageDef()
  {
    return _package;
  }

  /**
   * Install this <code>PackageInstaller</code>'s .zip file. This will first
   * check to make sure that current Blackboard version fits within the version
   * range required by the plug in, then it will check to see if the plug in is
   * already installed. If the plug in doesn't already exist, the new version
   * will be installed. If the plug in already exists, then the versions will be
   * compared: if the new version is not the same as the old, then the old
   * version will be removed.
   * 
   * @throws VersionException
   *           If the Blackboard version falls outside the range required by the
   *           plug in, or if a plug in already exists whose version is higher
   *           than this plug in's version
   * @throws PersistenceException
   *           If there's a database error
   * @throws BadPackageDefException
   *           If an unsigned package is installed on a system without an
   *           enterprise platform license
   * @throws MaxVersionException
   *           If the Blackboard version is newer than the maximum version
   *           desired by the plug in
   */
  public void install() throws VersionException, PersistenceException, BadPackageDefException,
      MaxVersionException
  {
    // The permission check comes first, so a caller without plugin.install fails before any
    // license or version is examined.
    SecurityUtil.checkPermission(_installPerm);

    // An unsigned package may only be installed when the enterprise platform component is
    // licensed. A refusal is logged as a warning and also thrown.
    if (isUnsigned())
    {
      LicenseManager lm = LicenseManagerFactory.getInstance();
      if (!lm.isLicensed(LicenseComponent.ENTERPRISE_PLATFORM))
      {
        String errorMsg = "Your system is basic license, and the file you want to install:"
            + _zipLocation.getName() + " is not signed";
        LogServiceFactory.getInstance().getDefaultLog().logWarning(errorMsg);
        throw new BadPackageDefException(errorMsg);
      }
    }
    Version currentVersion = _pinMgr.getPlatformVersion();

    Version requiredVersion = _package.getRequiredPlatformVersion();
    // A negative compare means the running platform is older than the manifest's minimum, and the
    // install is rejected. An equal version passes.
    if (currentVersion.compare(requiredVersion) < 0)
    {
      Object[] args =
      { requiredVersion, currentVersion };
      throw new VersionException(_bundle.getString("plugin.error.platform.version", args));
    }

    Version maxDesired = _package.getMaximumDesiredPlatformVersion();
    // Only a compare result of exactly 1 counts as too new. A manifest without a max attribute
    // leaves maxDesired null and skips this check. The exception carries this installer, so the
    // caller can still reach the package and its warnings.
    if ((maxDesired != null) && (currentVersion.compare(maxDesired) == 1))
    {
      Object[] args =
      { requiredVersion, maxDesired, currentVersion };
      throw new MaxVersionException(_bundle
          .getString("plugin.error.platform.version.too.new", args), this);
    }

    // Depending on the manifest's ifMissing action, this either throws or only adds a warning.
    checkContentSystemVersion();

    PlugIn installing = _package.getPlugIn();
    // The installed plug-in is looked up by vendor id and handle, so a package with a changed
    // handle installs as a separate plug-in.
    PlugIn existing = _pinMgr.getPlugIn(installing.getVendorId(), installing.getHandle());
    if (existing != null)
    {
      // An older installed version means an upgrade and passes, and a newer installed version is
      // rejected. An equal version only adds an informational warning, and the install still runs.
      if (existing.getVersion().compare(installing.getVersion()) > 0)
      {
        throw new VersionException(_bundle.getString("plugin.error.plugin.version"));
      }
      else if (existing.getVersion().compare(installing.getVersion()) == 0)
      {
        Object[] args =
        { existing.getName() };
        _manifestWarnings.add(new ValidationWarning(_bundle.getString("install.same-version.success",
            args), ""));
      }
    }

    try
    {
      // The action runs with this class's own privileges. Checked exceptions from it arrive
      // wrapped, which is why the catch below looks at the cause.
      AccessController.doPrivileged(new InstallAction(installing, existing));
    }
    catch (Exception e)
    {
      // A BadPackageDefException thrown inside the action keeps its own message. Every other
      // failure gets the generic register message, and the original exception is kept as the
      // cause.
      if (e.getCause() != null && e.getCause() instanceof BadPackageDefException)
      {
        throw new PersistenceException(e.getCause().getMessage(), e);
      }
      throw new PersistenceException(_bundle.getString("plugin.error.register"), e);
    }
  }

  /**
   * Check the content system version and set requirement.
   * 
   * @throws VersionException
   */
  private void checkContentSystemVersion() throws VersionException
  {
    // Nothing is checked when the manifest gives no content system version.
    Version requiredVersion = _package.getRequiredContentSystemVersion();
    if (requiredVersion != null)
    {
      Version contentSystemVersion = _pinMgr.getContentSystemVersion();
      // A content system that is present must be at least the required version.
      if (contentSystemVersion != null)
      {
        if (contentSystemVersion.compare(requiredVersion) < 0)
        {
          Object[] args =
          { requiredVersion, contentSystemVersion };
          throw new VersionException(_bundle.getString("plugin.error.contentsystem.badversion",
              args));
        }
      }
      else if (_package.getContentSystemMissingAction() != PackageDef.MissingRequirementAction.WARN)
      {
        // A missing content system fails unless the action is WARN. DEFAULT, FAIL and the null
        // stored for an unrecognised ifMissing value all throw here.
        throw new VersionException(_bundle.getString("plugin.error.contentsystem.missing"));
      }
      else
      {
        // With WARN the install continues and only a warning is recorded.
        String errMsg = _bundle.getString("plugin.warning.contentsystem.missing.error");
        String errMsg2 = _bundle.getString("plugin.warning.contentsystem.missing.constraint");
        _manifestWarnings.add(new ValidationWarning(errMsg, errMsg2));
      }
    }
  }

  public boolean getFailOnWarn()
  {
    return _failOnWarn;
  }

  public void setFailOnWarn(boolean value)
  {
    // This only affects later readPackageDef calls. The File constructor has already read its
    // manifest with the default of true.
    _failOnWarn = value;
  }

  /**
   * Read the XML from a bb-manifest.xml file and return the plugin element.
   * 
   * @param is
   *          the XML stream will be read from this <code>InputStream</code>
   * @param validate
   *          if true, the XML document will be validated against the schema
   * @return the <code>plugin</code> element of the manifest
   * @throws Exception
   *           if anything goes wrong parsing the XML
   */
  private static Element getPluginNode(InputStream is, boolean validate) throws Exception
  {
    // use the right kind of parser based on the value of the validate
    // parameter
    final InputSource inputSource = new InputSource(is);
    // Declared as the non-validating type, which the ValidatingDOMParser is also assigned to, so
    // both branches share the parse and problem reporting below.
    final NonValidatingDOMParser parser;
    if (validate)
    {
      ValidatingDOMParser vp = new ValidatingDOMParser();
      // The schema file is resolved under the configured base directory. It is paired with the
      // manifest namespace in the schema location string: the namespace first, then the file's
      // URI.
      File xsdFile = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(),
          "config/internal/bb-manifest-plugin.xsd");
      vp.setSchemaLocation("http://www.blackboard.com/bb-manifest-plugin "
          + xsdFile.toURI().toString());
      parser = vp;
    }
    else
    {
      parser = new NonValidatingDOMParser();
    }
    // Do the parsing as a privileged action
    final Document doc = AccessController.doPrivileged(new PrivilegedExceptionAction<Document>()
    {

      // Parsing runs inside doPrivileged, so the parser's file access is checked against this
      // class's permissions rather than the caller's.
      public Document run() throws Exception
      {
        return parser.parse(inputSource);
      }
    });
    // Validation problems are not thrown. They are read back from the parser and only logged, so
    // schema violations never reject a manifest by themselves.
    Element rootElem = doc.getDocumentElement();

    // if there were validation errors, log them
    Enumeration<String> problems = parser.getProblems();
    while (problems.hasMoreElements())
    {
      String problem = problems.nextElement();
      // a manifest without a namespace is only logged at debug level
      LogService.Verbosity verbosity = isNoNamespaceDefinedWarning(rootElem, problem) ? LogService.Verbosity.DEBUG
          : LogService.Verbosity.WARNING;
      LogServiceFactory.getInstance().log("Validation error in bb-manifest.xml: " + problem,
          verbosity);
    }

    // Only the first plugin element below the document root is used.
    return XmlUtil.getFirstNamedElement(rootElem, "plugin");
  }

  /**
   * return true if the problem is because bb-manifest.xml has no namespace
   * defined
   */
  private static boolean isNoNamespaceDefinedWarning(Element rootElem, String problem)
  {
    // Both conditions must hold: the validator's message about the 'manifest' element, and a root
    // element actually named manifest, which is what a manifest without the namespace produces.
    if ((null == problem) ||
        !problem.contains("Cannot find the declaration of element 'manifest'"))
    {
      return false;
    }
    else
    {
      return (null != rootElem) && "manifest".equals(rootElem.getNodeName());
    }
  }

  /**
   * Read the XML from the bb-manifest.xml file and return the Plug in
   * definition.
   * 
   * @param is
   *          the XML stream will be read from this <code>InputStream</code>
   * @param validate
   *          if true, the XML document will be validated against the schema
   * @return a <code>PlugIn</code> with all it's attributes set
   * @throws Exception
   *           if anything goes wrong parsing the XML
   */
  public static PlugIn readPlugIn(InputStream is, boolean validate) throws Exception
  {

    // This overload always reads permissions from the manifest.
    Element pinElem = getPluginNode(is, validate);
    return readPlugIn(pinElem, true);
  }

  /**
   * Read the XML from the bb-manifest.xml file and return the Plug in
   * definition.
   * 
   * @param is
   *          the XML stream will be read from this <code>InputStream</code>
   * @param validate
   *          if true, the XML document will be validated against the schema
   * @param readPermissions
   *          If false, permissions won't be parsed and the default permissions
   *          are used
   * @return a <code>PlugIn</code> with all it's attributes set
   * @throws Exception
   *           if anything goes wrong parsing the XML
   */
  public static PlugIn readPlugIn(InputStream is, boolean validate, boolean readPermissions)
      throws Exception
  {

    Element pinElem = getPluginNode(is, validate);
    // Parses the stream exactly as the two-argument overload does, then skips manifest permissions
    // when readPermissions is false.
    return readPlugIn(pinElem, readPermissions);
  }

  private static PlugIn readPlugIn(Element pinElem, boolean readPermissions)
      throws VersionException
  {
    // Values are read as element text. Below, the name, description, locale and the vendor's name,
    // URL and description are URL-decoded, while the handle, vendor id and version are used
    // exactly as written.
    String pinName = XmlUtil.getValueElementValue(pinElem, "name");
    String pinHandle = XmlUtil.getValueElementValue(pinElem, "handle");
    String pinDesc = XmlUtil.getValueElementValue(pinElem, "description");
    String pinDefLocale = XmlUtil.getValueElementValue(pinElem, "default-locale");
    String pinDeployType = XmlUtil.getValueElementValue(pinElem, "webapp-type");
    String pinVersionStr = XmlUtil.getValueElementValue(pinElem, "version");
    // Version.parse runs before any PlugIn is built, so a malformed version string throws
    // VersionException and no plug-in is returned.
    Version pinVersion = Version.parse(pinVersionStr);

    Element vendElem = XmlUtil.getFirstNamedElement(pinElem, "vendor");
    String vendorId = XmlUtil.getValueElementValue(vendElem, "id");
    String vendorName = XmlUtil.getValueElementValue(vendElem, "name");
    String vendorUrl = XmlUtil.getValueElementValue(vendElem, "url");
    String vendorDesc = XmlUtil.getValueElementValue(vendElem, "description");

    String hiddenStr = XmlUtil.getValueElementValue(pinElem, "hidden");
    // parseBoolean is true only for "true" in any case, so a missing hidden element gives false.
    boolean isHidden = Boolean.parseBoolean(hiddenStr);

    String httpActionConfig = null;
    String httpActionRemove = null;
    Element httpActionsElem = XmlUtil.getFirstNamedElement(pinElem, "http-actions");
    // The config and remove actions stay null when there is no http-actions element.
    if (httpActionsElem != null)
    {
      httpActionConfig = XmlUtil.getValueElementValue(httpActionsElem, "config");
      httpActionRemove = XmlUtil.getValueElementValue(httpActionsElem, "remove");
    }

    Element pluginPermissions = XmlUtil.getFirstNamedElement(pinElem, "permissions");
    // Platform default permissions apply unless the caller asks for manifest permissions and a
    // permissions element exists.
    Permissions perms = BbPolicy.getDefaultPermissions();
    if (readPermissions && (pluginPermissions != null))
    {
      perms = PermissionParser.parsePermissions(pluginPermissions);
    }

    PlugIn plugin = new PlugIn();
    plugin.setName(URLUTF8Encoder.decode(pinName));
    plugin.setDescription(URLUTF8Encoder.decode(pinDesc));
    plugin.setDefaultLocale(URLUTF8Encoder.decode(pinDefLocale));
    plugin.setVendorName(URLUTF8Encoder.decode(vendorName));
    plugin.setVendorId(vendorId);
    plugin.setVendorURL(URLUTF8Encoder.decode(vendorUrl));
    plugin.setVendorDescription(URLUTF8Encoder.decode(vendorDesc));
    plugin.setVersion(pinVersion);
    plugin.setHandle(pinHandle);
    plugin.setHttpActionConfig(httpActionConfig);
    plugin.setHttpActionRemove(httpActionRemove);
    // A freshly read plug-in is never available; its availability and status are set during
    // installation.
    plugin.isAvailable(false);
    plugin.setHidden(isHidden);
    plugin.setPermissions(perms);

    // The deploy type defaults to a Java web app. "net" and "javaext" are matched ignoring case,
    // and any other value falls back to the default.
    PlugIn.DeployType wType = PlugIn.DeployType.JAVA_WEBAPP;

    if (pinDeployType.equalsIgnoreCase("net"))
    {
      wType = PlugIn.DeployType.NET_WEBAPP;
    }
    else if (pinDeployType.equalsIgnoreCase("javaext"))
    {
      wType = PlugIn.DeployType.JAVA_EXT_WEBAPP;
    }
    plugin.setDeployType(wType);

    return plugin;
  }

  /**
   * Read the XML from the bb-manifest.xml file and set up this
   * <code>PackageInstaller</code> so that its attributes correspond to that
   * XML.
   * 
   * @param is
   *          the XML stream will be read from this <code>InputStream</code>
   * @throws BadPackageDefException
   *           if anything goes wrong parsing the XML
   */
  public void readPackageDef(InputStream is) throws BadPackageDefException
  {
    try
    {
      // The manifest is always validated here, and its permissions are always read.
      Element pinElem = getPluginNode(is, true);
      PlugIn plugIn = readPlugIn(pinElem, true);

      // the min and max attributes of bbversion take precedence over its value
      Element requiresElem = XmlUtil.getFirstNamedElement(pinElem, "requires");
      // Example: <bbversion min="9.1">9.0</bbversion> gives a minimum of 9.1. Without min, the
      // element text is the minimum, and a max attribute, when present, becomes the maximum
      // desired version.
      String bbVersionStr = XmlUtil.getValueElementValue(requiresElem, "bbversion");
      Version maximumBbVersion = null;

      Element bbversion = XmlUtil.getFirstNamedElement(requiresElem, "bbversion");
      if (bbversion != null)
      {
        String min = bbversion.getAttribute("min");
        if (StringUtil.notEmpty(min))
        {
          bbVersionStr = min;
        }
        String max = bbversion.getAttribute("max");
        if (StringUtil.notEmpty(max))
        {
          maximumBbVersion = Version.parse(max);
        }
      }
      Version minimumBbVersion = Version.parse(bbVersionStr);

      // readCSVersion and readClientIds write into _package, so it must be created first. Creating
      // it only after the version strings parse means a bad version string fails before any
      // section is read.
      _package = new PackageDef();
      _package.setRequiredPlatformVersion(minimumBbVersion);
      _package.setMaximumDesiredPlatformVersion(maximumBbVersion);
      readCSVersion(requiresElem);
      // readClientIds can throw at once, before any later section of the manifest is read.
      readClientIds(requiresElem);

      Element wsElem = XmlUtil.getFirstNamedElement(pinElem, "webservice");
      if (null != wsElem)
      {
        // Web service files are installed during the manifest read itself, while _zip is still
        // open. This happens even if later warnings reject the package.
        String[] wsFilename = XmlUtil.getValueElementValues(wsElem, "filename");
        if (wsFilename != null && wsFilename.length > 0)
        {
          installWebservice(wsFilename);
          _webservicesIncluded = true;
        }
      }

      _package.parseRequiredWebservices(pinElem);

      if (minimumBbVersion.compare(new Version(9, 0, 0, 0)) == -1)
      {
        plugIn.setLegacyUi(true);
      }
      else
      {
        String legacyUiStr = XmlUtil.getValueElementValue(pinElem, "legacy-ui");
        plugIn.setLegacyUi(Boolean.parseBoolean(legacyUiStr));
      }

      // Plug-in validation warnings are collected rather than thrown, and the plug-in is stored in
      // the package even when it has warnings.
      plugIn.validate();
      _manifestWarnings.addAll(plugIn.getValidationWarnings());
      _package.setPlugIn(plugIn);

      Element entitlementsElement = XmlUtil.getFirstNamedElement(pinElem, "entitlements");
      // Each section reader below tolerates a missing element. Each one adds only valid items to
      // _package and sends all problems to _manifestWarnings.
      readEntitlementDefs(entitlementsElement);

      Element handlersElement = XmlUtil.getFirstNamedElement(pinElem, "content-handlers");
      readContentHandlerDefs(handlersElement, plugIn);

      Element scoreProvidersElement = XmlUtil.getFirstNamedElement(pinElem, "score-providers");
      readScoreProviderDefs(scoreProvidersElement, plugIn);

      Element appElement = XmlUtil.getFirstNamedElement(pinElem, "application-defs");
      readApplicationDefs(appElement, plugIn);

      // links may also be declared outside of the application-defs
      Element linksElement = XmlUtil.getFirstNamedElement(pinElem, "links", false);
      if (linksElement != null)
      {
        // these links get a navigation application named after the plug in
        NavigationApplication app = new NavigationApplication();
        app.setName(plugIn.getName());
        app.setLabel(plugIn.getName());
        // The application key is the vendor id, a dash and the plug-in handle; for example, vendor
        // vnd and handle tool1 give vnd-tool1. This is the same form readApplicationDefs builds
        // from its own handles.
        app.setApplication(plugIn.getVendorId() + "-" + plugIn.getHandle());
        _package.addApplication(app);
        readNavigationLinkDefs(linksElement, plugIn, app);
      }

      Element moduleDefs = XmlUtil.getFirstNamedElement(pinElem, "module-defs");
      // Module types must be read before modules: readModuleDefs accepts a module whose type is
      // declared only in this manifest by looking it up in _modTypes, which readModuleTypeDefs
      // fills.
      readModuleTypeDefs(moduleDefs, plugIn);
      readModuleDefs(moduleDefs, plugIn);
      readChannelDefs(moduleDefs);

      Element reports = XmlUtil.getFirstNamedElement(pinElem, "reports");
      readReports(reports);

      Element schemaDirs = XmlUtil.getFirstNamedElement(pinElem, "schema-dirs");
      // readSchemaDirs also runs the unsigned-schema prefix check, which needs the plug-in to be
      // stored in _package already.
      readSchemaDirs(schemaDirs);

      Element extDefs = XmlUtil.getFirstNamedElement(pinElem, "extension-defs");
      readExtensionDefs(extDefs);
      
      // Extension definitions in a package whose deploy type is not an extension web app only
      // produce a warning.
      if(!_package.getExtensionDefinitions().isEmpty() && _package.getPlugIn().getDeployType() != PlugIn.DeployType.JAVA_EXT_WEBAPP)
      {
        // Generate warning if deploy type is not JAVA_EXT_WEBAPP
        _manifestWarnings.add(new ValidationWarning(_bundle.getString("plugin.warning.extension"), 
            _bundle.getString("plugin.warning.extension.constraint")));
      }

      Element dataIntegrationHandlers = XmlUtil.getFirstNamedElement(pinElem,
          "data-integration-handlers");
      readDataIntegrationHandlers(dataIntegrationHandlers, plugIn);

      PlugInManager pluginMgr = PlugInManagerFactory.getInstance();
      // Each content handler handle is compared with the handles already registered. The clash
      // warning is added only when this plug-in is not installed yet, so on an upgrade a taken
      // handle passes whichever plug-in owns it.
      for (ContentHandler prospectiveHandler : _package.getContentHandlers())
      {
        String handle = prospectiveHandler.getHandle();
        ContentHandler existingHandler = pluginMgr.getContentHandler(handle);
        if (existingHandler != null)
        {
          PlugIn check = _pinMgr.getPlugIn(plugIn.getVendorId(), plugIn.getHandle());
          if (check == null)
          {
            String errMsg = _bundle.getString("plugin.warning.invalid.plugin"); //$NON-NLS-1$
            String errMsg2 = _bundle.getString("plugin.ch.handle.taken", handle); //$NON-NLS-1$
            _manifestWarnings.add(new ValidationWarning(errMsg, errMsg2));
          }
        }
      }

      // The signature result is stored on the plug-in only at this point, after its validate call
      // has run.
      plugIn.setSigned(_isSigned);
      // A hidden plug-in is expected to be signed; an unsigned hidden one gets a warning.
      if (plugIn.isHidden() && isUnsigned())
      {
        String errMsg = _bundle.getString("plugin.warning.hidden.unsigned");
        _manifestWarnings.add(new ValidationWarning(errMsg));
      }
      // With failOnWarn set, a single warning from any section rejects the whole package, and the
      // exception carries the full list.
      if (!_manifestWarnings.isEmpty() && _failOnWarn)
      {
        throw new BadPackageDefException(_bundle.getString("install.bad.manifest"),
            _manifestWarnings);
      }
    }
    catch (BadPackageDefException bpde)
    {
      // Rethrown unchanged so its warning list is kept. Any other exception is wrapped with only
      // its message and cause.
      throw bpde;
    }
    catch (Exception e)
    {
      // wrap any other exception in a BadPackageDefException
      throw new BadPackageDefException(e.getMessage(), e);
    }
  }

  private void installWebservice(String[] wsFilename) throws FileSystemException
  {
    WsServiceManager wsManager = WsServiceManagerFactory.getInstance();

    FileSystemService fss = FileSystemServiceFactory.getInstance();

    File tempDir = fss.getTempDirectory();
    for (String filename : wsFilename)
    {
      File tempFile = null;
      FileOutputStream fos = null;
      try
      {
        // The temporary name is the prefix followed by the current millisecond count.
        String tempFilename = WS_TEMP_FILENAME + Calendar.getInstance().getTimeInMillis();
        tempFile = new File(tempDir, tempFilename);

        try
        {
          fos = new FileOutputStream(tempFile);

          // The manifest filename is used both as the zip entry path and, later, as the name
          // passed to the web service manager.
          ZipEntry wsEntry = _zip.getEntry(filename);

          InputStream fis = _zip.getInputStream(wsEntry);

          // Copies the entry into the temporary file one byte at a time.
          int c;
          while ((c = fis.read()) != -1)
            fos.write(c);

          fos.close();
        }
        catch (IOException ioe)
        {
          // I/O failures are rethrown as FileSystemException, which readPackageDef then wraps in a
          // BadPackageDefException.
          throw new FileSystemException(ioe);
        }

        // The file is installed from the temporary copy under its original entry name.
        wsManager.installWebserviceFile(tempFile, filename);
      }
      finally
      {
        try
        {
          fos.close();
        }
        catch (IOException e)
        {
          LogServiceFactory.getInstance().logDebug("IOException closing file", e);
        }
        // The temporary file is deleted whether or not the installation succeeded.
        FileUtilEx.deleteFile(tempFile);
      }
    }

  }

  /**
   * Reads the csversion element into _package. An empty element text leaves the required version
   * null, which makes checkContentSystemVersion skip the content system completely even when
   * ifMissing is set.
   */
  private void readCSVersion(Element requiresElem) throws VersionException
  {
    // if we have a csversion, find out if we have to fail if
    // the cs is missing
    Element csVersionElement = XmlUtil.getFirstNamedElement(requiresElem, "csversion");
    if (csVersionElement != null)
    {
      // grab the required content system version
      String csVersionStr = XmlUtil.getValueElementValue(csVersionElement);
      if (StringUtil.notEmpty(csVersionStr))
      {
        Version csVersion = Version.parse(csVersionStr);
        _package.setRequiredContentSystemVersion(csVersion);
      }
      // look for the missing requirement attribute and parse it
      String ifMissingStr = csVersionElement.getAttribute("ifMissing");
      PackageDef.MissingRequirementAction csMissingAction;
      // ifMissing is matched case-sensitively: empty gives DEFAULT, "fail" gives FAIL and "warn"
      // gives WARN. Anything else, such as "Warn", stores null and adds a warning.
      if (StringUtil.isEmpty(ifMissingStr))
        csMissingAction = PackageDef.MissingRequirementAction.DEFAULT;
      else if (ifMissingStr.equals("fail"))
        csMissingAction = PackageDef.MissingRequirementAction.FAIL;
      else if (ifMissingStr.equals("warn"))
        csMissingAction = PackageDef.MissingRequirementAction.WARN;
      else
      {
        csMissingAction = null;
        String errMsg = _bundle.getString("plugin.warning.ifMissing.error", ifMissingStr);
        String errMsg2 = _bundle.getString("plugin.warning.ifMissing.constraint");
        _manifestWarnings.add(new ValidationWarning(errMsg, errMsg2));
      }
      _package.setContentSystemMissingAction(csMissingAction);
    }
  }

  /**
   * Reads the client ids block from a plugin manifest. If a client id block is
   * present, the package must be signed and the block must contain the hash of
   * the current Blackboard client id.
   * 
   * @param requiresElem
   *          root xml element to be parsed
   * @throws BadPackageDefException
   *           If the package is unsigned or the given client id block doesn't
   *           contain the hash
   */
  public void readClientIds(Element requiresElem) throws BadPackageDefException
  {
    // Without a bbclient element, the package may be installed on any client.
    Element clientIdsElement = XmlUtil.getFirstNamedElement(requiresElem, "bbclient");
    if (clientIdsElement != null)
    {
      // Only a hash of this installation's client id is compared, never the raw id.
      String clientIdHash = SecurityUtil.calculateHash(LicenseManagerFactory.getInstance()
          .getClientId());
      String approvedClientIds = XmlUtil.getValueElementValue(clientIdsElement);

      // The check is a substring match on the element text, so several approved hashes can be
      // listed in one element. An unsigned package that has a bbclient element is always rejected.
      if (isUnsigned() //for unsigned .zip. Installation stops here.
          || !approvedClientIds.contains(clientIdHash)) //for signed .zip, still prevent those plug-in without approved client id.
      {
        _manifestWarnings.add(new ValidationWarning(_bundle.getString("manifest.error.invalid.client.id")));
        // Throws at once with the warnings collected so far, whatever failOnWarn says.
        throw new BadPackageDefException(_manifestWarnings);
      }
    }
  }

  private void readEntitlementDefs(Element elem)
  {
    if (elem == null)
    {
      return;
    }
    Element element = null;
    // getElementsByTagName finds entitlement elements at any depth below the entitlements element.
    NodeList entitlementElements = elem.getElementsByTagName("entitlement");
    for (int i = 0; i < entitlementElements.getLength(); i++)
    {
      element = (Element) entitlementElements.item(i);

      String uid = element.getAttribute("uid");
      String label = element.getAttribute("label");
      String strType = element.getAttribute("type");
      String template = element.getAttribute("template");
      Entitlement.Type eType = null;
      if (StringUtil.notEmpty(strType))
      {
        try
        {
          // Enum.valueOf is case-sensitive, so the type must match a constant name exactly. A bad
          // name leaves eType null, which produces the type warning below.
          eType = Enum.valueOf(Entitlement.Type.class, strType);
        }
        catch (IllegalArgumentException e)
        {
          // invalid type, gen warning below.
        }
      }
      Entitlement entitlement = new Entitlement(uid);
      entitlement.setLabel(label);
      entitlement.setType(eType);
      List<ValidationWarning> warnings = new ArrayList<ValidationWarning>();

      // Example: uid vnd.tool.VIEW passes and vnd.tool.EDIT gets the suffix warning. An empty uid
      // gets only the uid warning, because the suffix test is skipped.
      if (StringUtil.isEmpty(uid))
      {
        warnings.add(new ValidationWarning(_bundle.getString("entitlement.warning.uid")));
      }
      else if (!uid.endsWith(".VIEW"))
      {
        if (!uid.endsWith(".CREATE") && !uid.endsWith(".MODIFY")
            && !uid.endsWith(".DELETE") && !uid.endsWith(".EXECUTE"))
        {
          warnings
              .add(new ValidationWarning(_bundle.getString("entitlement.warning.uid.suffix", uid)));
        }
      }

      if (StringUtil.isEmpty(label))
      {
        warnings.add(new ValidationWarning(_bundle.getString("entitlement.warning.label", uid)));
      }
      if (eType == null)
      {
        warnings.add(new ValidationWarning(_bundle.getString("entitlement.warning.type", uid)));
      }
      if (StringUtil.isEmpty(template))
      {
        warnings.add(new ValidationWarning(_bundle.getString("entitlement.warning.template", uid)));
      }

      // An entitlement with any warning is left out completely. Otherwise both the entitlement and
      // its template uid are stored, and the template is used at install to copy role grants.
      if (warnings.isEmpty())
      {
        _package.addEntitlement(entitlement);
        _package.addEntitlementTemplate(uid, template);
      }
      else
      {
        _manifestWarnings.addAll(warnings);
      }
    }
  }

  // parse out any module-type def elements in the xml file for the module types.
  private void readModuleTypeDefs(Element elem, PlugIn plugIn)
  {
    if (elem == null)
    {
      return;
    }

    Element element = null;
    // Module types are read from module-type elements anywhere below module-defs.
    NodeList typeElements = elem.getElementsByTagName("module-type");
    for (int i = 0; i < typeElements.getLength(); i++)
    {
      element = (Element) typeElements.item(i);

      ModuleType type = new ModuleType();
      String title = element.getAttribute("title");
      String extRef = element.getAttribute("ext-ref");
      String jspDir;
      // Java-based deploy types read jsp-dir and jsp; other types read web-dir and web. Both end
      // up in the same JSP fields of the module type.
      if (plugIn.getDeployType().getIsJavaBased())
      {
        jspDir = XmlUtil.getElementValue(element, "jsp-dir");
      }
      else
      {
        jspDir = XmlUtil.getElementValue(element, "web-dir");
      }

      Element jspElem;
      if (plugIn.getDeployType().getIsJavaBased())
      {
        jspElem = XmlUtil.getFirstNamedElement(element, "jsp");
      }
      else
      {
        jspElem = XmlUtil.getFirstNamedElement(element, "web");
      }
      String jspView = XmlUtil.getElementValue(jspElem, "view");
      String jspEdit = XmlUtil.getElementValue(jspElem, "edit");
      String jspAdmin = XmlUtil.getElementValue(jspElem, "admin");
      // Boolean.valueOf is true only for "true" ignoring case, so a missing attribute is false.
      boolean isUiCreatable = Boolean.valueOf(element.getAttribute("uicreatable")).booleanValue();

      type.setTitle(title);
      type.setExtRef(extRef);
      type.setJspDir(jspDir);
      type.setViewJsp(jspView);
      type.setEditJsp(jspEdit);
      type.setAdminJsp(jspAdmin);
      type.setUICreatableInd(isUiCreatable);

      try
      {
        type.validate();
        // Only types that pass validation go into _modTypes. A module whose type was rejected here
        // then fails in readModuleDefs unless that type is already installed.
        _modTypes.add(type.getExtRef());
        _package.addModuleType(type);
      }
      catch (ValidationException ve)
      {
        _manifestWarnings.addAll(ve.getWarnings());
      }
    }
  }

  /**
   * Builds one NavigationApplication per application element, keyed by vendor id, a dash and the
   * handle, and reads each one's links into navigation items bound to it. A missing links element
   * stops the whole read with a BadPackageDefException.
   */
  private void readApplicationDefs(Element elem, PlugIn plugIn) throws BadPackageDefException
  {
    if (elem == null)
    {
      return;
    }

    NodeList appElements = elem.getElementsByTagName("application");
    for (int i = 0; i < appElements.getLength(); i++)
    {
      Element appElem = (Element) appElements.item(i);

      String appHandle = appElem.getAttribute("handle");
      String appTypeString = appElem.getAttribute("type");
      String appName = appElem.getAttribute("name");
      // value of 'true' implies we like the https scheme
      boolean useSsl = Boolean.valueOf(appElem.getAttribute("use-ssl")).booleanValue();
      boolean canAllowGuest = Boolean.valueOf(appElem.getAttribute("can-allow-guest"))
          .booleanValue();
      boolean appIsSysTool = Boolean.valueOf(appElem.getAttribute("is-sys-tool")).booleanValue();
      boolean appIsCourseTool = Boolean.valueOf(appElem.getAttribute("is-course-tool"))
          .booleanValue();
      boolean appIsOrgTool = Boolean.valueOf(appElem.getAttribute("is-org-tool")).booleanValue();
      boolean appIsGroupTool = Boolean.valueOf(appElem.getAttribute("is-group-tool"))
          .booleanValue();
      boolean disableTools = Boolean.valueOf(appElem.getAttribute("disable-tools")).booleanValue();

      // Pull the icon nodes
      Element iconElement = XmlUtil.getFirstNamedElement(appElem, "icons");
      String smallIcon;
      String largeIcon;
      String treeIcon;
      // if we have an icons node, do stuff
      if (iconElement != null)
      {
        // get the small, large, and tree icon attributes
        smallIcon = XmlUtil.getValueElementValue(iconElement, "small");
        largeIcon = XmlUtil.getValueElementValue(iconElement, "large");
        treeIcon = XmlUtil.getValueElementValue(iconElement, "tree");
      }
      else
      {
        // Without an icons element all three icons stay null, and no icon is set on the
        // application.
        smallIcon = largeIcon = treeIcon = null;
      }

      NavigationApplication.Type appType = null;
      // Type names are matched ignoring case: course, course_only and system map to their types,
      // and any other non-empty value becomes SHARED. An empty attribute leaves appType null.
      if (StringUtil.notEmpty(appTypeString))
      {
        if ("course".equalsIgnoreCase(appTypeString))
        {
          appType = NavigationApplication.Type.COURSE;
        }
        else if ("course_only".equalsIgnoreCase(appTypeString))
        {
          appType = NavigationApplication.Type.COURSE_ONLY;
        }
        else if ("system".equalsIgnoreCase(appTypeString))
        {
          appType = NavigationApplication.Type.SYSTEM;
        }
        else
        {
          appType = NavigationApplication.Type.SHARED;
        }
      }

      NavigationApplication app = new NavigationApplication();
      app.setApplication(plugIn.getVendorId() + "-" + appHandle);
      app.setName(appName);
      app.setLabel(appName);

      if (StringUtil.notEmpty(smallIcon))
      {
        app.setSmallIcon(PlugInUtil.getUri(plugIn, smallIcon));
      }
      if (StringUtil.notEmpty(largeIcon))
      {
        app.setLargeIcon(PlugInUtil.getUri(plugIn, largeIcon));
      }
      if (StringUtil.notEmpty(treeIcon))
      {
        app.setTreeIcon(PlugInUtil.getUri(plugIn, treeIcon));
      }

      // An explicit type wins and the four is-*-tool flags are ignored; the flags are applied only
      // when no type is given.
      if (appType != null)
      {
        app.setType(appType);
      }
      else
      {
        app.setIsSystemTool(appIsSysTool);
        app.setIsCourseTool(appIsCourseTool);
        app.setIsOrgTool(appIsOrgTool);
        app.setIsGroupTool(appIsGroupTool);

        // if this application doesn't already exist...
        PlugIn existing = _pinMgr.getPlugIn(plugIn.getVendorId(), plugIn.getHandle());

        // disable-tools applies only on a first install and only when at least one tool flag is
        // set. Upgrades keep the old enabled mask, which updateNavApps copies from the stored
        // application.
        if (existing == null)
        {
          // and if the application will install any
          // tools...
          if ((appIsSysTool || appIsCourseTool || appIsOrgTool || appIsGroupTool))
          {
            if (disableTools)
            {
              // disable all tools by default
              app.setIsEnabledMask(new Mask(32));
            }
          }
        }
      }
      app.setCanAllowGuest(canAllowGuest);
      app.setUseSsl(useSsl);
      // An application that fails validation adds its warnings and is not stored, but its links
      // are still read below.
      try
      {
        app.validate();
        _package.addApplication(app);
      }
      catch (ValidationException ve)
      {
        _manifestWarnings.addAll(ve.getWarnings());
      }

      Element linkElements = XmlUtil.getFirstNamedElement(appElem, "links");
      // Every application must contain a links element; without one the read throws, whatever
      // failOnWarn says.
      if (linkElements == null)
      {
        throw new BadPackageDefException(_bundle.getString("manifest.error.app-def.links"));
      }
      readNavigationLinkDefs(linkElements, plugIn, app);
    }
  }

  // parse out any channel elements in the xml file for the modules to handle.
  private void readChannelDefs(Element elem)
  {
    if (elem == null)
    {
      return;
    }

    // Reads rss-channel elements from anywhere below module-defs.
    NodeList channelElements = elem.getElementsByTagName("rss-channel");
    Element element = null;
    Channel channel = null;
    for (int i = 0; i < channelElements.getLength(); i++)
    {
      element = (Element) channelElements.item(i);

      channel = new Channel();
      String title = element.getAttribute("title");
      String extRef = element.getAttribute("ext-ref");
      String strUpdateFrequency = element.getAttribute("update-frequency");
      String dataUrl = XmlUtil.getElementValue(element, "data-url");
      String linkUrl = XmlUtil.getElementValue(element, "link-url");
      String imageUrl = XmlUtil.getElementValue(element, "image-url");

      // The title and URLs are URL-decoded. The ext ref is kept as written, and updateChannels
      // uses it to decide whether the channel already exists.
      channel.setTitle(URLUTF8Encoder.decode(title));
      channel.setExtRef(extRef);
      channel.setDataUrl(URLUTF8Encoder.decode(dataUrl));
      channel.setChannelUrl(URLUTF8Encoder.decode(linkUrl));
      channel.setImageUrl(URLUTF8Encoder.decode(imageUrl));
      // update-frequency is parsed only when it is non-empty; otherwise the channel keeps its own
      // default.
      if (strUpdateFrequency != null && !strUpdateFrequency.equals(""))
      {
        int updateFrequency = Integer.valueOf(strUpdateFrequency).intValue();
        channel.setUpdateFrequency(updateFrequency);
      }

      try
      {
        channel.validate();
        _package.addChannel(channel);
      }
      catch (ValidationException ve)
      {
        _manifestWarnings.addAll(ve.getWarnings());
      }
    }
  }

  /**
   * Reads all extension definitions in the manifest.
   * 
   * @param elem
   */
  private void readExtensionDefs(Element elem)
  {
    if (elem == null)
    {
      return;
    }

    // Each definition element is handed to readExtensions on its own.
    NodeList extElements = elem.getElementsByTagName("definition");
    Element element = null;

    for (int i = 0; i < extElements.getLength(); i++)
    {
      element = (Element) extElements.item(i);

      readExtensions(element);
    }

  }

  /**
   * Parses out module element def which contains extension definitions.
   * 
   * @param elem
   */
  private void readExtensions(Element elem)
  {
    if (elem == null)
    {
      return;
    }

    ModuleXmlContentHandler xmlHandler = new ModuleXmlContentHandler();

    // ModuleXmlContentHandler turns the element into a module template that holds its extensions.
    ModuleTemplate moduleTemplate = xmlHandler.parseModule(elem);

    // If namespace attribute is missing then do
    // not validate and continue. Namespace cannot be null.
    String namespace = moduleTemplate.getNamespace();

    // A module without a namespace is skipped silently: none of its extensions are stored and no
    // warning is added.
    if (StringUtil.isEmpty(namespace))
    {
      return;
    }

    // Each extension is checked for an id and a class, and implementations also for a point. Every
    // missing item is collected before a single throw, so one extension can add up to three
    // warnings, and only extensions without any are stored.
    for (ExtensionTemplate extTemplate : moduleTemplate.getExtensions())
    {
      try
      {
        ValidationException ve = new ValidationException();

        if (StringUtil.isEmpty(extTemplate.getId()))
        {
          ve.addWarning(new ValidationWarning("Extension Id not provided."));
        }
        if (StringUtil.isEmpty(extTemplate.getClassName()))
        {
          ve.addWarning(new ValidationWarning("Extension class not provided."));
        }

        if (extTemplate instanceof ExtensionImplTemplate)
        {
          ExtensionImplTemplate implTemplate = (ExtensionImplTemplate) extTemplate;

          if (StringUtil.isEmpty(implTemplate.getPoint()))
          {
            ve.addWarning(new ValidationWarning("Extension point not provided."));
          }
        }

        if (!ve.getWarnings().isEmpty())
        {
          throw ve;
        }

        _package.addExtensionDefinition(extTemplate);
      }
      catch (ValidationException ve)
      {
        _manifestWarnings.addAll(ve.getWarnings());
      }
    }

  }

  private void readDataIntegrationHandlers(Element elem, PlugIn plugin)
  {
    if (elem == null)
    {
      return;
    }
    NodeList nodes = elem.getElementsByTagName("data-integration-handler");

    for (int i = 0; i < nodes.getLength(); i++)
    {
      Element handlerElem = (Element) nodes.item(i);
      String handlerName = XmlUtil.getValueElementValue(handlerElem, "name");
      String handlerType = XmlUtil.getValueElementValue(handlerElem, "handle");
      String createUrl = XmlUtil.getValueElementValue(handlerElem, "create-url");
      String editUrl = XmlUtil.getValueElementValue(handlerElem, "edit-url");

      DataIntegrationHandler handler = new DataIntegrationHandler();
      handler.setName(handlerName);
      handler.setTypeHandle(handlerType);
      handler.setCreateURL(createUrl);
      handler.setEditURL(editUrl);
      // This is the id the parsed PlugIn holds at read time. updateDataIntegrationHandlers sets
      // the installed plug-in id again before saving.
      handler.setPluginsId(plugin.getId());

      _package.addDataIntegrationHandler(handler);

      // Links are stored with their handler even when the list is null, which
      // readDataIntegrationHandlerLinks returns when there is no links element.
      List<DataIntegrationHandlerLink> links = readDataIntegrationHandlerLinks(
          XmlUtil.getFirstNamedElement(handlerElem, "links"));

      _package.addDataIntegrationHandlerLinks(handler, links);

    }
  }

  private List<DataIntegrationHandlerLink> readDataIntegrationHandlerLinks(Element links)
  {
    if (links == null)
    {
      // Null, rather than an empty list, means the handler declared no links element.
      return null;
    }
    List<DataIntegrationHandlerLink> customLinks = new ArrayList<DataIntegrationHandlerLink>();
    NodeList nodes = links.getElementsByTagName("link");
    for (int i = 0; i < nodes.getLength(); i++)
    {
      try
      {
        Element handlerElem = (Element) nodes.item(i);
        String name = XmlUtil.getValueElementValue(handlerElem, "name");
        String actionUrl = XmlUtil.getValueElementValue(handlerElem, "action-url");
        String type = XmlUtil.getValueElementValue(handlerElem, "type");

        DataIntegrationHandlerLink link = new DataIntegrationHandlerLink();
        link.setName(name);
        link.setActionURL(actionUrl);
        // The display order is the 1-based position among all link elements, so a rejected link
        // leaves a gap. For example, if the second of three links fails, the stored orders are 1
        // and 3.
        link.setDisplayOrder(i + 1);

        // An unknown link type is reported as a warning; no type means Integration.
        if (StringUtil.notEmpty(type))
        {
          try
          {
            // An unknown type makes fromValue throw. That link is dropped with a warning, and the
            // other links are kept.
            link.setType(DataIntegrationHandlerLink.Type.fromValue(type));
          }
          catch(EnumConstantNotPresentException e)
          {
            ValidationException ve = new ValidationException();
            ve.addWarning(new ValidationWarning(_bundle.getString("manifest.error.dataintegration.link.type", type)));
            throw ve;
          }
        }
        else
        {
          link.setType(DataIntegrationHandlerLink.Type.Integration);
        }

        customLinks.add(link);
      }
      catch(ValidationException ve)
      {
        _manifestWarnings.addAll(ve.getWarnings());
      }
    }
    return customLinks;
  }

  // parse out any module elements in the xml file for the modules to
  // handle.
  private void readModuleDefs(Element elem, PlugIn plugIn) throws ValidationException
  {
    if (elem == null)
    {
      return;
    }

    // Read once per call. On a dynamic portal every module is install-available; otherwise
    // availability follows isavailabletocourse.
    boolean isEnterprisePortal = PortalConfig.isDynamicPortal();

    NodeList nodes = elem.getElementsByTagName("module");
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Module module = new Module();

      Element moduleElement = (Element) nodes.item(i);
      String moduleType = moduleElement.getAttribute("type");
      String moduleTitle = moduleElement.getAttribute("title");

      // we don't fail if we don't have the type defined in this doc
      // because that type may have been already installed in a
      // different plugin.
      // but if we don't have the just-installed type and the module
      // wasn't installed by another plugin, then we're boned.

      boolean modTypeInstalled = false;
      // A module type counts as installed if the loader finds its ext ref; any exception is taken
      // to mean it is not installed.
      try
      {
        _modTypeLoader.loadByExtRef(moduleType);
        modTypeInstalled = true;
      }
      catch (Exception e)
      {
      }

      // A module whose type is neither installed nor declared in this manifest adds a warning and
      // throws. That ends the whole manifest read, with a BadPackageDefException from
      // readPackageDef.
      if (!modTypeInstalled && !_modTypes.contains(moduleType))
      {
        Object[] args =
        { URLUTF8Encoder.decode(moduleTitle), moduleType };
        String errMsg = _bundle.getString("manifest.error.unknown.module-type", args); //$NON-NLS-1$
        _manifestWarnings.add(new ValidationWarning(errMsg));
        throw new ValidationException();
      }

      module.setTitle(URLUTF8Encoder.decode(moduleTitle));
      module.setModuleTypeExtRef(moduleType);

      // get the description
      // if there's a format specified, try using that one,
      // otherwise hope for html
      FormattedText.Type type = FormattedText.Type.HTML;
      // The description's format attribute selects the text type; HTML is used when the attribute
      // is absent or empty.
      Element elModuleDesc = XmlUtil.getFirstNamedElement(moduleElement, "description");
      String moduleDescFmt = elModuleDesc.getAttribute("format");
      if (StringUtil.notEmpty(moduleDescFmt))
      {
        type = DbFormattedTextMapping.stringToType(moduleDescFmt);
      }
      String moduleDesc = XmlUtil.getElementValue(moduleElement, "description");
      module.setDescription(new FormattedText(URLUTF8Encoder.decode(moduleDesc), type));

      // determine if it's an admin module....
      boolean isAdmin = Boolean.valueOf(moduleElement.getAttribute("isadmin")).booleanValue();
      module.setAdminInd(isAdmin);

      boolean hideTitle = Boolean.valueOf(moduleElement.getAttribute("hidetitle")).booleanValue();
      module.setHideTitleInd(hideTitle);

      // is it deletable?!
      boolean isDeletable = Boolean.valueOf(moduleElement.getAttribute("isdeletable"))
          .booleanValue();
      module.setDeletableInd(isDeletable);

      // is it user-addable?!
      boolean userAddable = Boolean.valueOf(moduleElement.getAttribute("useraddable"))
          .booleanValue();
      module.setUserAddableInd(userAddable);

      boolean availableCourse = Boolean.valueOf(
          moduleElement.getAttribute("isavailabletocourse")).booleanValue();
      module.setAvailableCourseInd(availableCourse);

      boolean availableOrg = Boolean.valueOf(moduleElement.getAttribute("isavailabletoorganization"))
          .booleanValue();
      module.setAvailableOrgInd(availableOrg);

      // Example: on a dynamic portal the value is always true. Otherwise a module with
      // isavailabletocourse="false" is not install-available.
      module.setInstallAvailable(isEnterprisePortal ? isEnterprisePortal : availableCourse);

      module.setPlugInId(plugIn.getId());

      //
      // use just the vendor ID and extref
      //
      String extRefSuffix = moduleElement.getAttribute("ext-ref");
      // Example: vendor vnd with ext-ref news gives vnd/news, and without ext-ref the decoded
      // title is used instead. updateModules matches old modules on this value.
      if (StringUtil.isEmpty(extRefSuffix))
      {
        extRefSuffix = module.getTitle();
      }
      module.setExtRef(plugIn.getVendorId() + "/" + extRefSuffix);

      String strDetachable = moduleElement.getAttribute("isdetachable");
      // Detachable and sort priority are set only when their attributes are present, so the
      // module's defaults apply otherwise.
      if (strDetachable != null && !strDetachable.equals(""))
      {
        boolean isDetachable = Boolean.valueOf(strDetachable).booleanValue();
        module.setDetachableInd(isDetachable);
      }

      String strSortPriority = moduleElement.getAttribute("sort-priority");
      if (strSortPriority != null && !strSortPriority.equals(""))
      {
        int sortPriority = Integer.valueOf(strSortPriority).intValue();
        module.setSortPriority(sortPriority);
      }

      // add the extra info from the old portal extra info
      Element extraInfoElement = XmlUtil.getFirstNamedElement(moduleElement, "ExtraInfo");
      PortalExtraInfo extraInfo = new PortalExtraInfo();
      extraInfo.setExtraInfo(ExtraInfo.fromElement(extraInfoElement));
      module.setPortalExtraInfo(extraInfo);

      Element moduleGroupsElem = XmlUtil.getFirstNamedElement(moduleElement, "module-groups");

      List<ModuleGroup> modGroups = new ArrayList<ModuleGroup>();

      if (moduleGroupsElem != null)
      {
        // if we have any, read the module groups and assign the module to the module groups
        NodeList moduleGroupNodeList = moduleGroupsElem.getElementsByTagName("module-group");
        for (int j = 0; j < moduleGroupNodeList.getLength(); j++)
        {
          Element moduleGroupElem = (Element) moduleGroupNodeList.item(j);
          String moduleGroupKey = moduleGroupElem.getAttribute("id");
          // Group ids that are empty or unknown to the module group map are skipped without a
          // warning. A module left with no groups is stored disabled by updateModules.
          if (moduleGroupKey != null && !moduleGroupKey.equals(""))
          {
            ModuleGroup modGrp = _moduleGroupMap.fromReference(moduleGroupKey);
            if (modGrp != null)
            {
              modGroups.add(modGrp);
            }
          }
        }
      }
      _package.addModule(module);
      _package.addModuleGroupsToModule(module, modGroups);
    }
  }

  // parse out the reports bundled in this plug-in
  private void readReports(Element elem)
  {
    if (elem == null)
    {
      return;
    }

    // Only the file names are recorded here; processReports resolves them inside the reports
    // directory after the archive is unzipped.
    NodeList nodes = elem.getElementsByTagName("report-package");
    Element element = null;
    for (int i = 0; i < nodes.getLength(); i++)
    {
      element = (Element) nodes.item(i);
      String reportName = element.getAttribute("file-name");
      _package.addReportPackageFileName(reportName);
    }
  }

  // parse out any database schema folders to be used to update the database.
  private void readSchemaDirs(Element elem)
  {
    if (elem == null)
    {
      return;
    }

    NodeList nodes = elem.getElementsByTagName("schema-dir");
    Element element = null;
    for (int i = 0; i < nodes.getLength(); i++)
    {
      element = (Element) nodes.item(i);
      String schemaDirName = element.getAttribute("dir-name");
      String databaseName = element.getAttribute("database");
      PackageDef.SchemaDatabase database = null;
      // An empty database attribute selects the Default database. Other values are lower-cased and
      // matched through getFromExternal, and an unknown value adds a warning that lists the valid
      // ones.
      if (StringUtil.isEmpty(databaseName))
      {
        database = PackageDef.SchemaDatabase.Default;
      }
      else
      {
        try
        {
          database = PackageDef.SchemaDatabase.getFromExternal(databaseName.toLowerCase());
        }
        catch (EnumConstantNotPresentException e)
        {
          Object[] args =
          { databaseName, Arrays.asList(PackageDef.SchemaDatabase.values()).toString() };
          String errMsg = _bundle.getString("manifest.error.unknown.database", args); //$NON-NLS-1$
          _manifestWarnings.add(new ValidationWarning(errMsg));
        }
      }
      // The directory is recorded even after an unknown-database warning.
      _package.addSchemaDir(database, schemaDirName);

      // for unsigned plugins, check if it's using prefixed db objects
      checkPrefixedSchema(schemaDirName);

      // Set for each schema-dir element, so isSchemaIncluded is true as soon as one is declared.
      _schemaIncluded = true;
    }
  }

  /**
   * For an unsigned package with an open zip, reads the schema.xml of the given directory and
   * warns if any table, named constraint or named index lacks the lower-cased vendor id as a
   * prefix. Signed packages, and manifests read without a zip, are not checked.
   */
  private void checkPrefixedSchema(String schemaDirName)
  {
    if (isUnsigned() && _zip != null)
    {
      // for unsigned plugins, db schema objects should be prefixed
      String path = String.format("%s/%s/%s/%s", "WEB-INF", "schema", schemaDirName, "schema.xml");
      // WEB-INF/schema/<dir>/schema.xml is tried first, then schema/<dir>/schema.xml at the
      // archive root. If neither exists, nothing is checked.
      ZipEntry entry = _zip.getEntry(path);
      if (entry == null)
      {
        path = String.format("%s/%s/%s", "schema", schemaDirName, "schema.xml");
        entry = _zip.getEntry(path);
      }

      if (entry != null)
      {
        SchemaXmlParser schemaParser = new SchemaXmlParser(new DbSchemaStringLogger());
        try
        {
          boolean isPrefixed = true;
          // Names are compared with the lower-cased vendor id, and the comparison is
          // case-sensitive. For example, with vendor Vnd, a table named vnd_data passes, while
          // VND_DATA and data_vnd both fail.
          String vendorId = _package.getPlugIn().getVendorId().toLowerCase();
          SchemaDefinition schemaDef = schemaParser.parse(new ZipFileEntry(_zip, path));
          for (TableDefinition table : schemaDef.getTableDefinitions())
          {
            // A table without the prefix marks the schema as unprefixed, and its columns, keys and
            // indexes are not examined.
            if (!table.getTableName().startsWith(vendorId))
            {
              // table name is not prefixed with vendor id
              isPrefixed = false;
              continue;
            }

            // look for unprefixed objects
            for (ColumnDefinition column : table.getColumnDefinitions())
            {
              CheckValueConstraint cvc = column.getCheckValueConstraint();
              // Constraints and indexes with empty names are ignored; only named ones must carry
              // the prefix.
              if (cvc != null && StringUtil.notEmpty(cvc.getConstraintName()) &&
                  !cvc.getConstraintName().startsWith(vendorId))
              {
                isPrefixed = false;
              }
            }

            PrimaryKeyConstraint pk = table.getPrimaryKeyConstraint();
            if (pk != null && StringUtil.notEmpty(pk.getConstraintName()) &&
                !pk.getConstraintName().startsWith(vendorId))
            {
              isPrefixed = false;
            }

            for(ForeignKeyConstraint fk : table.getForeignKeyConstraints())
            {
              if (StringUtil.notEmpty(fk.getConstraintName()) &&
                  !fk.getConstraintName().startsWith(vendorId))
              {
                isPrefixed = false;
              }
            }

            for (IndexDefinition idx : table.getIndexDefinitions())
            {
              if (StringUtil.notEmpty(idx.getIndexName()) && !idx.getIndexName().startsWith(vendorId))
              {
                isPrefixed = false;
              }
            }

            for (UniqueConstraint uc : table.getUniqueConstraints())
            {
              if (StringUtil.notEmpty(uc.getConstraintName()) &&
                  !uc.getConstraintName().startsWith(vendorId))
              {
                isPrefixed = false;
              }
            }

          }

          // At most one warning per schema directory, however many objects lack the prefix.
          if (!isPrefixed)
          {
            String errMsg = _bundle.getString("manifest.error.database.prefix");
            _manifestWarnings.add(new ValidationWarning(errMsg));
          }
        }
        catch (Exception e)
        {
          // the schema could not be parsed
            String errMsg = _bundle.getString("manifest.error.database.schema.syntax");
            _manifestWarnings.add(new ValidationWarning(errMsg));
        }
      }
    }
  }

  /**
   * Builds one ContentHandler per content-handler element. A handler is stored only if neither its
   * types nor its own validation produce a warning.
   */
  private void readContentHandlerDefs(Element handlersElement, PlugIn plugIn)
  {
    // content handler icon defs
    String iconList = null;
    String iconToolbar = null;
    boolean canCopy = true;

    if (handlersElement == null)
    {
      return;
    }

    NodeList handlerList = handlersElement.getElementsByTagName("content-handler");
    for (int i = 0; i < handlerList.getLength(); i++)
    {
      List<ValidationWarning> chWarnings = new ArrayList<ValidationWarning>();
      Element handlerElem = (Element) handlerList.item(i);
      String handlerName = XmlUtil.getValueElementValue(handlerElem, "name");
      String handlerHandle = XmlUtil.getValueElementValue(handlerElem, "handle");
      String handlerApplication = XmlUtil.getValueElementValue(handlerElem, "application");
      // An empty application element is normalised to null.
      if (StringUtil.isEmpty(handlerApplication))
      {
        handlerApplication = null;
      }

      Element actionsElem = XmlUtil.getFirstNamedElement(handlerElem, "http-actions");
      String actionCreate = XmlUtil.getValueElementValue(actionsElem, "create");
      String actionModify = XmlUtil.getValueElementValue(actionsElem, "modify");
      String actionRemove = XmlUtil.getValueElementValue(actionsElem, "remove");
      String actionView = XmlUtil.getValueElementValue(actionsElem, "view");
      String actionCPView = XmlUtil.getValueElementValue(actionsElem, "cpview");
      String actionCanCopy = XmlUtil.getValueElementValue(actionsElem, "can-copy");
      // Copying is allowed unless can-copy is "false" in any case; a missing element keeps copying
      // allowed.
      canCopy = "false".equalsIgnoreCase(actionCanCopy) ? false : true;

      Element typesElem = XmlUtil.getFirstNamedElement(handlerElem, "types");
      // Setup handler types
      List<ContentHandlerType> handlerTypes = readContentHandlerTypes(typesElem, chWarnings);

      Element iconsElem = XmlUtil.getFirstNamedElement(handlerElem, "icons");
      // Icons are reset for each handler, so one handler's icons never carry over to the next.
      iconList = iconToolbar = null;
      if (iconsElem != null)
      {
        iconList = XmlUtil.getValueElementValue(iconsElem, "listitem");
        iconToolbar = XmlUtil.getValueElementValue(iconsElem, "toolbar");
      }

      ContentHandler contentHandler = new ContentHandler();
      contentHandler.setName(handlerName);
      contentHandler.setHandle(handlerHandle);
      contentHandler.isAvailable(false);
      contentHandler.canCopy(canCopy);

      String cookedIconList = null;
      String cookedIconToolbar = null;
      String cookedView = null;
      String cookedCPView = null;

      // The create, modify and remove actions are always turned into plug-in URIs. View, cpview
      // and the icons are converted only when present, so absent ones stay null.
      String cookedCreate = PlugInUtil.getUri(plugIn, actionCreate);
      String cookedModify = PlugInUtil.getUri(plugIn, actionModify);
      String cookedRemove = PlugInUtil.getUri(plugIn, actionRemove);
      if (StringUtil.notEmpty(actionView))
      {
        cookedView = PlugInUtil.getUri(plugIn, actionView);
      }
      if (StringUtil.notEmpty(actionCPView))
      {
        cookedCPView = PlugInUtil.getUri(plugIn, actionCPView);
      }
      if (StringUtil.notEmpty(iconList))
      {
        cookedIconList = PlugInUtil.getUri(plugIn, iconList);
      }
      if (StringUtil.notEmpty(iconToolbar))
      {
        cookedIconToolbar = PlugInUtil.getUri(plugIn, iconToolbar);
      }
      // Each missing icon is filled from the other. For example, a handler with only a toolbar
      // icon uses it for the list icon as well.
      if (cookedIconList == null)
      {
        cookedIconList = cookedIconToolbar;
      }
      else if (cookedIconToolbar == null)
      {
        cookedIconToolbar = cookedIconList;
      }

      contentHandler.setHttpActionCreate(formatContentHref(cookedCreate));
      contentHandler.setHttpActionModify(formatContentHref(cookedModify));
      contentHandler.setHttpActionRemove(formatContentHref(cookedRemove));
      contentHandler.setHttpActionView(formatContentHref(cookedView));
      contentHandler.setHttpActionCpView(formatContentHref(cookedCPView));
      contentHandler.setIconList(cookedIconList);
      contentHandler.setIconToolbar(cookedIconToolbar);
      contentHandler.setTypes(handlerTypes);
      contentHandler.setApplication(handlerApplication);

      contentHandler.validate();
      chWarnings.addAll(contentHandler.getValidationWarnings());
      if (chWarnings.isEmpty())
      {
        _package.addContentHandler(contentHandler);
      }
      else
      {
        _manifestWarnings.addAll(chWarnings);
      }
    }
  }

  /**
   * Each score provider is checked by the validator service. Every violation becomes a warning and
   * the provider is dropped; a provider with no violations is stored.
   */
  private void readScoreProviderDefs(Element handlersElement, PlugIn plugIn)
  {
    if (handlersElement == null)
    {
      return;
    }

    NodeList scoreProviderList = handlersElement.getElementsByTagName("score-provider");
    for (int i = 0; i < scoreProviderList.getLength(); i++)
    {
      Element scoreProviderElem = (Element) scoreProviderList.item(i);
      String scoreProviderName = XmlUtil.getValueElementValue(scoreProviderElem, "name");
      String scoreProviderHandle = XmlUtil.getValueElementValue(scoreProviderElem, "handle");
      String scoreProviderGradeAction = XmlUtil.getValueElementValue(scoreProviderElem, "grade-action");
      String scoreProviderReviewAction = XmlUtil.getValueElementValue(scoreProviderElem, "review-action");
      boolean allowMultiple = Boolean.valueOf(XmlUtil.getValueElementValue(
          scoreProviderElem, "allow-multiple")).booleanValue();
      boolean attemptBased = Boolean.valueOf(XmlUtil.getValueElementValue(
          scoreProviderElem, "attempt-based")).booleanValue();
      String allowAttemptGradingStr =
          XmlUtil.getValueElementValue(scoreProviderElem, "allow-attempt-grading");
      // allow-attempt-grading defaults to true when it is empty, unlike allow-multiple and
      // attempt-based, which default to false.
      boolean allowAttemptGrading = StringUtil.isEmpty(allowAttemptGradingStr) ? true :
          Boolean.valueOf(allowAttemptGradingStr);

      ScoreProvider scoreProvider = new ScoreProvider();
      scoreProvider.setName(scoreProviderName);
      scoreProvider.setHandle(scoreProviderHandle);
      // The grade and review actions become plug-in URIs only when they are given; otherwise they
      // stay unset.
      if (StringUtil.notEmpty(scoreProviderGradeAction))
      {
        scoreProvider.setGradeAction(PlugInUtil.getUri(plugIn, scoreProviderGradeAction));
      }
      if (StringUtil.notEmpty(scoreProviderReviewAction))
      {
        scoreProvider.setReviewAction(PlugInUtil.getUri(plugIn, scoreProviderReviewAction));
      }
      scoreProvider.setAllowAttemptGrading(allowAttemptGrading);
      scoreProvider.setAllowMultiple(allowMultiple);
      scoreProvider.setAttemptBased(attemptBased);

      ConstraintViolation[] violations = ValidatorFactory.getInstance().validate(scoreProvider);
      if (violations != null && violations.length != 0)
      {
        for (ConstraintViolation violation : violations)
        {
          _manifestWarnings.add(new ValidationWarning(violation.getLocalizedMessage()));
        }
      }
      else
      {
        _package.addScoreProvider(scoreProvider);
      }
    }
  }

  /**
   * Parses type elements into pairs of action type and create text. Warnings go into the caller's
   * list, so any bad type keeps the whole handler out.
   */
  private List<ContentHandlerType> readContentHandlerTypes(Element typesElem,
      List<ValidationWarning> chWarnings)
  {
    List<ContentHandlerType> result = new ArrayList<ContentHandlerType>();
    if (typesElem != null)
    {
      NodeList typeList = typesElem.getElementsByTagName("type");
      for (int i = 0; i < typeList.getLength(); i++)
      {
        Element typeElem = (Element) typeList.item(i);
        ContentHandlerType.ActionType actionType = null;
        ContentHandlerType.CreateText createText = null;
        String handlerAction = XmlUtil.getValueElementValue(typeElem, "action-type");
        String handlerCreateText = XmlUtil.getValueElementValue(typeElem, "create-text");
        // A missing create-text means none.
        if (StringUtil.isEmpty(handlerCreateText))
        {
          handlerCreateText = ContentHandlerType.CreateText.none.name();
        }
        try
        {
          // valueOf is case-sensitive, and it also throws when action-type is missing, so both
          // cases produce the action warning.
          actionType = ContentHandlerType.ActionType.valueOf(handlerAction);
        }
        catch (Exception e)
        {
          chWarnings.add(new ValidationWarning(_bundle.getString("content.warning.handle"),
              _bundle.getString("content.warning.type.action", new String[]
              { handlerAction })));
        }
        try
        {
          createText = ContentHandlerType.CreateText.valueOf(handlerCreateText);
        }
        catch (Exception e)
        {
          chWarnings.add(new ValidationWarning(_bundle.getString("content.warning.handle"),
              _bundle.getString("content.warning.type.createText", new String[]
              { handlerCreateText })));
        }

        // A pair is kept only when both of its parts are valid.
        if ((actionType != null) && (createText != null))
        {
          result.add(new ContentHandlerType(actionType, createText));
        }
      }
    }
    // When in doubt, use those for collaborate.
    //
    if (result.isEmpty())
    {
      // With no valid types, for example when there is no types element, the handler gets one
      // collaborate/none type. Any type warnings still reject it.
      result.add(new ContentHandlerType(ContentHandlerType.ActionType.collaborate,
          ContentHandlerType.CreateText.none));
    }
    return result;
  }

  /*
   * Parses the links of the manifest into navigation items, mapping each link
   * type to its navigation family, subgroup, type, mask and entitlement.
   */
  private void readNavigationLinkDefs(Element linksElement, PlugIn plugIn,
      NavigationApplication app)
  {
    // A null links element adds nothing.
    if (linksElement != null)
    {
      // getElementsByTagName finds link elements at any depth, while the loop below counts only
      // the direct element children.
      NodeList linksList = linksElement.getElementsByTagName("link");

      // Verify linksList is the same as the links in this XML code.
      NodeList children = linksElement.getChildNodes();

      int realChildren = 0;
      for (int rc = 0; rc < children.getLength(); rc++)
      {
        Node child = children.item(rc);
        if ((child != null) && (child.getNodeType() == Node.ELEMENT_NODE))
        {
          realChildren++;
        }
      }

      int linksFound = linksList.getLength();
      // Example: a links element holding two link elements and one other element gives 2 against 3
      // and adds a warning. The two links are still processed.
      if (linksFound != realChildren)
      {
        String errMsg = _bundle.getString("navigation.message.invalid.links", new Object[]
        { linksFound, realChildren }); //$NON-NLS-1$
        String errMsg2 = _bundle.getString("navigation.warning.invalid.links"); //$NON-NLS-1$
        _manifestWarnings.add(new ValidationWarning(errMsg, errMsg2));
      }

      // Links already added to the course tools area, keyed by href.
      //
      Map<String, NavigationItem> communicationAndTools = new HashMap<String, NavigationItem>();
      for (int i = 0; i < linksList.getLength(); i++)
      {
        // A handle set by one of the link-type branches wins over the default built after the
        // branch chain.
        String handle = null;

        Element linkElem = (Element) linksList.item(i);
        String linkType = XmlUtil.getValueElementValue(linkElem, "type");
        String name = XmlUtil.getValueElementValue(linkElem, "name");
        String href = XmlUtil.getValueElementValue(linkElem, "url");
        String description = XmlUtil.getValueElementValue(linkElem, "description");
        String forcedEntitlementUid = XmlUtil.getValueElementValue(linkElem, "entitlement-uid");

        // Pull the icon nodes
        Element iconsElem = XmlUtil.getFirstNamedElement(linkElem, "icons");
        String iconList;

        // if we have an icons node, do stuff
        if (iconsElem != null)
        {
          // get the list item icon
          iconList = XmlUtil.getValueElementValue(iconsElem, "listitem");
        }
        else
        {
          iconList = null;
        }

        String family;
        String subGroup;
        NavigationItem.NavigationType navType;
        NavigationItem.ComponentType componentType;
        String entitlementUid;
        Mask mask;

        // Each known link type fixes the family, subgroup, navigation type, component type, mask
        // and entitlement. An unknown type is logged and skipped.
        if ("course_tool".equals(linkType))
        {
          /*
           * Course tool links are treated as top-level course links.
           * (NavigationItem.NavigationType.COURSE)
           */
          family = "0";
          subGroup = "course_tools";
          navType = NavigationItem.NavigationType.COURSE;
          componentType = NavigationItem.ComponentType.CP_ENTRY;
          entitlementUid = "course.control_panel.VIEW";
          mask = new Mask(3);
          // Course tool hrefs get the course query appended; the system and user tool branches
          // keep the href as written.
          href = formatCourseHref(href);
        }
        else if ("system_tool".equals(linkType))
        {
          family = "admin_main";
          subGroup = "system_tools";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.ADMIN_ENTRY;
          mask = new Mask(1);
          entitlementUid = "system.admin.VIEW";
        }
        else if ("cs_system_tool".equals(linkType))
        {
          family = "admin_main";
          subGroup = "content_system";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.ADMIN_ENTRY;
          mask = new Mask(1);
          entitlementUid = "bbcms.admin.VIEW";
        }
        else if ("user_tool".equals(linkType))
        {
          family = "0";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.SYSTEM_ENTRY;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("tool".equals(linkType))
        {
          // Skip duplicate links.
          //
          href = formatCourseHref(href);
          if (StringUtil.notEmpty(href) && communicationAndTools.containsKey(href))
          {
            continue;
          }

          family = "course_tools_area";
          subGroup = ""; // There is no associated subgroup
          navType = NavigationItem.NavigationType.COURSE;
          componentType = NavigationItem.ComponentType.COURSE_ENTRY;
          mask = new Mask(3);
          entitlementUid = "course.tools.VIEW";
        }
        else if ("communication".equals(linkType))
        {
          // Skip duplicate links.
          //
          href = formatCourseHref(href);
          if (StringUtil.notEmpty(href) && communicationAndTools.containsKey(href))
          {
            continue;
          }

          family = "course_tools_area";
          subGroup = ""; // There is no associated subgroup
          navType = NavigationItem.NavigationType.COURSE;
          componentType = NavigationItem.ComponentType.COURSE_ENTRY;
          mask = new Mask(3);
          entitlementUid = "course.tools.VIEW";
        }
        else if ("group_tool".equals(linkType))
        {
          family = "agroup";
          subGroup = ""; // no associated subgroup
          navType = NavigationItem.NavigationType.GROUP;
          componentType = NavigationItem.ComponentType.CHILD;
          // Group tool links get the course and group query appended.
          href = formatGroupHref(href);
          mask = new Mask(3);

          entitlementUid = "course.VIEW";
        }
        else if ("cs_action".equals(linkType))
        {
          family = "cs_action";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.NONE;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("cs_tool".equals(linkType))
        {
          family = "cs_tools";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.NONE;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("cs_modify_file".equals(linkType))
        {
          family = "cs_modify_file";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.NONE;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("cs_modify_folder".equals(linkType))
        {
          family = "cs_modify_folder";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.NONE;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("cs_manage_portfolio".equals(linkType))
        {
          family = "cs_manage_portfolio";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.NONE;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("cs_my_portfolios".equals(linkType))
        {
          family = "cs_my_portfolios";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.NONE;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("user_list_context_menu".equals(linkType))
        {
          family = "list_users";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.MENU_ITEM;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("nav_handle_param".equals(linkType))
        {
          // navhandle names a stored navigation item; its mask, entitlement and navigation type
          // are copied, and the handle itself becomes the family.
          family = XmlUtil.getValueElementValue(linkElem, "navhandle");
          String navComponentType = XmlUtil.getValueElementValue(linkElem, "component");

          // An empty navhandle adds a warning and returns from the method, so the remaining links
          // of this element are not read.
          if (StringUtil.isEmpty(family))
          {
            String errMsg = _bundle.getString("navigation.handle.required.message", //$NON-NLS-1$
                new Object[]
                { linkType });
            String errMsg2 = _bundle.getString("navigation.warning.handle");
            _manifestWarnings.add(new ValidationWarning(errMsg, errMsg2));
            return;
          }

          // Loader failures become unchecked exceptions, which end the manifest read.
          try
          {
            NavigationItemDbLoader nvItemDbLdr = (NavigationItemDbLoader) BbPersistenceManager
                .getInstance(_vi).getLoader("NavigationItemDbLoader");
            NavigationItem navItem = nvItemDbLdr.loadByInternalHandle(family);
            mask = navItem.getIsEnabledMask();
            entitlementUid = navItem.getEntitlementUid();
            navType = navItem.getNavigationType();
          }
          catch (InitializationException e)
          {
            throw new RuntimeException(e);
          }
          catch (PersistenceException e)
          {
            throw new RuntimeException(e);
          }

          subGroup = "";
          // component "context", in any case, makes a menu item; any other value gives NONE.
          if (StringUtil.notEmpty(navComponentType)
              && navComponentType.equalsIgnoreCase("context"))
          {
            componentType = NavigationItem.ComponentType.MENU_ITEM;
          }
          else
          {
            componentType = NavigationItem.ComponentType.NONE;
          }
        }
        else if ("course_list_context_menu".equals(linkType))
        {
          family = "list_courses";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.MENU_ITEM;
          mask = new Mask(3);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("user_in_course_context_menu".equals(linkType))
        {
          family = "cp_list_modify_users";
          subGroup = "";

          navType = NavigationItem.NavigationType.COURSE;
          componentType = NavigationItem.ComponentType.MENU_ITEM;
          mask = new Mask(3);
          entitlementUid = "course.VIEW";
        }
        else if ("gradebook_extension".equals(linkType))
        {
          family = "cp_gradebook";
          subGroup = "";
          navType = NavigationItem.NavigationType.COURSE;
          componentType = NavigationItem.ComponentType.MENU_ITEM;
          mask = new Mask(3);
          entitlementUid = "course.VIEW";
        }
        else if ("admin_console".equals(linkType))
        {
          family = "admin_main";
          // Admin console links get a handle made of the application key and navhandle, or just
          // the application key when navhandle is empty; for example vnd-app-settings or vnd-app.
          if (StringUtil.notEmpty(XmlUtil.getValueElementValue(linkElem, "navhandle")))
          {
            handle = app.getApplication() + "-"
              + XmlUtil.getValueElementValue(linkElem, "navhandle");
          }
          else
          {
            handle = app.getApplication();
          }
          subGroup = "system_tools";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.ADMIN_ENTRY;
          mask = new Mask(1);
          entitlementUid = "system.admin.VIEW";
        }
        else if ("admin_console_child".equals(linkType))
        {
          family = "bb-admin-console";
          // Child console entries always append navhandle to the application key.
          handle = app.getApplication() + "-"
              + XmlUtil.getValueElementValue(linkElem, "navhandle");
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.ADMIN_ENTRY;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("spellcheck_main".equals(linkType))
        {
          family = "admin_main";
          // Spellcheck links build their handle from the link's handle element, not from
          // navhandle.
          handle = app.getApplication() + "-"
              + XmlUtil.getValueElementValue(linkElem, "handle");
          subGroup = "system_tools";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.ADMIN_ENTRY;
          mask = new Mask(1);
          entitlementUid = "system.admin.VIEW";
        }
        else if ("spellcheck_edit".equals(linkType))
        {
          family = "bb-vtbe-tinymce-spellcheck-spellcheck-tools";
          handle = app.getApplication() + "-"
              + XmlUtil.getValueElementValue(linkElem, "handle");
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.ADMIN_ENTRY;
          mask = new Mask(1);
          entitlementUid = "system.admin.VIEW";
        }
        else if (linkType != null && linkType.startsWith(STR_VTBE_MASHUP))
        {
          // Example: vtbe_mashup_sys gives a SYSTEM item with the generic entitlement, and
          // vtbe_mashup_priv gives a COURSE item with the trusted content MODIFY entitlement. The
          // sys test looks at the end of the type; the priv test looks anywhere in it.
          family = "0";
          subGroup = STR_VTBE_MASHUP;
          navType = linkType.endsWith(STR_VTBE_MASHUP_SYS) ? NavigationItem.NavigationType.SYSTEM
              : NavigationItem.NavigationType.COURSE;
          componentType = NavigationItem.ComponentType.MENU_ITEM;
          mask = linkType.endsWith(STR_VTBE_MASHUP_SYS) ? new Mask(1) : new Mask(3);
          entitlementUid = linkType.contains(STR_VTBE_MASHUP_PRIVILEGED) ? "content.trustedcontent.MODIFY"
              : SYSTEM_GENERIC_ENTITLEMENT;
        }
        else
        {
          String errMsg = _bundle.getString("navigation.message.invalid", //$NON-NLS-1$
              new Object[]
              { name, linkType });
          String errMsg2 = _bundle.getString("navigation.warning.link"); //$NON-NLS-1$
          // Unknown link types are only logged and never added to the manifest warnings, so they
          // cannot reject a package.
          LogServiceFactory.getInstance().logWarning(
              String.format("%s - %s. %s", _package.getPlugIn().getUniqueHandle(),
                  errMsg, errMsg2));
          continue; // Don't do anything if we don't know what to
          // do with it
        }

        // For all the navigation link types which override the
        // entitlement uid, use the new entitlement uid instead.
        //
        if (StringUtil.notEmpty(forcedEntitlementUid))
        {
          // An entitlement-uid element replaces the entitlement of any link type, including the
          // one copied for nav_handle_param.
          entitlementUid = forcedEntitlementUid;
        }

        // For those link types where no handle is provided, use a
        // default value.
        //
        if (StringUtil.isEmpty(handle))
        {
          // The default handle is the application key, -nav-, then the handle element or else the
          // 1-based link position. For example, vnd-app with its first link and no handle gives
          // vnd-app-nav-1. findNavItem treats handles ending in -nav-<digits> as defaults.
          String specifiedHandle = XmlUtil.getValueElementValue(linkElem, "handle");
          handle = String.format("%s-nav-%s", app.getApplication(),
              StringUtil.notEmpty(specifiedHandle) ? specifiedHandle : String.valueOf(i + 1));
        }

        // Check for overrides to the location where it is displayed.
        if (StringUtil.isEmpty(subGroup))
        {
          // The subgroup element is used only when the link type set none, so fixed subgroups such
          // as course_tools cannot be overridden.
          String specifiedSubgroup = XmlUtil.getValueElementValue(linkElem, "subgroup");
          if (StringUtil.notEmpty(specifiedSubgroup))
          {
            subGroup = specifiedSubgroup;
          }
        }

        NavigationItem navigationItem = new NavigationItem();
        navigationItem.setInternalHandle(handle);
        navigationItem.setLabel(name);
        navigationItem.setApplication(app.getApplication());
        navigationItem.setFamily(family);
        navigationItem.setSubGroup(subGroup);
        navigationItem.setDescription(description);

        navigationItem.setNavigationType(navType);
        navigationItem.setComponentType(componentType);

        navigationItem.setIsEnabledMask(mask);
        navigationItem.setEntitlementUid(entitlementUid);

        String cookedSrc = null;
        String cookedHref;
        // javascript: hrefs, matched ignoring case, are kept exactly as written; all others become
        // plug-in URIs.
        if (StringUtil.notEmpty(href) && href.toLowerCase().startsWith("javascript:"))
        {
          // support javascript for course/system tool
          cookedHref = href;
        }
        else
        {
          cookedHref = PlugInUtil.getUri(plugIn, href);
        }

        if (StringUtil.notEmpty(iconList))
        {
          cookedSrc = PlugInUtil.getUri(plugIn, iconList);
        }
        navigationItem.setHref(cookedHref);
        navigationItem.setSrc(cookedSrc);

        try
        {
          // Only links that validate are stored, and only those in the course tools family are
          // recorded for the duplicate check.
          navigationItem.validate();
          _package.addNavigationLink(navigationItem);

          // If a link in communications or tools
          // has been declared and successfully validated,
          // add or overwrite the link in the map.
          //
          if (StringUtil.notEmpty(href) && "course_tools_area".equals(family))
          {
            communicationAndTools.put(href, navigationItem);
          }
        }
        catch (ValidationException ve)
        {
          // A link that fails validation is dropped and its warnings join the manifest warnings.
          List<ValidationWarning> nlWarnings = ve.getWarnings();
          _manifestWarnings.addAll(nlWarnings);
        }
      }
    }
  }
  
  public static String formatCourseHref(String orig)
  {
    if (orig.indexOf("?") < 0)
    {
      orig += "?";
    }
    else
    {
      orig += "&";
    }
    orig += STR_CRS_LINK_PARAMS;

    return orig;
  }

  /**
   * Like formatCourseHref, but with the content token added as well, and null is returned
   * unchanged so that absent content handler actions stay null.
   */
  public static String formatContentHref(String orig)
  {
    if (orig == null)
    {
      return null;
    }

    if (orig.indexOf("?") < 0)
    {
      orig += "?";
    }
    else
    {
      orig += "&";
    }
    orig += STR_CONTENT_PARAMS;

    return orig;
  }

  /**
   * Appends the course and group query, with ? or & as the href requires. The argument must not be
   * null.
   */
  public static String formatGroupHref(String orig)
  {
    if (orig.indexOf("?") < 0)
    {
      orig += "?";
    }
    else
    {
      orig += "&";
    }
    orig += STR_GRP_LINK_PARAMS;

    return orig;
  }

  /**
   * Returns the live list, so callers also see warnings that install adds later.
   */
  public List<ValidationWarning> getWarnings()
  {
    return _manifestWarnings;
  }

  /**
   * Replaces the plug-in's web app directory with the whole unpacked archive. For signed packages
   * it also keeps a copy of the archive as the plug-in's war file.
   */
  private void installWebApp() throws IOException
  {
    PlugIn plugIn = _package.getPlugIn();
    // unzip the war to the proper location
    File webAppLoc = _pinMgr.getWebAppLocation(plugIn, _vi);
    // delete the directory if it already exists for some reason
    FileUtil.delete(webAppLoc);

    // The old directory is deleted first, so files dropped from the new version do not remain.
    // Extraction errors are reported as one IOException that points to the log.
    ZipResult result = ZipUtil.Default.unzip(_zipLocation, webAppLoc);
    if (result.hasErrors())
    {
      throw new IOException("Error extracting plugin from " + _zipLocation //$NON-NLS-1$
          + " -- see log file for details"); //$NON-NLS-1$
    }

    // Unsigned packages skip the war copy.
    if (!isUnsigned())
    {
      // copy the war file to the proper location
      File pluginDir = _pinMgr.getPlugInDir(plugIn, _vi);
      // copyFile places the archive in the plug-in directory under its own name; that copy is then
      // moved to the war file path the manager gives.
      FileUtil.copyFile(_zipLocation, pluginDir);
      // rename the war file to the proper plug in .war
      File copiedWar = new File(pluginDir, _zipLocation.getName());
      File targetFile = _pinMgr.getWarFile(plugIn, _vi);
        FileUtil.moveFile(copiedWar, targetFile);
    }
  }

  /**
   * Performs the install as a privileged action. It works out which status to restore, marks the
   * plug-in CORRUPT while working, and sets the final status only after every step has succeeded.
   */
  private class InstallAction implements PrivilegedExceptionAction<Object>
  {
    private static final String WEB_INF_DIR_NAME = "WEB-INF";
    private static final String REPORTS_DIR_NAME = "reports";

    private final PlugIn _installing;
    private final PlugIn _existing;
    /**
     * False means a same-version reinstall of a non-corrupt plug-in, which skips the component
     * updates in PackageInstallTransaction.
     */
    private boolean _isNewerVersion;

    private InstallAction(PlugIn installing, PlugIn existing)
    {
      _installing = installing;
      _existing = existing;
      _isNewerVersion = true;
    }

    public Object run() throws Exception
    {
      try
      {
        BbPersistenceManager bbpm = BbPersistenceManager.getInstance(_vi);
        PlugInDbPersister pip = (PlugInDbPersister) bbpm.getPersister("PlugInDbPersister");

        PlugIn.Status successfulStatus = null;
        PlugIn.Status existingStatus = null;
        if (_existing != null)
        {
          // A corrupt plug-in is treated as a different version, so all of its components are
          // written again.
          boolean isSameVersion = _existing.getVersion().compare(_installing.getVersion()) == 0;

          existingStatus = _existing.getStatus();
          if (existingStatus == PlugIn.Status.CORRUPT)
          {
            // when you have a corrupt plugin and you re-install it, you would expect
            // that it would be like a completely different install. so we wouldn't
            // use the cached version - act like we were a new version.
            isSameVersion = false;
          }

          successfulStatus = existingStatus;
          // Reusing the existing id makes every later persist update the installed plug-in's rows
          // instead of creating new ones.
          _installing.setId(_existing.getId());

          // Deactivate existing plugin.
          if (existingStatus != PlugIn.Status.INACTIVE &&
              existingStatus != PlugIn.Status.CORRUPT)
          {
            // if the previous status was not Inactive and it wasn't corrupt...
            // Set inactive to allow web apps to come offline
            _pinMgr.deactivatePlugIn(_installing.getId());
            try
            {
              // The manager's undeploy delay is waited out after deactivation and before any files
              // are replaced. An interrupt ends the wait early and is only logged.
              Thread.sleep(_pinMgr.getUndeployDelay());
            }
            catch (InterruptedException e)
            {
              LogServiceFactory.getInstance().logDebug("Interrupted", e);
            }
            // Records the status the plug-in now has, so the final comparison sees a change and
            // applies the wanted status again.
            existingStatus = PlugIn.Status.INACTIVE;
          }

          // For the same version, the handle, version and deploy type are copied from the
          // installed plug-in, and successfulStatus stays the old status. A new version takes
          // whatever status the read PlugIn carries and clears the old plug-in for update.
          if (isSameVersion)
          {
            _isNewerVersion = false;
            // Copy in plug-in info from existing plug-in.
            _installing.setHandle(_existing.getHandle());
            _installing.setVersion(_existing.getVersion());
            _installing.setDeployType(_existing.getDeployType());
          }
          else
          {
            // get the status after installation from the
            // content of the manifest
            successfulStatus = _installing.getStatus();
            // clear the existing plug in for the update
            _pinMgr.clearForUpdate(_existing.getId());
          }
        }
        else
        {
          // A first install ends with the DEFAULT status.
          successfulStatus = PlugIn.Status.DEFAULT;
        }

        // cover corrupt plug ins.. if the status of the plug in was corrupt,
        // and we don't do anything about it, it will stay corrupt forever. so if
        // we were able to get a successful status from before, then reset it to
        // default
        if (successfulStatus == PlugIn.Status.CORRUPT)
        {
          // A chosen status of CORRUPT is replaced by DEFAULT, so a reinstall can bring a corrupt
          // plug-in back.
          successfulStatus = PlugIn.Status.DEFAULT;
        }

        // persist it before doing anything else so nobody else screws
        // with it while we're working
        _installing.setStatus(PlugIn.Status.CORRUPT);

        // This first persist stores the plug-in as CORRUPT; if any later step throws, it stays
        // that way.
        pip.persist(_installing);
        // Caches are cleared after each persist, so the manager reads the stored state.
        _pinMgr.invalidateCaches();
        installWebApp();
        // _package's plug-in is the same object that install passed in as _installing.
        File webAppLoc = _pinMgr.getWebAppLocation(_package.getPlugIn(), _vi);

        // update the database from the schema dirs
        updateSchema(webAppLoc);

        // the code below is executed when the plugIn is marked as corrupt by default
        // then marked as successful at the end of the call if all goes well
        // if something fails, it will stay corrupt
        ConnectionManager connectionManager = BbDatabase.getInstance(_vi).getConnectionManager();
        // Schema updates run before this transaction and outside it; all the component writes
        // share one connection inside PackageInstallTransaction.
        connectionManager.performTransaction(new PackageInstallTransaction());

        // reload the plug in manager
        _pinMgr.reInit();

        // Reports are imported after reInit and outside the transaction; an import failure leaves
        // the plug-in marked CORRUPT.
        processReports(webAppLoc);

        // if the status changed, take proper action to restore
        // the original status or implement any new status.
        if (existingStatus != null && successfulStatus != existingStatus)
        {
          // then see if we need to do anything else.
          if (successfulStatus == PlugIn.Status.AVAILABLE)
          {
            // Example: an AVAILABLE plug-in reinstalled at the same version was deactivated above,
            // so existingStatus is INACTIVE against a successfulStatus of AVAILABLE, and
            // enablePlugIn is called.
            _pinMgr.enablePlugIn(_installing.getId());
          }
          else if (successfulStatus == PlugIn.Status.UNAVAILABLE)
          {
            _pinMgr.disablePlugIn(_installing.getId());
          }
          else
          {
            // Inactive
            _pinMgr.deactivatePlugIn(_installing.getId());
          }
        }
        else
        {
          // With no change of status, for example on a first install where there is no existing
          // status, the wanted status is persisted directly.
          _installing.setStatus(successfulStatus);
          pip.persist(_installing);
          _pinMgr.invalidateCaches();
        }
        return null;
      }
      catch (PersistenceException e)
      {
        // A BadPackageDefException found as the cause is rethrown on its own, so install can
        // report its message. Other persistence errors are logged and rethrown.
        Throwable nested = e.getCause();
        if (nested != null && nested instanceof BadPackageDefException)
        {
          throw (BadPackageDefException) nested;
        }

        LogServiceFactory.getInstance().logError("Error persisting plug in", e);
        throw e;
      }
    }

    /**
     * Reports are looked up in WEB-INF/reports, or in reports at the web app root when the first
     * directory does not exist.
     */
    private void processReports(File webAppLoc) throws ImportValidationException
    {
      File webinfDir = new File(webAppLoc, WEB_INF_DIR_NAME);
      File reportsLoc = new File(webinfDir, REPORTS_DIR_NAME);
      if (!reportsLoc.exists())
      {
        reportsLoc = new File(webAppLoc, REPORTS_DIR_NAME);
      }

      for (String report : _package.getReportPackageFileNames())
      {
        // Each name is resolved inside the reports directory; a name that leads outside it throws
        // IllegalArgumentException.
        File reportLoc = resolveInside(reportsLoc, report);
        ReportDefinitionPackageImporter importer = new ReportDefinitionPackageImporter(reportLoc);
        // Imported reports are tied to the installed plug-in's id.
        importer.setPluginId(_installing.getId());
        importer.execute();
      }
    }

    /**
     * For each database named by schema-dir elements, resolves its directories inside the schema
     * base directory and runs the matching updater with a plug-in logger.
     */
    private void updateSchema(File webAppLoc) throws SQLException, InstantiationException,
        IllegalAccessException, ClassNotFoundException, ParserConfigurationException, SAXException,
        IOException, InitializationException
    {
      File schemaBaseDirLoc = _package.getSchemaBaseDir(webAppLoc);
      Map<PackageDef.SchemaDatabase, List<String>> schemaDirMap = _package.getSchemaDirs();
      for (Map.Entry<PackageDef.SchemaDatabase, List<String>> entry : schemaDirMap.entrySet())
      {
        List<File> schemaDirs = new ArrayList<File>();
        for (String schemaDir : entry.getValue())
        {
          File schemaDirLoc = resolveInside(schemaBaseDirLoc, schemaDir);
          schemaDirs.add(schemaDirLoc);
        }

        DbSchemaUpdater viUpdater = null;
        // Stats and Default select separate updater instances.
        switch (entry.getKey())
        {
          case Stats:
            viUpdater = DbSchemaUpdaterFactory.getStatsInstance(schemaDirs);
            break;
          case Default:
            viUpdater = DbSchemaUpdaterFactory.getInstance(schemaDirs);
            break;
          default:
            break;
        }
        viUpdater.setLogger(new PlugInLoggerImpl());
        viUpdater.update();
      }
    }

    /**
     * Returns the file for name under baseDir after comparing canonical paths. Example: base
     * /w/reports with name ../x resolves to /w/x and throws. /w/reportsX is rejected too, because
     * the prefix includes the separator, while the base itself is allowed.
     */
    private File resolveInside(File baseDir, String name)
    {
      File file = new File(baseDir, name);
      try
      {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix))
        {
          throw new IllegalArgumentException("Path is outside the plug-in directory: " + name);
        }
      }
      catch (IOException e)
      {
        // Failing to canonicalise either path is treated like a path outside the base.
        throw new IllegalArgumentException(e);
      }
      return file;
    }

    /**
     * Persists the plug-in and its components on the connection that performTransaction supplies.
     */
    private class PackageInstallTransaction extends DatabaseTransaction
    {
      /**
       * Persisters and loaders are fetched from their default instances once per transaction
       * object.
       */
      private final PlugInDbPersister _pip = PlugInDbPersister.Default.getInstance();
      private final ContentHandlerDbPersister _chp = ContentHandlerDbPersister.Default.getInstance();
      private final NavigationApplicationDbPersister _appPersister =
          NavigationApplicationDbPersister.Default.getInstance();
      private final NavigationApplicationDbLoader _appLoader =
          NavigationApplicationDbLoader.Default.getInstance();
      private final NavigationItemDbPersister _navPersister = NavigationItemDbPersister.Default
          .getInstance();
      private final NavigationItemDbLoader _navLoader = NavigationItemDbLoader.Default.getInstance();
      private final EntitlementDbLoader _entitlementLoader = EntitlementDbLoader.Default
          .getInstance();
      private final EntitlementDbPersister _entitlementPersister = EntitlementDbPersister.Default
          .getInstance();
      private final CourseRoleEntitlementDbLoader _ceLoader = CourseRoleEntitlementDbLoader.Default
          .getInstance();
      private final CourseRoleEntitlementDbPersister _cePersister = CourseRoleEntitlementDbPersister.Default
          .getInstance();
      private final SystemRoleEntitlementDbLoader _seLoader = SystemRoleEntitlementDbLoader.Default
          .getInstance();
      private final SystemRoleEntitlementDbPersister _sePersister = SystemRoleEntitlementDbPersister.Default
          .getInstance();
      private final ModuleTypeDbPersister _mtp = ModuleTypeDbPersister.Default.getInstance();
      private final ModuleTypeDbLoader _mtl = ModuleTypeDbLoader.Default.getInstance();
      private final ChannelDbLoader _channelLoader = ChannelDbLoader.Default.getInstance();
      private final ChannelDbPersister _channelPersister = ChannelDbPersister.Default.getInstance();
      private final ModuleDbLoader _ml = ModuleDbLoader.Default.getInstance();
      private final ModuleDbPersister _mp = ModuleDbPersister.Default.getInstance();
      private final ModuleModuleGroupDbPersister _modModGroupPersister = ModuleModuleGroupDbPersister.Default
          .getInstance();
      private final ModuleModuleGroupDbLoader _modModGroupLoader = ModuleModuleGroupDbLoader.Default
          .getInstance();
      private final DataIntegrationHandlerManager _dataIntegrationHandlerManager = DataIntegrationHandlerManagerFactory
          .getInstance();

      public PackageInstallTransaction() throws PersistenceException
      {
        super("PackageInstallTransaction");
      }

      @Override
      public void run(Connection conn) throws PersistenceException
      {
        try
        {
          // Skipped for a same-version reinstall of a healthy plug-in, which leaves its stored
          // components as they are.
          if (_isNewerVersion)
          {
            // Persist the plug in data
            _pip.persist(_installing, conn);
            // then the rest of its components, noting whether any were found
            boolean hasComponents = false;
            // |= evaluates every update even after one has returned true, so each kind of
            // component is processed. A plug-in that declares only schema dirs still gets true
            // from the last line.
            hasComponents |= updateEntitlements(conn);
            hasComponents |= updateScoreProviders();
            hasComponents |= updateNavApps(conn);
            hasComponents |= updateContentHandlers(conn);
            hasComponents |= updateNavItems(conn);
            hasComponents |= updateModuleTypes(conn);
            hasComponents |= updateChannels(conn);
            hasComponents |= updateModules(conn);
            hasComponents |= updateDataIntegrationHandlers();
            hasComponents |= updateWebServiceEntitlements();
            hasComponents |= !_package.getSchemaDirs().isEmpty();
            // A plug-in with nothing to install only gets a warning, not a failure.
            if (!hasComponents)
            {
              // a plug in without components only gets a warning
              String warning = _bundle.getString("plugin.warning.no.components");
              _manifestWarnings.add(new ValidationWarning(warning, ""));
            }
          }
        }
        catch (Exception e)
        {
          // Every failure becomes a PersistenceException with the original as its cause.
          throw new PersistenceException("Error persisting plugin", e);
        }
      }

      /**
       * Deletes all handlers of the installed plug-in, then saves each declared handler with its
       * links under the installing id. Nothing is matched or reused.
       */
      private boolean updateDataIntegrationHandlers()
      {
        boolean hasComponents = false;
        if (_existing != null)
        {
          _dataIntegrationHandlerManager.deleteHandlersByPluginId(_existing.getId());
        }
        for (DataIntegrationHandler handler:_package.getDataIntegrationHandlers())
        {
          handler.setPluginsId(_installing.getId());
          List<DataIntegrationHandlerLink> customLinks = _package
              .getDataIntegrationHandlerLinks(handler);

          _dataIntegrationHandlerManager.saveHandlerAndCustomLinks(handler, customLinks);
          hasComponents = true;
        }
        return hasComponents;
      }

      /**
       * Matches old and new content handlers by handle. Old handlers of the installed plug-in that
       * the manifest dropped are deleted, and matched ones are updated in place.
       */
      private boolean updateContentHandlers(Connection conn) throws PersistenceException,
          ValidationException
      {
        boolean hasComponents = false;
        List<ContentHandler> packageHandlers = _package.getContentHandlers();
        List<ContentHandler> oldHandlers = new ArrayList<ContentHandler>();
        if (_existing != null)
        {
          // if the old install has a handler with the same handle as one of
          // the new ones, copy the old one's ID into the new one instead of
          // deleting the old one and creating a new one - otherwise, delete
          // the old one
          for (ContentHandler ch : _pinMgr.getContentHandlers())
          {
            // Only handlers owned by the installed plug-in are considered here.
            if (ch.getPlugInId().equals(_existing.getId()))
            {
              if (findContentHandler(packageHandlers, ch) == null)
              {
                // the content handler we found is not in the new set, so
                // delete it
                _chp.deleteById(ch.getId(), conn);
              }
              else
              {
                // we found it, so save it to our old ones list
                oldHandlers.add(ch);
              }
            }
          }
        }

        // iterate over the content handlers from the plug in def
        for (ContentHandler ch : packageHandlers)
        {
          hasComponents = true;
          if (_existing != null)
          {
            // if there's an old handler with this same handle, set the new
            // one's ID so we can update instead of creating a new one
            ContentHandler oldHandler = findContentHandler(oldHandlers, ch);
            // The old id and availability are kept, so an updated handler stays available or
            // unavailable as before; new handlers keep the unavailable state set during parsing.
            if (oldHandler != null)
            {
              ch.setId(oldHandler.getId());
              ch.isAvailable(oldHandler.isAvailable());
            }
          }

          ch.setPlugInId(_installing.getId());
          _chp.persist(ch, conn);
        }

        return hasComponents;
      }

      /**
       * Linear search by exact handle; the first match wins, and null is returned when there is
       * none.
       */
      private ContentHandler findContentHandler(List<ContentHandler> haystack, ContentHandler needle)
      {
        ContentHandler result = null;
        for (ContentHandler ch : haystack)
        {
          if (ch.getHandle().equals(needle.getHandle()))
          {
            result = ch;
            break;
          }
        }
        return result;
      }

      /**
       * Score providers with no plug-in id are indexed by handle, so a declared provider with the
       * same handle reuses that row's id. Unmatched handles get a null id and are persisted as new
       * rows.
       */
      private boolean updateScoreProviders() throws PersistenceRuntimeException
      {
        ScoreProviderDAO dao = ScoreProviderDAO.get();
        List<ScoreProvider> noPluginScoreProviders = dao.getAllWithNullPluginId();
        Map<String, Id> handleToPk1Map = new HashMap<String, Id>(noPluginScoreProviders.size());
        for (ScoreProvider sp : noPluginScoreProviders)
        {
          handleToPk1Map.put(sp.getHandle(), sp.getId());
        }

        boolean hasComponents = false;
        for (ScoreProvider scoreProvider : _package.getScoreProviders())
        {
          hasComponents = true;

          scoreProvider.setPluginId(_installing.getId());
          // add back original db id
          scoreProvider.setId(handleToPk1Map.get(scoreProvider.getHandle()));

          dao.persist(scoreProvider);
        }

        return hasComponents;
      }

      /**
       * Deletes old applications whose key is no longer declared, then persists each declared one.
       * An application whose key matches an old one takes over its id, masks and enabled states,
       * so admin settings survive.
       */
      private boolean updateNavApps(Connection conn) throws ValidationException, PersistenceException
      {
        boolean hasComponents = false;
        List<NavigationApplication> packageNavApps = _package.getApplications();
        List<NavigationApplication> oldNavApps = new ArrayList<NavigationApplication>();
        if (_existing != null)
        {
          oldNavApps.addAll(_appLoader.loadByPluginId(_existing.getId(), conn));

          for (NavigationApplication oldNavApp : oldNavApps)
          {
            if (findNavApp(packageNavApps, oldNavApp) == null)
            {
              // Delete associations
              _appPersister.deleteById(oldNavApp.getId(), conn);
            }
          }
        }

        for (NavigationApplication app : packageNavApps)
        {
          hasComponents = true;
          app.setPlugInId(_installing.getId());

          /*
           * Duplicate Check. Verify that a navigation application with the same
           * handle doesn't exist already.
           */
          if (_existing != null)
          {
            NavigationApplication oldNavApp = findNavApp(oldNavApps, app);
            if (oldNavApp != null)
            {
              app.setId(oldNavApp.getId());
              app.setIsEnabledMask(oldNavApp.getIsEnabledMask());
              app.setAllowGuestMask(oldNavApp.getAllowGuestMask());
              app.setAllowObserverMask(oldNavApp.getAllowObserverMask());
              app.setCourseEnabledState(oldNavApp.getCourseEnabledState());
              app.setOrgEnabledState(oldNavApp.getOrgEnabledState());
            }
          }
          _appPersister.persist(app, conn);
        }
        return hasComponents;
      }

      /**
       * Matches on the application key only; the first match wins.
       */
      private NavigationApplication findNavApp(List<NavigationApplication> haystack,
          NavigationApplication needle)
      {
        NavigationApplication result = null;
        for (NavigationApplication a : haystack)
        {
          if (a.getApplication().equals(needle.getApplication()))
          {
            result = a;
            break;
          }
        }
        return result;
      }

      /**
       * Collects the old items through the applications stored for the installed plug-in id and
       * deletes those findNavItem cannot match. Each declared item is then persisted, reusing the
       * id, handle, enabled mask, visibility and launch flag of its match.
       */
      private boolean updateNavItems(Connection conn) throws ValidationException,
          PersistenceException
      {
        boolean hasComponents = false;
        List<NavigationItem> packageNavItems = _package.getNavigationLinks();
        List<NavigationItem> oldNavItems = new ArrayList<NavigationItem>();
        if (_existing != null)
        {
          List<NavigationApplication> apps = _appLoader.loadByPluginId(_existing.getId(), conn);
          for (NavigationApplication a : apps)
          {
            oldNavItems.addAll(_navLoader.loadByApplication(a.getApplication(), conn));
          }

          for (NavigationItem oldNavItem : oldNavItems)
          {
            if (findNavItem(packageNavItems, oldNavItem) == null)
            {
              // Delete associations
              _navPersister.deleteById(oldNavItem.getId(), conn);
            }
          }
        }

        for (NavigationItem ni : _package.getNavigationLinks())
        {
          hasComponents = true;
          if (_existing != null)
          {
            NavigationItem oldNavItem = findNavItem(oldNavItems, ni);
            if (oldNavItem != null)
            {
              // maintain original Id
              ni.setId(oldNavItem.getId());
              // maintain original handle
              ni.setInternalHandle(oldNavItem.getInternalHandle());
              // don't change the enabled mask on the previously loaded
              // custom links
              ni.setIsEnabledMask(oldNavItem.getIsEnabledMask());
              // maintain original visibility and launch in mask
              ni.setIsVisible(oldNavItem.getIsVisible());
              ni.setLaunchInd(oldNavItem.getLaunchInd());
            }
          }

          _navPersister.persist(ni, conn);
        }
        return hasComponents;
      }

      private NavigationItem findNavItem(List<NavigationItem> haystack, NavigationItem needle)
      {
        NavigationItem result = null;
        // Example: vnd-app-nav-3 matches the default pattern, while vnd-app-settings does not.
        boolean defaultHandle = needle.getInternalHandle().matches(".*-nav-\\d+$");
        for (NavigationItem ni : haystack)
        {
          boolean handlesEqual = ni.getInternalHandle().equals(needle.getInternalHandle());
          /*
           * To allow upgrades to occur cleanly, there are three points we can use
           * to recognize "the same link."
           * 
           * 1) The handles are the same. This condition by itself is sufficient
           * as long as the handle was assigned by the plugin developer.
           * 
           * 2) If the handle is not assigned by the plugin developer, then they
           * are always going to be a variation on the pattern "-nav-1", "-nav-2"
           * , etc. Without a handle to definitively identify that the link is
           * distinct, we must rely on other means of verification to determine if
           * they are identical.
           * 
           * 3) If type, componentType, navigation type, and label are identical,
           * we can be reasonably sure that the link is a duplicate of the link we
           * are trying to match.
           * 
           * It is acceptable to decide that if any one of them is satisfied, it
           * is sufficient to identify the two links as duplicates.
           */
          if (handlesEqual && !defaultHandle)
          {
            // manifest provided unique handles in both locations
            result = ni;
            break;
          }

          // This test runs for every candidate, so even an item with a developer-set handle
          // matches an old item with the same family, component type, navigation type and label.
          if ((ni.getFamily().equals(needle.getFamily()))
              && (ni.getComponentType() == needle.getComponentType())
              && (ni.getNavigationType() == needle.getNavigationType())
              && (ni.getPersistentLabel().equals(needle.getPersistentLabel())))
          {
            // manifest did the same as far as we're concerned,
            // grab the old one
            result = ni;
            break;
          }
        }
        return result;
      }

      /**
       * Removes stored entitlements of this plug-in that the manifest dropped, then creates each
       * declared entitlement whose uid does not exist anywhere yet. Existing entitlements are left
       * unchanged, and role grants are copied only for newly created ones.
       */
      private boolean updateEntitlements(Connection conn) throws ValidationException,
          PersistenceException
      {
        boolean hasComponents = false;
        List<Entitlement> packageEntitlements = _package.getEntitlements();
        // Loaded by the installing id, which equals the existing id on an upgrade.
        Entitlements preExistingEntitlements = _entitlementLoader
            .loadByPlugInId(_installing.getId());

        Iterator<Entitlement> entitlementsItr = preExistingEntitlements.iterator();
        while (entitlementsItr.hasNext())
        {
          Entitlement e = entitlementsItr.next();
          // Membership uses the equality that Entitlement defines.
          if (!packageEntitlements.contains(e))
          {
            // found a record in the database that isn't in the
            // manifest, so delete it from the database
            _entitlementPersister.deleteById(e.getId(), conn);
          }
        }

        for (Entitlement e : packageEntitlements)
        {
          hasComponents = true;
          // do we have an entitlement by this name already?
          Entitlement preExistingEntitlement = _entitlementLoader.loadByEntitlementUid(e
              .getEntitlementUid());
          if (preExistingEntitlement == null)
          {
            // there was no entitlement by this name, so we need to
            // create a new one
            e.setPlugInId(_installing.getId());
            _entitlementPersister.persist(e, conn);

            // copy the role entitlements of the template entitlement
            // to the new entitlement
            String template = _package.getEntitlementTemplate(e.getEntitlementUid());
            // Example: a new vnd.tool.VIEW with template course.VIEW is granted to every course
            // role and system role that holds course.VIEW.
            if (StringUtil.notEmpty(template))
            {
              // first copy the template entitlement's course role entitlements
              List<RoleEntitlement> courseRoles = _ceLoader.loadByEntitlementId(template, conn);
              for(RoleEntitlement oldRoleEnt : courseRoles)
              {
                RoleEntitlement newRoleEnt = new RoleEntitlement(e.getEntitlementUid());
                newRoleEnt.setRoleIdentifier(oldRoleEnt.getRoleIdentifier());
                _cePersister.persist(newRoleEnt, conn);
              }

              // then copy the template entitlement's system role entitlements
              List<RoleEntitlement> sysRoles = _seLoader.loadByEntitlementId(template, conn);
              for(RoleEntitlement oldRoleEnt : sysRoles)
              {
                RoleEntitlement newRoleEnt = new RoleEntitlement(e.getEntitlementUid());
                newRoleEnt.setRoleIdentifier(oldRoleEnt.getRoleIdentifier());
                _sePersister.persist(newRoleEnt, conn);
              }
            }
          }
        }
        return hasComponents;
      }

      /**
       * Creates each channel whose ext ref is not found; the loader's PersistenceException is the
       * not-found signal. Channels that already exist are not updated.
       */
      private boolean updateChannels(Connection conn) throws ValidationException,
          PersistenceException
      {
        boolean hasComponents = false;
        List<Channel> channels = _package.getChannels();
        for (Channel channel : channels)
        {
          hasComponents = true;
          try
          {
            _channelLoader.heavyLoadByExtRef(channel.getExtRef());
          }
          catch (PersistenceException ch)
          {
            // this channel doesn't yet exist, so we must create it
            channel.setPlugInId(_installing.getId());
            _channelPersister.persist(channel, conn);
          }
        }
        return hasComponents;
      }

      /**
       * Matches module types by ext ref. Old types the manifest dropped are deleted, and matched
       * types keep their id and enabled flag.
       */
      private boolean updateModuleTypes(Connection conn) throws KeyNotFoundException,
          PersistenceException, ValidationException
      {
        boolean hasModuleTypes = false;
        List<ModuleType> packageModuleTypes = _package.getModuleTypes();
        List<ModuleType> oldModuleTypes = new ArrayList<ModuleType>();
        if (null != _existing)
        {
          oldModuleTypes.addAll(_mtl.loadByPluginId(_existing.getId(), conn));
          for (ModuleType oldModuleType : oldModuleTypes)
          {
            if (findModuleType(packageModuleTypes, oldModuleType) == null)
            {
              // Delete associations
              _mtp.deleteById(oldModuleType.getId(), conn);
            }
          }
        }

        for (ModuleType type : packageModuleTypes)
        {
          hasModuleTypes = true;
          type.setPlugInId(_installing.getId());

          if (null != _existing)
          {
            ModuleType oldMt = findModuleType(oldModuleTypes, type);
            if (oldMt != null)
            {
              // we want to keep the same ID and enabled info
              // as the old type for upgrades
              type.setId(oldMt.getId());
              type.setEnabledInd(oldMt.getEnabledInd());
            }
          }
          _mtp.persist(type, conn);
        }
        return hasModuleTypes;
      }

      private ModuleType findModuleType(List<ModuleType> haystack, ModuleType needle)
      {
        ModuleType result = null;
        for (ModuleType m : haystack)
        {
          if (m.getExtRef().equals(needle.getExtRef()))
          {
            result = m;
            break;
          }
        }
        return result;
      }

      /**
       * Deletes old modules the manifest dropped, except user-created ones, then registers each
       * declared module and adds any missing module-group links.
       */
      private boolean updateModules(Connection conn) throws KeyNotFoundException,
          PersistenceException, ValidationException
      {
        boolean hasModules = false;
        List<Module> packageModules = _package.getModules();
        List<Module> oldModules = new ArrayList<Module>();
        if (null != _existing)
        {
          oldModules.addAll(_ml.loadHeavyByPluginId(_existing.getId(), conn));
          for (Module oldModule : oldModules)
          {
            /*
             * If there are existing modules which aren't in the package and which
             * are associated with this plugin, delete them. User created modules,
             * whose ext ref is their own pk1, are kept.
             */
            if ((findModule(packageModules, oldModule) == null) && !isUserCreatedModule(oldModule))
            {
              _mp.deleteById(oldModule.getId());
            }
          }
        }

        for (Module module : packageModules)
        {
          hasModules = true;
          module.setPlugInId(_installing.getId());
          // Force module to disabled if it is not associated with
          // a group.
          boolean moduleAvailable = _package.getModuleGroups(module).size() != 0;
          module.setEnabledInd(moduleAvailable);

          if (null != _existing)
          {
            Module oldM = findModule(oldModules, module);
            // copy the old enabled_ind incase the module
            // already exists and we overwrite the values
            // to update it. for example, if that module
            // was disabled originally, it'll still be enabled
            // after we overwrite the values, so disable it
            // again so that we don't change the state
            if (oldM != null)
            {
              module.setId(oldM.getId());
              // A previously disabled module stays disabled, and an enabled one stays enabled only
              // if it still has a group.
              module.setEnabledInd(oldM.getEnabledInd() && moduleAvailable);

              if (null != module.getPortalExtraInfo() && null != oldM.getPortalExtraInfo())
              {
                // if we have an extra info, make sure it get ID
                // from the old extra info
                module.getPortalExtraInfo().setId(oldM.getPortalExtraInfo().getId());
              }

              // remove old module group associations if the module has no groups.
              if (!moduleAvailable)
              {
                // Without groups, the old group links are removed, so the module leaves every
                // group.
                _modModGroupPersister.deleteByModuleId(module.getId());
              }
            }
          }
          // this method will persist the module for us without
          // having it try to do stuff we don't need done
          _pinMgr.registerModule(module, conn);

          for (ModuleGroup mg : _package.getModuleGroups(module))
          {
            // check to see if this module/modulegroup combo exists
            ModuleModuleGroup existingMmg = null;
            // Existing module and group pairs are kept and only missing pairs are created; the
            // loader's exception means the pair is missing.
            try
            {
              existingMmg = _modModGroupLoader.loadByModuleIdAndModuleGroupId(module.getId(),
                  mg.getId());
            }
            catch (PersistenceException e)
            {
              // do nothing - loader throws exception on not found
              existingMmg = null;
            }

            if (existingMmg == null)
            {
              ModuleModuleGroup mmg = new ModuleModuleGroup();
              mmg.setModuleId(module.getId());
              mmg.setModuleGroupId(mg.getId());
              _modModGroupPersister.persist(mmg, conn);
            }
          }
        }
        return hasModules;
      }

      private boolean isUserCreatedModule(Module module)
      {
        // Example: a module with pk1 42 and ext ref "42" is user-created and kept. The module id
        // must be a PkId.
        return module.getExtRef().equals(String.valueOf(((PkId) module.getId()).getPk1()));
      }

      /**
       * Tries an ext ref match across the whole list first, then title plus module type ext ref,
       * so a module whose ext ref changed can still be matched.
       */
      private Module findModule(List<Module> haystack, Module needle)
      {
        Module result = null;
        for (Module m : haystack)
        {
          if (m.getExtRef().equals(needle.getExtRef()))
          {
            result = m;
            break;
          }
        }
        if (result == null)
        {
          for (Module m : haystack)
          {
            if (m.getPersistentTitle().equals(needle.getPersistentTitle())
                && m.getModuleTypeExtRef().equals(needle.getModuleTypeExtRef()))
            {
              result = m;
              break;
            }
          }
        }
        return result;
      }

      /**
       * Replaces all Tool-usage web service entitlements of the plug-in with the ones the manifest
       * requires.
       */
      private boolean updateWebServiceEntitlements() throws PersistenceException
      {
        boolean hasComponents = false;

        WsToolEntitlementsDAO wstDao = WsToolEntitlementsDAO.get();

        // delete existing tool entitlements
        if (_existing != null)
          wstDao.deleteAllForPlugin(_existing.getId(), WsToolEntitlements.UsageType.Tool);

        for (String entitlementUid : _package.getRequiredToolEntitlements())
        {
          WsToolEntitlements ent = new WsToolEntitlements();
          ent.setEntitlementUid(entitlementUid);
          ent.setPluginId(_installing.getId());
          ent.setUsage(WsToolEntitlements.UsageType.Tool);
          wstDao.persist(ent);
          hasComponents = true;
        }

        return hasComponents;
      }
    }
  }

  /**
   * Checked at the start of install.
   */
  private final Permission _installPerm = new RuntimePermission("plugin.install");
  /**
   * Ext refs of the module types accepted from this manifest.
   */
  private final HashSet<String> _modTypes = new HashSet<String>();

  private ModuleTypeDbLoader _modTypeLoader;
  /**
   * Assigned in the private constructor; this null initializer runs first, because field
   * initializers run before the constructor body.
   */
  private BbResourceBundle _bundle = null;

  /**
   * @return true if the plugin contains a webservice file
   */
  public boolean isWebservicesIncluded()
  {
    return _webservicesIncluded;
  }

  public boolean isSchemaIncluded()
  {
    return _schemaIncluded;
  }

  public boolean isUnsigned()
  {
      // Example: ReadOnly mode returns false even for an unsigned archive. Install mode returns
      // true whenever the signature check failed or never ran, as with the non-File constructors.
      return InstallerMode.Install.equals(_mode) && !_isSigned;
  }

}
