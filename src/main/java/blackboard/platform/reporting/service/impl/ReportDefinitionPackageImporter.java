/*
 * Unpacks a zipped report package into a new temporary folder under the report definitions root,
 * then checks its manifest.xml, and only then opens a database transaction. In that transaction it
 * creates or updates one report definition for each manifest entry, and deletes stored definitions
 * of the same package that the manifest no longer lists. execute fixes the order: initDirs, unzip,
 * parseAndValidateManifest, doImport. The manifest fills _reportDefinitionImporters, doImport
 * loads the stored definitions into _nameToRDMap, each update removes its name from that map, and
 * whatever is left gets deleted. The unpacked folder finally replaces the package's folder, and
 * the counters feed the returned ImportResults.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.Version;
import blackboard.platform.plugin.VersionException;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportPackage;
import blackboard.platform.reporting.service.ImportResults;
import blackboard.platform.reporting.service.ImportValidationException;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;
import blackboard.platform.reporting.service.ReportDefinitionDbPersister;
import blackboard.platform.reporting.service.ReportDefinitionTypeDbPersister;
import blackboard.platform.reporting.service.ReportTypeManagerFactory;
import blackboard.platform.reporting.util.ReportingPaths;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.ZipUtil;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipInputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.xml.sax.SAXException;

/**
 * Receive InputStream for zip file, unzips and validates contents, and updates
 * the database and file system with the updated report definition info.
 */
public class ReportDefinitionPackageImporter
{
  /**
   * Read once, by the unzip in execute. The maps and counters are never reset, so a second execute
   * on the same instance would carry them over.
   */
  private ZipInputStream _zipIn;
  /**
   * Taken from the manifest's name attribute; it is both the database package key and the folder
   * name under the definitions root.
   */
  private String _packageName;
  private String _source;
  private File _tempFolder;
  /**
   * Optional catalog attribute; it is checked as a file in the package only when non-empty, and is
   * copied unchanged onto every definition.
   */
  private String _catalogName;
  /**
   * Package-wide provider. It falls back to DEFAULT_PROVIDER, and each definition without its own
   * provider attribute falls back to this value.
   */
  private String _packageProvider;

  // keep a map of the new/updated report definitions by name
  private Map<String, ReportDefinitionImporter> _reportDefinitionImporters = new LinkedHashMap<String, ReportDefinitionImporter>();
  /**
   * Definitions already stored for this package, keyed by persistent name. doUpdate removes each
   * name it handles, so after the update pass only definitions missing from the new manifest
   * remain.
   */
  private Map<String, ReportDefinition> _nameToRDMap = new HashMap<String, ReportDefinition>();

  /**
   * Incremented during doImport. Because a failed transaction throws, these counts are only
   * reported after a commit.
   */
  private int _numUpdated = 0;
  private int _numDiscarded = 0;
  private int _numCreated = 0;

  /** The plug-in the package is installed with; unset for packages imported on their own. */
  private Id _pluginId = Id.UNSET_ID;

  /**
   * Used only when neither the package element nor a definition element names a provider.
   */
  private static final String DEFAULT_PROVIDER = "BIRT";

  /**
   * Nothing is read here; all work happens in execute.
   */
  public ReportDefinitionPackageImporter(ZipInputStream zipStream)
  {
    _zipIn = zipStream;
  }

  /**
   * Imports the report package in the zip file.
   *
   * @throws IllegalArgumentException If the file cannot be read.
   */
  public ReportDefinitionPackageImporter(File reportPackage)
  {
    // The file is opened in a static helper because this(...) must be the first statement, so the
    // checked FileNotFoundException cannot be caught in this constructor.
    this(openZip(reportPackage));
  }

  private static ZipInputStream openZip(File reportPackage)
  {
    try
    {
      return new ZipInputStream(new java.io.FileInputStream(reportPackage));
    }
    catch (FileNotFoundException e)
    {
      throw new IllegalArgumentException("Cannot read report package " + reportPackage, e);
    }
  }

  /**
   * Marks the imported definitions as installed with the plug-in.
   */
  public void setPluginId(Id pluginId)
  {
    // Copied onto every created or updated definition, so it must be set before execute to take
    // effect.
    _pluginId = pluginId;
  }

