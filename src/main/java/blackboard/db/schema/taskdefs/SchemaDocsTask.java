/*
 * Ant task that builds HTML schema documentation. It first parses every schema XML file from
 * getFiles, recording each schema under its page filename and each table in a
 * TableDefinitionWrapper. It then renders the schema, overview and table pages, the frame lists
 * and the index through one lazily created renderer. Parsing must finish before rendering starts,
 * because table pages receive links to every table and the frame lists show every schema and
 * table. Any failure ends the build with a BuildException, and the logger is closed in every case.
 */
package blackboard.db.schema.taskdefs;

import blackboard.db.file.PhysicalFileEntry;
import blackboard.db.logging.DbSchemaStringLogger;
import blackboard.db.schema.DatabaseDefinition;
import blackboard.db.schema.SchemaDefinition;
import blackboard.db.schema.SchemaXmlParser;
import blackboard.db.schema.TableDefinition;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.tools.ant.BuildException;

public class SchemaDocsTask extends AbstractFilesetTask
{
  private static final String SCHEMAS_CSS_CLASS = "menuSchemas";
  private static final String TABLES_CSS_CLASS = "menuTables";

  private List<TableDefinitionWrapper> _tables = new ArrayList<TableDefinitionWrapper>();
  private Map<String, SchemaDefinition> _schemas = new TreeMap<String, SchemaDefinition>();
  private SchemaDocsRenderer _renderer = null;
  private File               _outputDir = null;
  private String             _version = null;

