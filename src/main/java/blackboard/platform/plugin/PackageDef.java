/*
 * Collects everything a plugin package declares: the plugin itself, platform and content-system
 * version bounds, entitlements and their templates, content handlers, navigation items, portal
 * module types, modules, module groups and channels, applications, extension templates, report
 * files, score providers, data integration handlers, and schema directories grouped by target
 * database. Setters are package-private and most adders protected, so the object is filled in from
 * within this package or by subclasses, while the getters hand back the live collections rather
 * than copies. Schema directories are stored as relative names; getSchemaBaseDir finds the folder
 * they are relative to, and getSchemaObjects and getSchemaDefinitions resolve them against a base
 * directory to list the SQL files or parse the schema. The web service requirement methods
 * delegate to a WebServiceConsumerImpl.
 */
package blackboard.platform.plugin;

import blackboard.base.BbEnum;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.db.logging.DbSchemaStringLogger;
import blackboard.db.schema.SchemaDefinition;
import blackboard.db.schema.SchemaXmlParser;
import blackboard.platform.dataintegration.framework.DataIntegrationHandler;
import blackboard.platform.dataintegration.framework.DataIntegrationHandlerLink;
import blackboard.platform.extension.impl.ExtensionTemplate;
import blackboard.platform.gradebook2.ScoreProvider;
import blackboard.platform.proxytool.WebServiceConsumer;
import blackboard.platform.proxytool.impl.WebServiceConsumerImpl;
import blackboard.platform.security.Entitlement;
import blackboard.portal.data.Channel;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleGroup;
import blackboard.portal.data.ModuleType;
import blackboard.util.PlatformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class PackageDef implements WebServiceConsumer
{
  private PlugIn _pin;
  private Version _platformVersion;
  private Version _maximumDesiredPlatformVersion;
  private Version _contentSystemVersion;
  /**
   * Stays null until setContentSystemMissingAction is called; the DEFAULT constant of
   * MissingRequirementAction is not applied automatically by this class.
   */
  private MissingRequirementAction _contentSystemMissingAction;
  private List<Entitlement> _entitlements = new ArrayList<Entitlement> ();
  /**
   * One template per entitlement: adding the same entitlement twice keeps only the later template,
   * and lookup of an entitlement never added returns null.
   */
  private Map<String, String> _entitlementToTemplate = new HashMap<String, String> ();
  private List<ContentHandler> _handlers = new ArrayList<ContentHandler> ();
  private List<NavigationItem> _navigationLinks = new ArrayList<NavigationItem> ();
  private List<ModuleType> _moduleTypes = new ArrayList<ModuleType> ();
  private List<Module> _modules = new ArrayList<Module> ();
  private List<Channel> _channels = new ArrayList<Channel> ();
  private List<NavigationApplication> _applications = new ArrayList<NavigationApplication> ();
  private List<ExtensionTemplate> _extensions = new ArrayList<ExtensionTemplate> ();
  private List<String> _reportPackageFileNames = new ArrayList<String>();
  /**
   * A LinkedHashMap keeps databases in the order they were first added, so getSchemaObjects and
   * getSchemaDefinitions visit them, and return them, in that same order.
   */
  private Map<SchemaDatabase, List<String>> _schemaDirs = new LinkedHashMap<SchemaDatabase, List<String>>();
  /**
   * Lookups go through the HashMap, so they depend on Module's equals and hashCode; a module with
   * no groups added yields null from getModuleGroups.
   */
  private Map<Module, List<ModuleGroup>> _moduleGroupsByModule = new HashMap<Module, List<ModuleGroup>> ();
  private List<ScoreProvider> _scoreProviders = new ArrayList<ScoreProvider> ();
  private List<DataIntegrationHandler> _dataIntegrationHandlers = new ArrayList<DataIntegrationHandler>();
  private Map<DataIntegrationHandler, List<DataIntegrationHandlerLink>> _dataIntegrationHandlerLinks = new HashMap<DataIntegrationHandler, List<DataIntegrationHandlerLink>>();

  /**
   * Each database has an internal name, returned by getDbName, and an external name used for
   * lookup and printing; Default has an empty internal name and the external name "default".
   */
  public enum SchemaDatabase
  {
    Stats("stats", "stats"),
    Default("", "default")
    ;

    private String _dbName;
    private String _external;

    private SchemaDatabase(String dbName, String external)
    {
      _dbName = dbName;
      _external = external;
    }

    public String getDbName()
    {
      return _dbName;
    }

    /**
     * Matching is exact and case-sensitive on the external name: "stats" gives Stats and "default"
     * gives Default, while "Stats", "" or null match nothing and end in
     * EnumConstantNotPresentException.
     */
    public static SchemaDatabase getFromExternal(String external)
    {
      for(SchemaDatabase d : values())
      {
        if(d._external.equals(external))
        {
          return d;
        }
      }
      throw new EnumConstantNotPresentException(SchemaDatabase.class, external);
    }

    /**
     * Prints the external name rather than the constant name, so Default appears as "default".
     */
    public String toString()
    {
      return _external;
    }
  }

  private final WebServiceConsumer _wsDelegate = new WebServiceConsumerImpl (false);

  /**
   * Package-private, so only code in this package can set the version bounds; each getter returns
   * null until its setter has run.
   */
  void setRequiredPlatformVersion(Version v)
  {
    _platformVersion = v;
  }

  public Version getRequiredPlatformVersion()
  {
    return _platformVersion;
  }

  void setMaximumDesiredPlatformVersion(Version v)
  {
    _maximumDesiredPlatformVersion = v;
  }

  public Version getMaximumDesiredPlatformVersion()
  {
    return _maximumDesiredPlatformVersion;
  }

  void setRequiredContentSystemVersion(Version v)
  {
    _contentSystemVersion = v;
  }

  public Version getRequiredContentSystemVersion()
  {
    return _contentSystemVersion;
  }

  void setContentSystemMissingAction(MissingRequirementAction a)
  {
    _contentSystemMissingAction = a;
  }

  public MissingRequirementAction getContentSystemMissingAction()
  {
    return _contentSystemMissingAction;
  }

  void setPlugIn(PlugIn pin)
  {
    _pin = pin;
  }

  public PlugIn getPlugIn()
  {
    return _pin;
  }

  /**
   * The add methods append without checking for duplicates, so adding the same item twice lists it
   * twice.
   */
  protected void addEntitlement(Entitlement ent)
  {
    _entitlements.add(ent);
  }

  public List<Entitlement> getEntitlements()
  {
    return _entitlements;
  }

  public void addEntitlementTemplate(String entitlement, String template)
  {
    _entitlementToTemplate.put(entitlement, template);
  }

  public String getEntitlementTemplate(String entitlement)
  {
    String template = _entitlementToTemplate.get(entitlement);
    return template;
  }

  protected void addContentHandler(ContentHandler handler)
  {
    _handlers.add(handler);
  }

  public List<ContentHandler> getContentHandlers()
  {
    return _handlers;
  }

  protected void addScoreProvider(ScoreProvider scoreProvider)
  {
    _scoreProviders.add(scoreProvider);
  }

  public List<ScoreProvider> getScoreProviders()
  {
    return _scoreProviders;
  }

  protected void addNavigationLink(NavigationItem nl)
  {
    _navigationLinks.add(nl);
  }

  public List<NavigationItem> getNavigationLinks()
  {
    return _navigationLinks;
  }

  protected void addApplication(NavigationApplication app)
  {
    _applications.add(app);
  }

  public List<NavigationApplication> getApplications()
  {
    return _applications;
  }

  protected void addModuleType(ModuleType type)
  {
    _moduleTypes.add(type);
  }

  public List<ModuleType> getModuleTypes()
  {
    return _moduleTypes;
  }

  protected void addModule (Module mod)
  {
    _modules.add(mod);
  }

  protected void addReportPackageFileName(String reportPackageFileName)
  {
    _reportPackageFileNames.add(reportPackageFileName);
  }

  /**
   * The list for a database is created on its first directory; later directories for the same
   * database append to it, so two Stats calls give one Stats key with two directory names in call
   * order.
   */
  protected void addSchemaDir(SchemaDatabase database, String schemaDir)
  {
    List<String> dirs = _schemaDirs.get(database);
    if(dirs == null)
    {
      dirs = new ArrayList<String>();
      _schemaDirs.put(database, dirs);
    }
    dirs.add(schemaDir);
  }

  protected void addExtensionDefinition(ExtensionTemplate ex)
  {
    _extensions.add(ex);
  }

  public List<ExtensionTemplate> getExtensionDefinitions()
  {
    return _extensions;
  }

  public List<Module> getModules()
  {
    return _modules;
  }

  public List<String> getReportPackageFileNames()
  {
    return _reportPackageFileNames;
  }

  /**
   * WEB-INF/schema wins when it exists; otherwise packageBaseDir/schema is returned whether or not
   * that folder exists.
   */
  public File getSchemaBaseDir(File packageBaseDir)
  {
    File webinfDir = new File(packageBaseDir, "WEB-INF");
    File schemaBaseDirLoc = new File(webinfDir, "schema");
    if (!schemaBaseDirLoc.exists())
    //fall back to the "schema" folder directly under the package base dir
    {
      schemaBaseDirLoc = new File(packageBaseDir, "schema");
    }

    return schemaBaseDirLoc;
  }

  public Map<SchemaDatabase, List<String>> getSchemaDirs()
  {
    return _schemaDirs;
  }

  /**
   * Every registered database gets an entry, even one whose directories hold no SQL files, in
   * which case its list is empty.
   */
  public Map<SchemaDatabase, List<String>> getSchemaObjects(File schemaBaseDirectory)
  {
    Map<SchemaDatabase, List<String>> result = new LinkedHashMap<SchemaDatabase, List<String>>();

    for(Map.Entry<SchemaDatabase, List<String>> entry : this._schemaDirs.entrySet())
    {
      List<String> objects = new ArrayList<String>();

      List<File> schemaDirs = new ArrayList<File>();
      for(String schemaDir : entry.getValue())
      {
        File schemaDirLoc = new File(schemaBaseDirectory, schemaDir);
        schemaDirs.add(schemaDirLoc);
      }

      for(File dir : schemaDirs)
      {
        // Only the first level is scanned here; subdirectories are handed to
        // getSchemaObjectsRecursive with the top schema directory as base, so nested files keep
        // paths relative to that directory.
        for(File f : dir.listFiles())
        {
          if(f.isDirectory())
          {
            getSchemaObjectsRecursive(dir, f, objects);
          }
          else
          {
            // The test is "contains", not "ends with", on the lower-cased name, so both "T.SQL"
            // and "t.sql.bak" are listed.
            if(f.getName().toLowerCase().contains(".sql"))
            {
              // Strips the schema directory path and one separator: with dir /base/stats, the file
              // /base/stats/t.sql becomes "t.sql".
              objects.add(f.getAbsolutePath().replace(dir.getAbsolutePath() + File.separator, ""));
            }
          }
        }
      }
      result.put(entry.getKey(), objects);
    }
    return result;
  }

  private void getSchemaObjectsRecursive(File schemaBaseDirectory, File directory, List<String> objects)
  {
    for(File f : directory.listFiles())
    {
      if(f.isDirectory())
      {
        getSchemaObjectsRecursive(schemaBaseDirectory, f, objects);
      }
      else
      {
        if(f.getName().toLowerCase().contains(".sql"))
        {
          // A file at /base/stats/tables/t.sql, with base /base/stats, is recorded as
          // "tables/t.sql" using the platform separator.
          objects.add(f.getAbsolutePath().replace(schemaBaseDirectory.getAbsolutePath() + File.separator, ""));
        }
      }
    }
  }

  /**
   * Each database's directories are parsed together by one fresh SchemaXmlParser, giving one
   * SchemaDefinition per database.
   */
  public Map<SchemaDatabase, SchemaDefinition> getSchemaDefinitions(File schemaBaseDirectory) throws BadPackageDefException
  {
    Map<SchemaDatabase, SchemaDefinition> result = new LinkedHashMap<SchemaDatabase, SchemaDefinition>();
    for(Map.Entry<SchemaDatabase, List<String>> entry : this._schemaDirs.entrySet())
    {
      List<File> schemaDirs = new ArrayList<File>();
      for(String schemaDir : entry.getValue())
      {
        File schemaDirLoc = new File(schemaBaseDirectory, schemaDir);
        schemaDirs.add(schemaDirLoc);
      }

      // A database with no directories is left out of the result instead of being parsed.
      if(!schemaDirs.isEmpty())
      {
        SchemaXmlParser parser = new SchemaXmlParser (new DbSchemaStringLogger ());
        try
        {
          result.put(entry.getKey(), parser.parse (schemaDirs));
        }
        catch (Exception e)
        {
          throw new BadPackageDefException("Invalid Schema in package", e);
        }
      }
    }
    return result;
  }

  /**
   * Stores the given list itself and replaces any list added earlier for the same module.
   */
  protected void addModuleGroupsToModule (Module mod, List<ModuleGroup> vec) 
  {
    _moduleGroupsByModule.put(mod, vec);
  }

  public List<ModuleGroup> getModuleGroups(Module mod) 
  {
    return _moduleGroupsByModule.get (mod);
  }

  protected void addChannel(Channel channel)
  {
    _channels.add(channel);
  }

  public List<Channel> getChannels()
  {
    return _channels;
  }

  public List<DataIntegrationHandler> getDataIntegrationHandlers()
  {
    return _dataIntegrationHandlers;
  }

  public void addDataIntegrationHandler(DataIntegrationHandler handler)
  {
    _dataIntegrationHandlers.add(handler);
  }

  public List<DataIntegrationHandlerLink> getDataIntegrationHandlerLinks(DataIntegrationHandler handler)
  {
    return _dataIntegrationHandlerLinks.get(handler);
  }

  /**
   * Replaces any links added earlier for the same handler; getDataIntegrationHandlerLinks returns
   * null for a handler without links.
   */
  public void addDataIntegrationHandlerLinks(DataIntegrationHandler handler, List<DataIntegrationHandlerLink> customLinks)
  {
    _dataIntegrationHandlerLinks.put(handler, customLinks);
  }

  //
  // Implement WebServiceConsumer
  //
  @Override
  public void parseRequiredWebservices(Element element)
  {
    _wsDelegate.parseRequiredWebservices (element);
  }
  @Override
  public List<String> getRequiredWebservices()
  {
    return _wsDelegate.getRequiredWebservices();
  }
  @Override
  public List<String> getRequiredToolEntitlements()
  {
    return _wsDelegate.getRequiredToolEntitlements();
  }
  @Override
  public List<String> getRequiredTicketEntitlements()
  {
    return _wsDelegate.getRequiredTicketEntitlements();
  }

  /**
   * Requires the plugin to be set, since its toString is called directly; only the plugin, content
   * handlers and navigation links are printed, each item numbered from 1 and each line ended with
   * the platform line separator.
   */
  public String toString()
  {
    StringBuilder strMessage = new StringBuilder("");
    String strLineSep = PlatformUtil.EOL();
    strMessage.append("------------------------------- " + strLineSep);
    strMessage.append("|     PLUGIN INFORMATION:     | " + strLineSep);
    strMessage.append("------------------------------- " + strLineSep);
    strMessage.append(this.getPlugIn().toString() + strLineSep);
    strMessage.append(strLineSep);
    strMessage.append("CONTENT HANDLERS: " + strLineSep);
    strMessage.append("----------------- " + strLineSep);
    for (int i = 0; i < _handlers.size(); i++)
    {
      ContentHandler ch = _handlers.get(i);
      strMessage.append("Content Handler " + (i+1) + strLineSep);
      strMessage.append(ch.toString() + strLineSep);
      strMessage.append(strLineSep);
    }
    strMessage.append(strLineSep);
    strMessage.append("NAVIGATION LINKS: " + strLineSep);
    strMessage.append("----------------- " + strLineSep);
    for (int i = 0; i < _navigationLinks.size(); i++)
    {
      NavigationItem nl = _navigationLinks.get(i);
      strMessage.append("Navigation Link " + (i+1) + strLineSep);
      strMessage.append(nl.toString() + strLineSep);
      strMessage.append(strLineSep);
    }
    return strMessage.toString();
  }

  /**
   * Says what to do when a required content system is missing; WARN and FAIL are the two values
   * created here.
   */
  public static class MissingRequirementAction extends BbEnum
  {
    public static final MissingRequirementAction WARN = new MissingRequirementAction ("WARN");
    public static final MissingRequirementAction FAIL = new MissingRequirementAction ("FAIL");

    /**
     * Must come after FAIL, because static fields initialise in textual order and FAIL would
     * otherwise still be null when passed to defineDefault.
     */
    public static final MissingRequirementAction DEFAULT = (MissingRequirementAction) defineDefault (FAIL);

    private MissingRequirementAction (String fieldName)
    {
      super (fieldName);
    }
  }
}