  /**
   * Manifest problems surface as ImportValidationException before any database work; IOExceptions
   * from unzipping or reading are rethrown unchecked.
   */
  public ImportResults execute() throws ImportValidationException
  {
    // Cleared so that if initDirs throws before making a folder, the finally block has no folder
    // to delete.
    _tempFolder = null;
    try
    {
      initDirs();
      ZipUtil.unzipWithZipInputStream(_zipIn, _tempFolder);
      parseAndValidateManifest();
      doImport();

      return new ImportResults( new ReportPackage(_packageName), _numCreated, _numUpdated, _numDiscarded);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      // After a successful import the temp folder has been renamed to the package folder, so
      // exists() is false and the installed files survive; on any failure the unpacked files are
      // removed.
      if (_tempFolder != null && _tempFolder.exists())
      {
        FileUtil.delete(_tempFolder);
      }
    }
  }

  /**
   * All database changes share one connection with autocommit off. done is set only after commit,
   * so any exception, checked or unchecked, leads to a rollback in the finally block.
   */
  private void doImport()
  {
    Connection con = null;
    boolean done = false;
    try
    {
      // Order matters: existing definitions must be loaded before updates can find them, and
      // deletions must come after updates have removed the names they kept.
      con = startTransaction();
      loadAllDefinitionsForPackage(con);
      updateOrAddDefinitions(con);
      removeDefinitionsNotInNewPackage(con);
      // The folder switch runs before commit, so if it throws IllegalStateException the database
      // changes are rolled back too.
      changeTempFolderToPackageName();
      con.commit();
      done = true;
    }
    catch (ConnectionNotAvailableException e)
    {
      throw new RuntimeException(e);
    }
    catch (SQLException e)
    {
      throw new RuntimeException(e);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      try
      {
        if (con != null)
        {
          if (!done)
          {
            con.rollback();
          }
          // Autocommit is restored before the connection goes back to ConnectionManager, undoing
          // the change made in startTransaction.
          con.setAutoCommit(true);
          ConnectionManager.releaseDefaultConnection(con);
        }

      }
      catch (SQLException e)
      {
        // Errors during cleanup are only logged, so an exception already propagating from the try
        // block is not replaced.
        LogServiceFactory.getInstance().logError("could not close connection", e);
      }
    }
  }

  /**
   * Example: package "grades" with temp folder unpack_temp_42. An existing root/grades is first
   * renamed to root/unpack_temp_42_old, then unpack_temp_42 becomes root/grades, and only then is
   * the old folder deleted.
   */
  private void changeTempFolderToPackageName()
  {
    File packageFolder = new File(ReportingPaths.getReportDefRoot(), _packageName);
    // The package name comes from the manifest, so a name such as "../other" would resolve outside
    // the root; the check runs before anything is moved.
    checkInsideReportDefRoot(packageFolder);
    File oldFolder = null;
    if (packageFolder.exists())
    {
      // An existing package folder is replaced wholesale, not merged; it is moved aside until the
      // new folder is in place.
      oldFolder = new File(_tempFolder.getParentFile(), _tempFolder.getName() + "_old");
      if (!packageFolder.renameTo(oldFolder))
      {
        throw new IllegalStateException("Could not move existing package folder");
      }
    }
    if (!_tempFolder.renameTo(packageFolder))
    {
      if (oldFolder != null)
      {
        // The new folder could not be put in place, so this tries to move the previous package
        // folder back before failing.
        oldFolder.renameTo(packageFolder);
      }
      throw new IllegalStateException("Could not rename temporary definition folder");
    }
    if (oldFolder != null)
    {
      FileUtil.delete(oldFolder);
    }
  }