  /** {@inheritDoc} */
  @Override
  public void execute() throws BuildException
  {
    List<File> schemaFiles = getFiles();

    // With hasToExist set to false, a missing output directory is created. The check only fails if
    // it cannot be made or is not a directory.
    checkDirParameter("outputDir", _outputDir, false);

    // The version is required even though only some templates use it, so the check happens before
    // any parsing.
    if (null == _version)
    {
      throw new BuildException("Missing required parameter \"version\"!");
    }

    DbSchemaStringLogger logger = new DbSchemaStringLogger(true);
    try
    {
      SchemaXmlParser parser = new SchemaXmlParser(logger);
      for (File schemaFile : schemaFiles)
      {
        log(schemaFile.toString());
        SchemaDefinition schemaDef =
            parser.parse(new PhysicalFileEntry(schemaFile));

        processSchema(schemaFile, schemaDef);
      }

      // Per-schema and per-table pages come first, then the frame lists. generateTableListHtml
      // sorts _tables only after every table page has been written.
      generateSchemasHtml();
      generateSchemaOverviewHtml();
      generateTablesHtml();

      generateSchemaListHtml();
      generateTableListHtml();
      generateOverviewHtml();
      generateIndexHtml();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log(e, 0);
      // Every exception becomes a build failure, including the IllegalStateExceptions from
      // processSchema for a missing or duplicate schema name.
      throw new BuildException("Error parsing schema dirs", e);
    }
    finally
    {
      try
      {
        logger.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  private void processSchema(File schemaFile, SchemaDefinition schemaDef)
  {
    String schemaName = schemaDef.getName();
    if (StringUtil.isEmpty(schemaName))
    {
      throw new IllegalStateException("Schema " + schemaFile +
        " is missing <schemadef> name attribute");
    }

    // The escaped name is used for both the schema page name and the table directory, and
    // generateSchemaHtml recomputes the same table directory, so links and files agree.
    schemaName = FileUtil.escapeFileName(schemaName);
    String schemaFilename = "schema-" + schemaName + ".html";

    // The key is built from the escaped name, so two different names that escape to the same
    // string also count as duplicates.
    if (_schemas.containsKey(schemaFilename))
    {
      throw new IllegalStateException("Duplicate schema name found: "
          + schemaName);
    }

    schemaDef.setDatabaseDefinition(
        DatabaseDefinition.fromFilename(schemaFile));

    _schemas.put(schemaFilename, schemaDef);

    // Sorts the schema's own table list in place, so templates given schemaDef see tables by name,
    // and _tables receives each schema's tables in name order.
    Collections.sort(schemaDef.getTableDefinitions(), Comparator.comparing(TableDefinition::getTableName));
    for (TableDefinition tableDef : schemaDef.getTableDefinitions())
    {
      String tableName = tableDef.getTableName();

      // For example, schema "core" and table "users" give "tables/core/users.html". Only the
      // schema part is escaped.
      String tableFilename = getTableDir(schemaName) + "/" + tableName + ".html";

      _tables.add(new TableDefinitionWrapper(tableFilename, tableDef,
          schemaDef));
    }
  }

  private String getTableDir(String schemaName)
  {
    return "tables/" + schemaName;
  }

  private SchemaDocsRenderer getRenderer() throws InstantiationException
  {
    // The renderer is built on first use, after all files are parsed, so a missing Velocity config
    // only shows up once rendering begins.
    if (null == _renderer)
    {
      _renderer = new SchemaDocsRenderer(_rootDir, _outputDir);
    }

    return _renderer;
  }

  private void generateSchemasHtml() throws IOException,
      InstantiationException
  {
    // _schemas is a TreeMap, so schema pages are produced in filename order.
    for (Map.Entry<String, SchemaDefinition> schema : _schemas.entrySet())
    {
      generateSchemaHtml(schema.getKey(), schema.getValue());
    }
  }

  private void generateSchemaOverviewHtml() throws IOException,
      InstantiationException
  {
    for (SchemaDefinition schema : _schemas.values())
    {
      generateSchemaOverviewHtml(schema);
    }
  }

  private void generateTablesHtml() throws IOException,
      InstantiationException
  {
    for (TableDefinitionWrapper table : _tables)
    {
      generateTableHtml(table);
    }
  }

  private void generateSchemaHtml(String schemaFilename,
      SchemaDefinition schemaDef)
    throws IOException, InstantiationException
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("bodyClass", TABLES_CSS_CLASS);
    params.put("schema", schemaDef);
    params.put("tableDir", getTableDir(FileUtil.escapeFileName(schemaDef.getName())));

    getRenderer().generateHtmlFile("/schema/schemaDefinition.vm",
        schemaFilename, params);
  }

  private void generateSchemaOverviewHtml(SchemaDefinition schemaDef)
    throws IOException, InstantiationException
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("schema", schemaDef);
    params.put("version", _version);
    params.put("tableDir", getTableDir(FileUtil.escapeFileName(schemaDef.getName())));

    String filename = "images/" + schemaDef.getName() + ".png";
    // The diagram is optional. It is passed only if images/<name>.png already exists in the output
    // directory; otherwise the template gets no "diagram" value and a message is logged.
    if (new File(_outputDir, filename).exists())
    {
      params.put("diagram", filename);
    }
    else
    {
      log("No schema diagram found for " + schemaDef.getName());
    }

    String schemaFilename = "overview-schema-" + schemaDef.getName() + ".html";

    getRenderer().generateHtmlFile("/schema/schema-overview.vm",
        schemaFilename, params);
  }

  private void generateTableHtml(TableDefinitionWrapper tableDefWrapper)
    throws IOException, InstantiationException
  {
    // Rebuilt for every table page. When two schemas contain the same table name, the wrapper
    // later in _tables keeps the map entry.
    Map<String, String> tables = new HashMap<String, String>();
    for (TableDefinitionWrapper entry : _tables)
    {
      tables.put(entry.getTableDefinition().getTableName(), entry.getFilename());
    }

    Map<String, Object> params = new HashMap<String, Object>();

    params.put("table", tableDefWrapper);
    params.put("tables", tables);
    params.put("version", _version);

    getRenderer().generateHtmlFile("/schema/tableDefinition.vm",
        tableDefWrapper.getFilename(), params);
  }

  private void generateSchemaListHtml() throws IOException,
      InstantiationException
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("bodyClass", SCHEMAS_CSS_CLASS);
    params.put("schemas", _schemas);

    getRenderer().generateHtmlFile("/schema/frame-schemas.vm",
        "frame-schemas.html", params);
  }

  private void generateTableListHtml() throws IOException,
      InstantiationException
  {
    // Sorts in place by table name through TableDefinitionWrapper.compareTo, mixing all schemas
    // into one alphabetical list for the frame.
    Collections.sort(_tables);

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("bodyClass", TABLES_CSS_CLASS);
    params.put("tables", _tables);

    getRenderer().generateHtmlFile("/schema/frame-tables.vm",
        "frame-tables.html", params);
  }

  private void generateOverviewHtml() throws IOException,
      InstantiationException
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("version", _version);

    getRenderer().generateHtmlFile("/schema/frame-overview.vm",
        "frame-overview.html", params);
  }

  private void generateIndexHtml() throws IOException,
      InstantiationException
  {
    Map<String, Object> params = new HashMap<String, Object>();

    // The index template gets no parameters beyond the defaults that SchemaTemplate adds.
    getRenderer().generateHtmlFile("/schema/index.vm", "index.html", params);
  }

  /**
   * Sets the output directory.
   *
   * @param output The output directory.
   */
  public void setOutputDir(String output)
  {
    _outputDir = new File(output);
  }

  /**
   * Sets the version string passed to the templates.
   *
   * @param version The version to set.
   */
  public void setVersion(String version)
  {
    _version = version;
  }
}