  /**
   * Canonical paths resolve ".." and links before the prefix test. The trailing separator stops
   * root /r/defs from accepting a sibling /r/defs2, and it also rejects the root itself, for
   * example a package named ".".
   */
  private void checkInsideReportDefRoot(File folder)
  {
    try
    {
      String rootPath = ReportingPaths.getReportDefRoot().getCanonicalPath();
      if (!rootPath.endsWith(File.separator))
      {
        rootPath = rootPath + File.separator;
      }
      if (!folder.getCanonicalPath().startsWith(rootPath))
      {
        throw new IllegalStateException("Package folder is outside the reporting definitions folder");
      }
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Every entry still in the map is a stored definition whose name the new manifest does not list;
   * each is deleted and counted as discarded.
   */
  private void removeDefinitionsNotInNewPackage(Connection con) throws PersistenceException
  {
    ReportDefinitionDbPersister reportDefinitionPersister = ReportDefinitionDbPersister.Default.getInstance();
    for (ReportDefinition rd : _nameToRDMap.values())
    {
      reportDefinitionPersister.deleteById(rd.getId(), con);
      ++_numDiscarded;
    }
  }

  private void updateOrAddDefinitions(Connection con) throws PersistenceException, ValidationException
  {
    // The importers map is a LinkedHashMap, so definitions are written in manifest order.
    for (ReportDefinitionImporter rdi : _reportDefinitionImporters.values())
    {
      rdi.doImport(con);
    }
  }

  private void loadAllDefinitionsForPackage(Connection con) throws PersistenceException
  {
    Collection<ReportDefinition> reportDefinitions = ReportDefinitionDbLoader.Default.getInstance().loadPackageDefinitions(
        _packageName, con);
    for (ReportDefinition rd : reportDefinitions)
    {
      // Keyed by persistent name, because ReportDefinitionImporter.doImport looks manifest names
      // up in this map.
      _nameToRDMap.put(rd.getPersistentName(), rd);
    }
  }

  /**
   * Refuses to run inside a caller's transaction, since committing or rolling back here would
   * affect that caller's work. The connection is released before throwing so it is not leaked.
   */
  private Connection startTransaction() throws ConnectionNotAvailableException, SQLException
  {
    Connection con = ConnectionManager.getDefaultConnection();
    if (!con.getAutoCommit())
    {
      ConnectionManager.releaseDefaultConnection(con);
      throw new IllegalStateException("Request already in a transaction");
    }
    con.setAutoCommit(false);
    return con;
  }

  /**
   * All checks happen before any database access, so a rejected manifest leaves the database
   * untouched, and execute removes the unpacked files. Checks run in order: package name, catalog
   * file, source, then each definition in turn, stopping at the first failure.
   */
  private void parseAndValidateManifest() throws ImportValidationException
  {
    File manifest = new File(_tempFolder, "manifest.xml");
    if (!manifest.exists())
    {
      throw new ImportValidationException("report.import.error.no_manifest");
    }

    try
    {
      DOMBuilder builder = new DOMBuilder();
      Document doc = builder.build(XmlUtil.createDocFromFile(manifest.getAbsolutePath()));

      Element packageElement = doc.getRootElement();
      _packageName = packageElement.getAttributeValue("name");
      _catalogName = packageElement.getAttributeValue("catalog");
      _source = packageElement.getChild("source").getText();

      checkPkgNameFormatValid( _packageName );

      _packageProvider = StringUtil.valueOf( packageElement.getAttributeValue("provider"), DEFAULT_PROVIDER );

      if (StringUtil.notEmpty(_catalogName))
      {
        // The catalog is optional, but when named it must be among the unpacked files.
        checkFileExists(_catalogName);
      }
      checkPkgSourceFormatValid( _source );

      List<Element> definitions = packageElement.getChildren("definition");
      for (Element element : definitions)
      {
        ReportDefinitionImporter rdi = new ReportDefinitionImporter();
        rdi.clsFileName = element.getAttributeValue("file");
        rdi.customParameterHandler = element.getAttributeValue("parameterHandler");
        // The definition file named by the file attribute must exist relative to the unpacked
        // folder.
        checkFileExists(rdi.clsFileName);

        rdi.name = element.getAttributeValue("name");
        rdi.version = element.getAttributeValue("version");
        checkVersionFormatValid(rdi.version);
        rdi.title = element.getChild("title").getTextTrim();
        rdi.description = element.getChild("description").getTextTrim();
        // Provider resolution example: no attribute here and none on the package gives "BIRT".
        rdi.provider = StringUtil.valueOf( element.getAttributeValue("provider"), _packageProvider );

        checkFormatValid(rdi.name, rdi.title, rdi.description);
        // Each type text must be known to ReportTypeManagerFactory; the error carries the
        // offending type text.
        for (Object typeObj : element.getChildren("type"))
        {
          Element type = (Element) typeObj;
          if ( ReportTypeManagerFactory.getInstance().getReportType(type.getTextTrim()) == null )
          {
            throw new ImportValidationException("report.import.error.invalid_type", type.getTextTrim());
          }
          rdi.types.add(type.getTextTrim());
        }
        // A name may appear only once per manifest; the check comes after the entry's other
        // validations.
        if (_reportDefinitionImporters.containsKey(rdi.name))
        {
          throw new ImportValidationException("report.import.error.duplicate_names");
        }
        _reportDefinitionImporters.put(rdi.name, rdi);
      }
    }
    catch (FileNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    catch (SAXException e)
    {
      // Unparseable XML becomes a validation error, while I/O problems reading the file become
      // RuntimeException.
      throw new ImportValidationException("report.import.error.malformed_xml");
    }
  }

  /**
   * Resolves the name against the unpacked temp folder, so it only works between unzip and the
   * folder rename.
   */
  private void checkFileExists(String fileName) throws ImportValidationException
  {
    File file = new File(_tempFolder, fileName);
    if (!file.exists())
    {
      throw new ImportValidationException("report.import.error.missing_resource");
    }

  }

  /**
   * Length is measured after trimming: "   " fails, and 255 characters plus surrounding spaces
   * passes.
   */
  private void checkPkgNameFormatValid( String name ) throws ImportValidationException
  {
    if ( name == null || name.trim().equals("") || name.trim().length() > 255 )
    {
      throw new ImportValidationException( "report.import.error.invalid_pkg_name_length" );
    }
  }

  private void checkPkgSourceFormatValid( String source ) throws ImportValidationException
  {
    if ( source == null || source.trim().equals("") || source.trim().length() > 255 )
    {
      throw new ImportValidationException( "report.import.error.invalid_pkg_source_length" );
    }
  }

  /**
   * Limits are 255 characters for name and title and 1000 for description, all measured after
   * trimming.
   */
  private void checkFormatValid(String name, String title,
      String description) throws ImportValidationException
  {
    if ( name == null || name.trim().equals("") || name.trim().length() > 255 )
    {
      throw new ImportValidationException( "report.import.error.invalid_name_length" );
    }
    if ( title == null || title.trim().equals("") || title.trim().length() > 255 )
    {
      throw new ImportValidationException( "report.import.error.invalid_title_length" );
    }
    if ( description == null || description.trim().equals("") || description.trim().length() > 1000 )
    {
      throw new ImportValidationException( "report.import.error.invalid_description_length" );
    }
  }

  /**
   * Blank input is rejected before Version.parse, so both cases give the same error key.
   */
  private void checkVersionFormatValid(String version) throws ImportValidationException
  {
   if ((version == null) || version.trim().equals(""))
   {
     throw new ImportValidationException("report.import.error.invalid_version_format");
   }
   try
   {
     Version.parse(version);
   }
   catch (VersionException e)
   {
     throw new ImportValidationException("report.import.error.invalid_version_format");
   }
  }

  /**
   * The first name uses the prefix unpack_temp_ and retries use temp_, each with a number from 0
   * to 998998. mkdir returns false when the name is taken or creation fails; after the first try
   * plus 301 retries, 302 attempts in all, it gives up.
   */
  private void initDirs()
  {
    Random random = new Random();
    // mkdir does not create parents, so the root must already exist.
    if (!ReportingPaths.getReportDefRoot().exists())
    {
      throw new IllegalStateException(
          "No reporting definitions folder, cannot unpack report definitions");
    }
    String tempName = "unpack_temp_" + random.nextInt(999999);
    _tempFolder = new File(ReportingPaths.getReportDefRoot(), tempName);
    int safetyNet = 0;
    while (!_tempFolder.mkdir())
    {
      if (safetyNet > 300)
      {
        throw new RuntimeException(
            "Could not create temporary definition folder");
      }
      tempName = "temp_" + random.nextInt(999999);
      _tempFolder = new File(ReportingPaths.getReportDefRoot(), tempName);
      ++safetyNet;
    }
  }

  /**
   * These getters return zero until execute has run, and they match the numbers placed in
   * ImportResults.
   */
  public int getNumberOfCreatedDefinitions()
  {
    return _numCreated;
  }

  public int getNumberOfUpdatedDefinitions()
  {
    return _numUpdated;
  }

  /**
   * Counts definitions deleted because the new manifest no longer lists them.
   */
  public int getNumberOfDeletedDefinitions()
  {
    return _numDiscarded;
  }

  /**
   * Holds one manifest definition entry. It is an inner class so that it can read the
   * package-level fields and update the outer map and counters directly.
   */
  private class ReportDefinitionImporter
  {
    String name;
    String title;
    String version;
    String description;
    String clsFileName;
    String customParameterHandler;
    String provider;
    Collection<String> types = new ArrayList<String>();
    ReportDefinitionDbPersister reportDefinitionPersister;

    /**
     * Chooses update when a stored definition of this package has the same name; otherwise it
     * creates a new one.
     */
    void doImport(Connection con)
        throws PersistenceException, ValidationException
    {
      reportDefinitionPersister = ReportDefinitionDbPersister.Default.getInstance();

      ReportDefinition currentRD = _nameToRDMap.get(name);
      if (currentRD != null)
      {
        doUpdate(currentRD, con);
      }
      else
      {
        doCreate(con);
      }
    }

    /**
     * Creates a definition with all manifest values, including name and version, and stamps the
     * current time as the import date.
     */
    private void doCreate(Connection con) throws PersistenceException, ValidationException
    {
      ReportDefinition newRD = new ReportDefinition();
      newRD.setPackageName(_packageName);
      newRD.setCatalogFile(_catalogName);
      newRD.setDefinitionFile(clsFileName);
      newRD.setCustomParameterHandler(customParameterHandler);
      newRD.setName(name);
      newRD.setVersion(version);
      newRD.setDescription(description);
      newRD.setTitle(title);
      newRD.setImportedDate(new GregorianCalendar());
      newRD.setSource(_source);
      newRD.setPlugInId(_pluginId);
      newRD.setProvider(provider);
      // Types are added after persist, because each type row takes its definition id from
      // newRD.getId().
      reportDefinitionPersister.persist(newRD, con);
      ++_numCreated;

      addTypes(newRD, con);
    }

    /**
     * Writes one type row per listed type; an empty list writes none, and repeated type names in
     * the manifest are not removed here.
     */
    private void addTypes(ReportDefinition newRD, Connection con)
        throws PersistenceException, ValidationException
    {
      ReportDefinitionTypeDbPersister typePersister = ReportDefinitionTypeDbPersister.Default.getInstance();
      for (String type : types)
      {
        ReportDefinitionType rdType = new ReportDefinitionType();
        rdType.setName(type);
        rdType.setReportDefinitionId(newRD.getId());

        typePersister.persist(rdType, con);
      }
    }

    /**
     * Unlike doCreate, this does not set name, package or version on the stored definition.
     */
    private void doUpdate(ReportDefinition currentRD, Connection con)
        throws PersistenceException, ValidationException
    {
      currentRD.setCatalogFile(_catalogName);
      currentRD.setDefinitionFile(clsFileName);
      currentRD.setCustomParameterHandler(customParameterHandler);
      currentRD.setDescription(description);
      currentRD.setTitle(title);
      currentRD.setImportedDate(new GregorianCalendar());
      currentRD.setSource(_source);
      currentRD.setPlugInId(_pluginId);
      currentRD.setProvider(provider);
      reportDefinitionPersister.persist(currentRD, con);
      // Types are replaced as a whole: all stored rows are dropped, then the manifest's list is
      // written.
      dropAllTypes(currentRD, con);
      addTypes(currentRD, con);
      // Removing the name marks the definition as kept, so removeDefinitionsNotInNewPackage will
      // not delete it.
      _nameToRDMap.remove(name);
      ++_numUpdated;
    }

    private void dropAllTypes(ReportDefinition currentRD, Connection con) throws PersistenceException
    {
      ReportDefinitionTypeDbPersister typePersister = ReportDefinitionTypeDbPersister.Default.getInstance();
      typePersister.deleteAllTypesByResourceDefinition(currentRD.getId(), con);
    }
  }
}
