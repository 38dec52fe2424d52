/*
 * Brings a live database schema in line with schema definitions read from one or more directories,
 * running SQL scripts, type conversions and object creation in a fixed order. update first applies
 * the sibling common directory through a nested updater that shares the same DbSchema. It then
 * runs the pre-update scripts, parses the definitions, and queues per-table type conversions.
 * Worker threads drain that queue by pulling tables from a synchronized iterator. Only after all
 * workers join does it alter tables, columns, indexes and keys, then foreign keys, sequences,
 * jobs, code entities, data templates and comments. A worker's SQLException is stored in a
 * volatile field, stops the other workers from taking new tables, and is rethrown after the join.
 */
package blackboard.db.schema;

import blackboard.base.InitializationException;
import blackboard.db.datatemplate.DataTemplateUpdater;
import blackboard.db.logging.DbSchemaLogger;
import blackboard.db.schema.impl.AbstractDbSchema;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This class is responsible for updating an existing schema in the database to the way it should look according to the schema definitions.
 */
public class DbSchemaUpdater extends DbSchemaLogger
{
  /**
   * Property key under which the constructor stores the version being upgraded from, or an empty
   * string when there is none.
   */
  protected static final String PREVIOUS_BB_VERSION_NUMBER = "previous.bbconfig.version.number";

  /**
   * When this property is "true" (any case), update skips adding database comments; any other
   * value, or no value, means comments are added.
   */
  private static final String INSTALLER_SKIP_DB_COMMENTS = "bbinstaller.skip.db.comments";
  private static final String TEMPLATE_DEFAULT_VI = "runtime.db.default_vi";

  /**
   * Schema directories processed in list order; update needs at least one, because it names the
   * first in its timing label.
   */
  private final List<File> _schemaDirs;
  private final DbSchema   _dbSchema;
  private final Properties _bbConfigProps;
  private final String     _bbuid;
  /**
   * Appended to entity directory names and custom SQL file names; the shorter constructors pass an
   * empty string, so plain names are used.
   */
  private final String     _fileNameSuffix;

  /**
   * Lower-cased implementation type names for this database, filled by the constructor and used as
   * prefixes when doInternationalizationConversion picks a conversion procedure.
   */
  protected String         IMAGE;
  protected String         VARCHAR;
  protected String         NVARCHAR;
  protected String         TEXT;
  protected String         NTEXT;
  protected String         NUMBER;
  protected String         FLOAT;
  protected String         INTEGER;

  /**
   * Creates a new DbSchemaUpdater
   * @param schemaDirs
   * @param dbSchema
   * @param bbConfigProps
   * @param bbuid
   * @param fileNameSuffix
   * @throws SQLException
   */
  public DbSchemaUpdater(List<File> schemaDirs, DbSchema dbSchema, Properties bbConfigProps, String bbuid, String fileNameSuffix) throws SQLException
  {
    _schemaDirs = schemaDirs;
    _dbSchema   = dbSchema;
    _bbConfigProps = bbConfigProps;
    // Writes two derived properties into the caller's Properties object, so the object passed in
    // is modified and every later reader of it (data templates, substituteDynamicParams,
    // getProperties) sees them.
    String identifier = _bbConfigProps.getProperty("bbconfig.database.identifier");
    _bbConfigProps.setProperty(TEMPLATE_DEFAULT_VI, AbstractDbSchema.getDefaultInstanceName(identifier));
    String previousVersion = MiscUtil.getUpgradeFromBbVersion(_dbSchema, identifier);
    _bbConfigProps.setProperty(PREVIOUS_BB_VERSION_NUMBER, null != previousVersion ? previousVersion : "");
    _bbuid = bbuid;
    _fileNameSuffix = fileNameSuffix;

    // Lower-casing lets the prefix checks compare these against lower-cased current and desired
    // types.
    IMAGE = dbSchema.getImplDataType("image").toLowerCase();
    VARCHAR = dbSchema.getImplDataType("varchar").toLowerCase();
    NVARCHAR = dbSchema.getImplDataType("nvarchar").toLowerCase();
    TEXT = dbSchema.getImplDataType("text").toLowerCase();
    NTEXT = dbSchema.getImplDataType("ntext").toLowerCase();
    NUMBER = dbSchema.getImplDataType("number").toLowerCase();
    FLOAT = dbSchema.getImplDataType("float").toLowerCase();
    INTEGER = dbSchema.getImplDataType("int").toLowerCase();
  }

  /**
   * Creates a new DbSchemaUpdater
   * @param schemaDirs
   * @param dbSchema
   * @param bbConfigProps
   * @param bbuid
   * @throws SQLException
   */
  public DbSchemaUpdater(List<File> schemaDirs, DbSchema dbSchema, Properties bbConfigProps, String bbuid) throws SQLException
  {
    // Delegates with an empty suffix, so getCustomSqlFile and updateEntities use unsuffixed names.
    this(schemaDirs, dbSchema, bbConfigProps, bbuid, "");
  }

  /**
   * Creates a new DbSchemaUpdater
   * @param schemaDir
   * @param dbSchema
   * @param bbConfigProps
   * @param bbuid
   * @throws SQLException
   */
  public DbSchemaUpdater(File schemaDir, DbSchema dbSchema, Properties bbConfigProps, String bbuid) throws SQLException
  {
    // The empty list becomes the final field, and the directory is added to it afterwards, giving
    // a single-directory updater.
    this(new ArrayList<File>(),dbSchema, bbConfigProps, bbuid);
    _schemaDirs.add(schemaDir);
  }

  /**
   * Brings the database schema up to date with the schema definitions.
   * @throws SQLException
   * @throws ParserConfigurationException
   * @throws InitializationException
   * @throws SAXException
   * @throws IOException
   */
  public void update() throws SQLException, ParserConfigurationException, SAXException, IOException, InitializationException
  {
    try
    {
      // Everything up to the final stopTiming runs inside the try, so the DbSchema is closed even
      // when a step throws.
      startTiming("overall update of schema in " + _dbSchema.getSchemaName() + " (" + _schemaDirs.get(0).getName() + ")");

      for(File schemaDir : _schemaDirs)
      {
        // For each non-common directory whose parent holds a common sibling, the common
        // definitions are applied first by a nested updater on the same DbSchema and logger. The
        // nested updater's only directory is named common, so it does not recurse further.
        if(!schemaDir.getName().equals("common"))
        {
          File commonSchemaDir = new File(schemaDir.getParentFile(), "common");
          if(commonSchemaDir.exists())
          {
            DbSchemaUpdater commonSchemaUpdater = new DbSchemaUpdater(commonSchemaDir, _dbSchema, _bbConfigProps, _bbuid);
            commonSchemaUpdater.setLogger(getLogger());
            commonSchemaUpdater.update();
          }
        }
      }

      // Scripts listed in each schema directory's pre_update_sql manifest run before any
      // definition is parsed.
      executeCustomSql("pre_update_sql");

      SchemaXmlParser schemaXmlParser = new SchemaXmlParser(this);

      SchemaDefinition schemaDef = schemaXmlParser.parse(_schemaDirs);

      List<TableDefinition> tableDefs = schemaDef.getTableDefinitions();

      // Must finish for every table before the workers start. It fills _conversionsByTable, and
      // nextTablesConversions creates its iterator on first call; a later insertion into the
      // TreeMap would break that iterator.
      for(TableDefinition desiredTableDef : tableDefs)
      {
        internationalizeTable(_dbSchema, desiredTableDef);
      }

      //invoke all of the collected conversion procedures

      int threadCount = 2; // Default of two
      // Reads the worker count from the environment. When the variable is unset, parseInt gets
      // null and throws NumberFormatException, so the default of two stays. The result is clamped
      // to 1..8, e.g. "12" gives 8 and "0" gives 1.
      String strThreadCount = System.getenv("conversion_thread_count");
      try
      {
        threadCount = Integer.parseInt(strThreadCount);
      }
      catch (NumberFormatException e)
      {
        // nothing to be done
      }
      if ( threadCount < 1 )  // At LEAST one
        threadCount = 1;
      if ( threadCount > 8 )  // Maximum of eight
        threadCount = 8;

      logDebug("Conversion Processing Threads: " + threadCount);
      List<Thread> processingThreads = new ArrayList<Thread>();
      try
      {
        for (int i = 0; i < threadCount; i++)
        {
          // Worker 0 uses the schema's global connection and the others open their own; all of
          // them pull tables from the shared queue until it is empty or a worker records a
          // failure.
          Thread t = new Thread(new ConversionProcessor(this, i),"ConversionProcessor");
          t.start();
          processingThreads.add(t);
        }
        for (Thread t : processingThreads)
        {
          t.join();
        }
      }
      catch (InterruptedException e)
      {
        // An interrupt while waiting is wrapped as an unchecked exception; workers still running
        // are not stopped here.
        throw new RuntimeException(e);
      }
      // A SQLException recorded by any worker aborts the update here, before any table or column
      // is altered.
      if ( _conversionException != null )
        throw _conversionException;

      //conversions are done, now update tables, columns, indexes and constraints
      for(TableDefinition desiredTableDef : tableDefs)
      {
        updateTableAndColumns(_dbSchema, desiredTableDef);
        updateIndexes(_dbSchema, desiredTableDef);
        updatePrimaryKey(_dbSchema, desiredTableDef);
        updateUniqueConstraints(_dbSchema, desiredTableDef);
      }
      //now that we are hopefully comfortable that all indexes and columns are correct we can add any necessary
      //foreign keys.
      for (TableDefinition desiredTableDef : tableDefs)
      {
        updateForeignKeys(_dbSchema, desiredTableDef);
      }
      // Sequences are created after all tables and keys exist; jobs are read from the schema
      // directories.
      _dbSchema.createSequences(schemaDef.getSequenceDefinitions(), this);
      _dbSchema.createJobs(_schemaDirs);

      // Code entities are created in this fixed order: package specs before bodies, then
      // functions, procedures, views and triggers, each from its own directory.
      updateEntities("PACKAGE");
      updateEntities("PACKAGE BODY");
      updateEntities("FUNCTION");
      updateEntities("PROCEDURE");
      updateEntities("VIEW");
      updateEntities("TRIGGER");

      executeCustomSql("post_schema_update_sql");

      // Data templates are applied after all structure and code exist, and before the post-update
      // scripts.
      DataTemplateUpdater dataTemplateUpdater = new DataTemplateUpdater(_schemaDirs, _dbSchema, _bbConfigProps, this);
      dataTemplateUpdater.update();

      executeCustomSql("post_update_sql");

      String skipComments = _bbConfigProps.getProperty(INSTALLER_SKIP_DB_COMMENTS, "false");

      // add comments if not blocked
      if (!"true".equalsIgnoreCase(skipComments))
      {
        startTiming("updating schema comments");
        for (TableDefinition desiredTableDef : tableDefs)
        {
          // Comments are added once per defined table, after all data and scripts.
          _dbSchema.addDatabaseComments(desiredTableDef);
        }
        stopTiming();
      }
      else
      {
        logDebug(String.format("Skipping adding database comments (%s was set)", INSTALLER_SKIP_DB_COMMENTS));
      }

      stopTiming();
    }
    finally
    {
      // Closes the schema on success and failure alike; the DbSchema given to this updater is not
      // usable for further work afterwards.
      _dbSchema.close();
    }
  }

  /**
   * Deletes all data described by the data templates in the schema directories, leaving the
   * structure in place, and closes the DbSchema whatever the outcome.
   */
  public void remove() throws SQLException, IOException
  {
    try
    {
      DataTemplateUpdater dataTemplateUpdater = new DataTemplateUpdater(_schemaDirs, _dbSchema, _bbConfigProps, this);
      dataTemplateUpdater.removeAllData();
    }
    finally
    {
      _dbSchema.close();
    }
  }

  /**
   * Null-safe text for log labels, e.g. an index without a name is logged as [].
   */
  protected static String safeString(String value)
  {
    if (value == null)
    {
      return "";
    }
    return value;
  }

  /**
   * Conversions queued by doInternationalizationConversion, grouped by lower-cased table name so
   * that each table's list runs on one worker in sequence; TableNameComparator puts two named
   * tables first.
   */
  protected TreeMap<String, List<ConversionProcedureInvocation>> _conversionsByTable = new TreeMap<String, List<ConversionProcedureInvocation>>(new TableNameComparator());
  /**
   * Created lazily by nextTablesConversions and shared by all workers.
   */
  protected Iterator<List<ConversionProcedureInvocation>>        _conversionsByTableItr = null;
  /**
   * Set by a failing worker; volatile so the other workers see it and stop taking tables, and so
   * update can rethrow it after the join.
   */
  protected volatile SQLException                                _conversionException = null;
  /**
   * Hands out one table's conversion list per call under the instance lock, so no two workers get
   * the same table; returns null once every list has been handed out.
   */
  protected synchronized List<ConversionProcedureInvocation> nextTablesConversions()
  {
    if (_conversionsByTableItr == null)
      _conversionsByTableItr = _conversionsByTable.values().iterator();
    if (_conversionsByTableItr.hasNext())
      return _conversionsByTableItr.next();
    return null;
  }

  /**
   * Runs every SQL file for one entity type across all schema directories. Files named in a
   * directory's creation-order.txt come first, in that file's order, and then every remaining file
   * from the directories.
   */
  protected void updateEntities(String entityType) throws IOException, SQLException
  {
    Map<String, String> dirMapping = new HashMap<String, String>();
    dirMapping.put("FUNCTION", "functions");
    dirMapping.put("PACKAGE", "packages");
    dirMapping.put("PACKAGE BODY", "package_bodies");
    dirMapping.put("PROCEDURE", "stored_procedures");
    dirMapping.put("TRIGGER", "triggers");
    dirMapping.put("VIEW", "views");

    // The directory name is the mapped name plus the file name suffix, e.g. "views" with an empty
    // suffix.
    String dirName = dirMapping.get(entityType) + _fileNameSuffix;

    if (dirName != null)
    {
      List<File> preCreateList = new ArrayList<File>();
      List<File> entityFiles = new ArrayList<File>();
      for(File schemaDir : _schemaDirs)
      {
        File entitiesDir = new File(schemaDir, dirName);

        if(entitiesDir.exists())
        {
          // check for a creation-order file to get them in the right order.
          File creationOrderFile = new File(entitiesDir, "creation-order.txt");

          // Each line of creation-order.txt is trimmed and resolved inside the entity directory;
          // names that do not resolve to an existing file are ignored.
          if (creationOrderFile.exists())
          {
            BufferedReader buffReader = new BufferedReader(new FileReader(creationOrderFile));

            try
            {
              String line = "";
              while(line != null)
              {
                line = buffReader.readLine();
                if(line != null)
                {
                  File tempFile = new File(entitiesDir, line.trim());

                  if (tempFile.exists())
                  {
                    preCreateList.add(tempFile);
                  }
                }
              }
            }
            finally
            {
              if (buffReader != null)
                buffReader.close();
            }
          }

          // All files are collected, including creation-order.txt itself, which executeEntitySql
          // ignores because its name does not end in .sql; listFiles gives no guaranteed order.
          entityFiles.addAll(Arrays.asList(entitiesDir.listFiles()));
        }
      }

      // now, go through the pre-created list specified in the creation-order file
      Set<File> preCreatedFileSet = new HashSet<File>();
      for(File entityFile : preCreateList)
      {
        executeEntitySql(entityType, entityFile);
        preCreatedFileSet.add(entityFile);
      }

      // and now deal with the rest of them.
      for(File entityFile : entityFiles)
      {
        if(!preCreatedFileSet.contains(entityFile))
        {
          executeEntitySql(entityType, entityFile);
        }
      }
    }
  }

  /**
   * Returns the same Properties object passed to the constructor, including the two properties it
   * added.
   */
  protected Properties getProperties()
  {
    return _bbConfigProps;
  }

  /**
   * Only names ending in .sql or .sql.template (any case) are run. The entity name is the
   * lower-cased file name without that suffix, e.g. "Get_User.SQL" gives "get_user" and
   * "v_all.sql.template" gives "v_all". Templates have their placeholders replaced. The entity is
   * then dropped and recreated from the whole file body in one executeSQL call.
   */
  protected void executeEntitySql(String entityType, File entityFile) throws IOException, SQLException
  {
    String fileName = entityFile.getName().toLowerCase();
    if (fileName.endsWith(".sql")
        || fileName.endsWith(".sql.template"))
    {
      String entityName = null;
      String entityBody = MiscUtil.readStringFromFile(entityFile);

      if (fileName.endsWith(".sql"))
      {
        entityName = fileName.substring(0, fileName.length() - 4);
      }
      else if (fileName.endsWith(".sql.template"))
      {
        entityName = fileName.substring(0, fileName.length() - 13);
        entityBody = substituteDynamicParams(entityBody);
      }

      _dbSchema.dropEntity(entityName, entityType);

      logDebug("creating/replacing " + entityType + " " + entityName);
      _dbSchema.executeSQL(entityBody);
    }
  }

  /**
   * Replaces the @@...@@ placeholders with runtime values. replaceAll treats its replacement
   * argument as a regex replacement, so a value containing $ or a backslash is interpreted rather
   * than copied literally.
   */
  protected String substituteDynamicParams(String sql)
  {
    if (_bbuid != null)
      sql = sql.replaceAll("@@runtime.bbuid@@", _bbuid);

    sql = sql.replaceAll("@@runtime.db.name@@", _dbSchema.getSchemaName());
    sql = sql.replaceAll("@@runtime.db.stats.name@@", _dbSchema.getStatsSchemaName());
    sql = sql.replaceAll("@@runtime.db.default_vi@@", _bbConfigProps.getProperty(TEMPLATE_DEFAULT_VI));

    return sql;
  }

  /**
   * Creates the table when the database reports no columns for it. Otherwise it adds missing
   * columns, alters columns whose type, nullability or default differs, and reconciles check
   * constraints and the sequence cache. Columns that exist only in the database are left alone.
   */
  protected void updateTableAndColumns(DbSchema dbSchema, TableDefinition desiredTableDef) throws SQLException
  {
    TableDefinition currentTableDef = dbSchema.getTableDefinitionByName(desiredTableDef.getTableName());

    List<ColumnDefinition> currentColumns = currentTableDef.getColumnDefinitions();

    if(currentColumns.isEmpty())
    {
      //current table doesnt have columns so this must not exist in the db yet
      logDebug("creating table " + desiredTableDef.getTableName());
      dbSchema.createTable(desiredTableDef);
    }
    else
    {
      List<ColumnDefinition> desiredColumns = desiredTableDef.getColumnDefinitions();

      logDebug("updating table " + desiredTableDef.getTableName() + ", " + desiredColumns.size() + " column(s)");

      for(ColumnDefinition desiredColumn : desiredColumns)
      {
        ColumnDefinition currentColumn = currentTableDef.getColumnDefinition(desiredColumn.getColumnName());

        //if the columns in desired schema isnt in current schema add it
        if(currentColumn == null)
        {
          StringBuilder logMessage = new StringBuilder();

          logMessage.append("altering table ");
          logMessage.append(desiredTableDef.getTableName());
          logMessage.append(" adding column ");
          logMessage.append(desiredColumn.getColumnName());
          logMessage.append(" as ");
          logMessage.append(dbSchema.getImplDataType(desiredColumn.getDataType()));
          logMessage.append(desiredColumn.isNullable() ? " NULL " : " NOT NULL ");
          logMessage.append(" DEFAULT ");
          logMessage.append(desiredColumn.getDefaultValue());
          logDebug(logMessage.toString());

          dbSchema.addColumn(desiredColumn);
        }
        else
        {
          // if column types are different or one is nullable and the other isnt make the change
          // note that we use impl type not virtual type since thats what it will evaluate to in postgres (e.g clob is virtual)

          // only if the default value truly changes
          boolean defaultChanged = false;
          // Examples: desired "0" against current null counts as changed; desired null against
          // current "0" counts as changed unless the desired type is rowversion.
          if (desiredColumn.getDefaultValue() != null)
          {
            defaultChanged = !desiredColumn.getDefaultValue().equals(currentColumn.getDefaultValue());
          }
          else
          {
            defaultChanged = (currentColumn.getDefaultValue() != null) && !("rowversion".equalsIgnoreCase(desiredColumn.getDataType()));
          }

          // Types are compared at implementation level, so two virtual types that map to the same
          // database type do not trigger an alter.
          if(!dbSchema.getImplDataType(desiredColumn.getDataType()).equals(currentColumn.getImplDataType()) ||
              (desiredColumn.isNullable() != currentColumn.isNullable()) ||
              defaultChanged)
          {
            alterColumnDefinition(desiredTableDef.getTableName(), dbSchema, currentColumn, desiredColumn);
          }

          boolean dropCkConst = false;
          boolean addCkConst = false;
          // Check constraints are dropped when no longer wanted, added when new, and dropped then
          // re-added when their accepted values differ. For example, desired {A,B} and current
          // {A,C} have equal size, but B is missing from current, so both flags are set.
          if(desiredColumn.getCheckValueConstraint() == null && currentColumn.getCheckValueConstraint() != null)
          {
            dropCkConst = true;
          }
          else if(desiredColumn.getCheckValueConstraint() != null && currentColumn.getCheckValueConstraint() == null)
          {
            addCkConst = true;
          }
          else if (desiredColumn.getCheckValueConstraint() != null && currentColumn.getCheckValueConstraint() != null)
          {
            boolean constsDiffer = false;
            //if they have different accepted values drop and re-add constraint
            if(desiredColumn.getCheckValueConstraint().getAcceptedValues().size() != currentColumn.getCheckValueConstraint().getAcceptedValues().size())
            {
              constsDiffer = true;
            }
            else
            {
              CheckValueConstraint cvConst = desiredColumn.getCheckValueConstraint();
              for(CheckValueConstraint.AcceptedValue acceptedValue : cvConst.getAcceptedValues())
              {
                if(!currentColumn.getCheckValueConstraint().getAcceptedValues().contains(acceptedValue))
                {
                  constsDiffer = true;
                }
              }
            }
            dropCkConst = constsDiffer;
            addCkConst  = constsDiffer;
          }

          if(dropCkConst)
          {
            dbSchema.dropConstraint(currentColumn.getCheckValueConstraint());
          }
          if(addCkConst)
          {
            dbSchema.addConstraint(desiredColumn.getCheckValueConstraint());
          }
          // A sequence is altered only when both sides name the same sequence and the cache
          // settings differ; a renamed or newly added sequence is not handled here.
          SequenceDefinition desiredSequence = desiredColumn.getSequence();
          if (null != desiredSequence)
          {
            SequenceDefinition currentSequence = currentColumn.getSequence();
            if (null != currentSequence
                && StringUtil.isEqual(currentSequence.getSequenceName(), desiredSequence.getSequenceName())
                && !StringUtil.isEqual(currentSequence.getSequenceCache(), desiredSequence.getSequenceCache()))
            {
              dbSchema.alterSequenceDefinition(desiredSequence);
            }
          }
        }
      }
    }
  }

  /**
   * Alters one column and times it under a from/to log label. If the failure message contains the
   * given error code, it instead calls cnv_between_numeric directly on the schema's connection,
   * with the table, the column and the new implementation type. It then drops the cached table
   * definition, so later lookups re-read it. Any other SQLException propagates.
   */
  protected void alterColumnDefinition(String tableName, DbSchema dbSchema, ColumnDefinition currentColumn, ColumnDefinition desiredColumn) throws SQLException
  {
    StringBuilder logMessage = new StringBuilder();

    logMessage.append("altering table ");
    logMessage.append(tableName);
    logMessage.append(" altering column ");
    logMessage.append(desiredColumn.getColumnName());
    logMessage.append(" from ");
    logMessage.append(currentColumn.getImplDataType());
    logMessage.append(currentColumn.isNullable() ? " NULL " : " NOT NULL ");
    logMessage.append(" DEFAULT ");
    logMessage.append(currentColumn.getDefaultValue());
    logMessage.append(" to ");
    logMessage.append(dbSchema.getImplDataType(desiredColumn.getDataType()));
    logMessage.append(desiredColumn.isNullable() ? " NULL " : " NOT NULL ");
    logMessage.append(" DEFAULT ");
    logMessage.append(desiredColumn.getDefaultValue());

    startTiming(logMessage.toString());
    try
    {
      dbSchema.alterColumn(desiredColumn, currentColumn);
    }
    catch (SQLException sqle)
    {
      if (sqle.getMessage().contains("ORA-01440"))
      {
        // the column cannot be altered directly, so convert it with a stored procedure
        ConversionProcedureInvocation cpi = new ConversionProcedureInvocation();
        cpi.tableName = desiredColumn.getTableName().toLowerCase();
        cpi.columnName = desiredColumn.getColumnName().toLowerCase();
        cpi.inParameterNames.add("table_name");
        cpi.inParameterNames.add("column_name");
        cpi.inParameterNames.add("new_data_type");
        cpi.inParameterValues.add(tableName);
        cpi.inParameterValues.add(desiredColumn.getColumnName());
        cpi.inParameterValues.add(dbSchema.getImplDataType(desiredColumn.getDataType()));

        cpi.procedureName = "cnv_between_numeric";
        cpi.logMessage = logMessage.toString();
        _dbSchema.executeStoredProcedure(cpi.procedureName, cpi.inParameterNames, cpi.inParameterValues, cpi.outParameterNames);
        _dbSchema.clearTableDefinitionByName(tableName);
      }
      else
      {
        throw sqle;
      }
    }
    stopTiming();
  }


  /**
   * Only tables that already have columns, and only columns present in both definitions, are
   * considered; new tables and columns need no conversion.
   */
  protected void internationalizeTable(DbSchema dbSchema, TableDefinition desiredTableDef) throws SQLException
  {
    TableDefinition currentTableDef = dbSchema.getTableDefinitionByName(desiredTableDef.getTableName());

    List<ColumnDefinition> currentColumns = currentTableDef.getColumnDefinitions();

    if (currentColumns.size() != 0)
    {
      logInfo("checking table " + desiredTableDef.getTableName() + " is internationalized");

      List<ColumnDefinition> desiredColumns = desiredTableDef.getColumnDefinitions();

      for(ColumnDefinition desiredColumn : desiredColumns)
      {
        ColumnDefinition currentColumn = currentTableDef.getColumnDefinition(desiredColumn.getColumnName());
        if (currentColumn != null)
        {
          doInternationalizationConversion(dbSchema, currentTableDef, currentColumn, desiredColumn);
        }
      }
    }
  }

  /**
   * For each index available on this database type, drops current indexes on the same column set
   * (or with the same name) that differ from it, and creates it unless an equal one already
   * exists. Removing dropped indexes from the cached definition keeps later iterations of this
   * loop from matching them again.
   */
  protected void updateIndexes(DbSchema schema, TableDefinition desiredTableDef) throws SQLException
  {
    DatabaseType dbType = schema.getDatabaseType();
    List<IndexDefinition> indexes = desiredTableDef.getIndexDefinitions();
    TableDefinition currentTableDef = schema.getTableDefinitionByName(desiredTableDef.getTableName());
    for (IndexDefinition index : indexes)
    {
      if (!index.isAvailable(dbType))
      {
        continue;
      }

      List<IndexDefinition> matchingIndexes = getIndexesOnSameColumnSet(currentTableDef, index);
      boolean needToCreate = true;
      for (IndexDefinition matchingIndex : matchingIndexes)
      {
        if (matchingIndex.equals(index))
        {
          needToCreate = false;
        }
        else
        {
          schema.dropIndex(matchingIndex);
          currentTableDef.getIndexDefinitions().remove(matchingIndex);
        }
      }
      if (needToCreate)
      {
        startTiming("creating index [" + safeString(index.getIndexName()) + "] on " + index.getTableName());
        schema.createIndex(index);
        stopTiming();
      }
    }
  }


  /**
   * An existing index matches when its name equals the desired name ignoring case. It also matches
   * when its key and include columns have the same counts and the same names in the same order,
   * ignoring case. E.g. desired (a,b) matches current (A,B) but not (b,a).
   */
  protected List<IndexDefinition> getIndexesOnSameColumnSet(TableDefinition tableDef, IndexDefinition index)
  {
    List<IndexDefinition> indexes = new ArrayList<IndexDefinition>();
    for (IndexDefinition currentIndexDef : tableDef.getIndexDefinitions())
    {
      boolean matchFound = true;
      if(index.getIndexName().equalsIgnoreCase(currentIndexDef.getIndexName()))
      {
        //if index names are the same and we havent gotten here this base class doesnt create the index
        //but the impl class should so just treat them as the same column set.
        matchFound = true;
      }
      // unequal number of index columns
      else if (index.getColumnReferences().size() != currentIndexDef.getColumnReferences().size())
      {
        matchFound = false;
      }
      else if (index.getIncludeColumnReferences().size() != currentIndexDef.getIncludeColumnReferences().size())
      {
        matchFound = false;
      }
      // columns must be in the same order to match
      else
      {
        for (int i = 0; i < index.getColumnReferences().size(); i++)
        {
          if (!index.getColumnReferences().get(i).getName().equalsIgnoreCase(currentIndexDef.getColumnReferences().get(i).getName()))
          {
            matchFound = false;
          }
        }
        // check includes
        for (int i = 0; i < index.getIncludeColumnReferences().size(); i++)
        {
          if (!index.getIncludeColumnReferences().get(i).getName().equalsIgnoreCase(currentIndexDef.getIncludeColumnReferences().get(i).getName()))
          {
            matchFound = false;
          }
        }
      }

      if (matchFound)
        indexes.add(currentIndexDef);
    }
    return indexes;
  }

  /**
   * A current constraint matches when it has the same number of column references and equal
   * references in the same order. When both are foreign keys, their on-delete values must also be
   * the same, compared with !=.
   */
  protected List<? extends Constraint> getConstraintsOnSameColumnSet(List<? extends Constraint> currentConstraints, Constraint constToMatch)
  {
    List<Constraint> matchingConstraints = new ArrayList<Constraint>();
    for (Constraint currentConst : currentConstraints)
    {
      boolean matchFound = true;
      if(constToMatch.getColumnReferences().size() != currentConst.getColumnReferences().size())
      {
        matchFound = false;
      }
      else if(constToMatch instanceof ForeignKeyConstraint && currentConst instanceof ForeignKeyConstraint)
      {
        ForeignKeyConstraint fkConstToMatch = (ForeignKeyConstraint)constToMatch;
        ForeignKeyConstraint fkCurrentConst = (ForeignKeyConstraint)currentConst;
        if(fkConstToMatch.getOnDelete() != fkCurrentConst.getOnDelete())
        {
          matchFound = false;
        }
      }

      if(matchFound)
      {
        for(int i=0; i<constToMatch.getColumnReferences().size(); i++)
        {
          if(!constToMatch.getColumnReferences().get(i).equals(currentConst.getColumnReferences().get(i)))
          {
            matchFound = false;
          }
        }
      }

      if(matchFound)
      {
        matchingConstraints.add(currentConst);
      }
    }
    return matchingConstraints;
  }

  /**
   * Exact, case-sensitive name comparison; true means the name is already used among the table's
   * current foreign keys.
   */
  protected boolean isConstraintNameDuplicated(List<? extends Constraint> currentConstraints, Constraint constToMatch)
  {
    for(Constraint currentConst : currentConstraints)
    {
      if(currentConst.getConstraintName().equals(constToMatch.getConstraintName()))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the text between the first ( and the first ), e.g. "nvarchar(255)" gives "255"; a type
   * without parentheses makes substring throw StringIndexOutOfBoundsException.
   */
  protected String getLengthFromDataType(String dataType)
  {
    return dataType.substring(dataType.indexOf("(") + 1, dataType.indexOf(")") );
  }

  /**
   * Each schema directory's dirName/manifest.txt lists one script per line. Lines starting with #
   * (checked before trimming) and blank lines are skipped, and entries whose file does not exist
   * are ignored. Scripts from all directories are collected first, then run in manifest order,
   * with each statement timed on its own.
   */
  protected void executeCustomSql(String dirName) throws IOException, SQLException
  {
    List<File> sqlFiles = new ArrayList<File>();
    for(File schemaDir : _schemaDirs)
    {
      File dir = new File(schemaDir, dirName);

      if (!dir.exists())
      {
        continue;
      }

      File manifest = new File(dir, "manifest.txt");

      if(!manifest.exists())
      {
        continue;
      }

      BufferedReader br = null;
      try
      {
        // Open the file
        br = new BufferedReader(new FileReader(manifest));
        String strLine = "";

        // Read line by line
        while (strLine != null)
        {
          strLine = br.readLine();
          if (strLine != null && !strLine.startsWith("#"))
          {
            String sqlFileName = strLine.trim();

            if (!sqlFileName.equals(""))
            {
              File sqlFile = getCustomSqlFile(dir, sqlFileName);
              if (sqlFile.exists())
              {
                sqlFiles.add(sqlFile);
              }
            }
          }
        }
      }
      finally
      {
        IOUtil.silentClose(br);
      }
    }

    for (File sqlFile : sqlFiles)
    {
      logDebug("executing SQL script: " + dirName + "/" + sqlFile.getName());

      // Splits the script into separate statements, using the config properties.
      List<String> sqlCommands = MiscUtil.readSqlFromFile(this, sqlFile, _bbConfigProps);
      int stmtCount = 0;
      for (String sql : sqlCommands)
      {
        stmtCount++;
        startTiming("script: " + dirName + "/" + sqlFile.getName() + " part " + stmtCount);
        _dbSchema.executeSQL(sql);
        stopTiming();
      }
    }
  }

  /**
   * Prefers the name with the suffix appended after the whole name, e.g. "init.sql" with suffix
   * "_x" looks for "init.sql_x" first, then falls back to "init.sql".
   */
  protected File getCustomSqlFile(File dir, String filename)
  {
    File sqlFile = new File(dir, filename + _fileNameSuffix);
    if (sqlFile.exists())
    {
      return sqlFile;
    }
    else
    {
      return new File(dir, filename);
    }
  }

  /**
   * Simple Container Class used for passing conversions to background tasks
   */
  private static class ConversionProcedureInvocation
  {
    /**
     * Names and values are parallel lists: the i-th value goes to the i-th parameter name. No
     * output parameter names are added anywhere in this class.
     */
    private List<String>    inParameterNames    = new ArrayList<String>();
    private List<String>    inParameterValues   = new ArrayList<String>();
    private List<String>    outParameterNames   = new ArrayList<String>();
    private String          procedureName       = null;
    private String          tableName           = null;
    private String          columnName          = null;
    private String          logMessage          = null;
  }

  /**
   * Parameterized Runnable Class used for background processing
   */
  private static class ConversionProcessor implements Runnable
  {
    private DbSchemaUpdater _dbSchemaUpdater;
    private int             _threadNumber;

    private ConversionProcessor(DbSchemaUpdater dbSchemaUpdater, int threadNumber)
    {
      _dbSchemaUpdater = dbSchemaUpdater;
      _threadNumber    = threadNumber;
    }

    /**
     * Processes whole tables until the queue is empty or any worker has failed. Each procedure
     * runs on this worker's connection. After a table's list, the cached definition for the last
     * table name in it is cleared under the DbSchema lock, because other workers use the same
     * cache.
     */
    public void run()
    {
      // THREAD INSTANCE CONNECTION
      Connection con = null;
      try
      {
          List<ConversionProcedureInvocation> tableConversions = null;
          if ( _threadNumber > 0 ) // Don't use GlobalConnection
            con = _dbSchemaUpdater._dbSchema.getConnection(true);
          else // The first thread uses the global connection
            con = _dbSchemaUpdater._dbSchema.getConnection();

          while ( (_dbSchemaUpdater._conversionException == null) &&
              (( tableConversions = _dbSchemaUpdater.nextTablesConversions()) != null) )
          {
            String tableName = null;
            for ( ConversionProcedureInvocation cpi : tableConversions )
            {
              tableName = cpi.tableName;
              _dbSchemaUpdater.startTiming("conversion of " + tableName + "." + cpi.columnName + " processed by " + _threadNumber + ": " + cpi.logMessage);
              _dbSchemaUpdater._dbSchema.executeStoredProcedure(con, cpi.procedureName, cpi.inParameterNames, cpi.inParameterValues, cpi.outParameterNames);
              _dbSchemaUpdater.stopTiming();
            }
            if ( tableName != null )
            {
            	synchronized (_dbSchemaUpdater._dbSchema) {
              _dbSchemaUpdater._dbSchema.clearTableDefinitionByName(tableName);
            }
            }
          }
      }
      catch ( SQLException e )
      {
        // Only a SQLException is recorded; the loop ends, and the finally block still closes a
        // connection this worker opened.
        _dbSchemaUpdater._conversionException = e;
      }
      finally
      {
        // Only worker 0 uses the global connection, so only the others close theirs.
        if ( _threadNumber > 0 ) // Don't use GlobalConnection
          _dbSchemaUpdater._dbSchema.closeConnection(con);
      }
    }
  }

  /**
   * Queues at most one stored procedure conversion for a column, chosen by the first matching pair
   * of current and desired type prefixes, and returns without queuing when none match. E.g.
   * current "varchar(50)" and desired "nvarchar(100)" select cnv_varchar_to_nvarchar with
   * new_length "100", which is read from the desired virtual type string.
   */
  private void doInternationalizationConversion(DbSchema dbSchema, TableDefinition currentTableDef, ColumnDefinition currentColumn, ColumnDefinition desiredColumn) throws SQLException
  {
    String desiredImplDataType = dbSchema.getImplDataType(desiredColumn.getDataType());
    String currentImplDataType = currentColumn.getImplDataType();
    ConversionProcedureInvocation cpi = new ConversionProcedureInvocation();

    cpi.tableName = desiredColumn.getTableName().toLowerCase();
    cpi.columnName = desiredColumn.getColumnName().toLowerCase();

    cpi.inParameterNames.add("table_name");
    cpi.inParameterNames.add("column_name");
    cpi.inParameterValues.add(desiredColumn.getTableName());
    cpi.inParameterValues.add(desiredColumn.getColumnName());

    if (currentImplDataType.toLowerCase().startsWith(TEXT) && desiredImplDataType.toLowerCase().startsWith(IMAGE))
    {
      cpi.procedureName = "cnv_text_to_image";
    }
    else if (currentImplDataType.toLowerCase().startsWith(TEXT) && desiredImplDataType.toLowerCase().startsWith(NTEXT))
    {
      cpi.procedureName = "cnv_text_to_ntext";
    }
    else if (currentImplDataType.toLowerCase().startsWith(TEXT) && desiredImplDataType.toLowerCase().startsWith(NVARCHAR))
    {
      cpi.inParameterNames.add("new_length");
      cpi.inParameterValues.add(getLengthFromDataType(desiredColumn.getDataType()));
      cpi.procedureName = "cnv_text_to_nvarchar";
    }
    else if (currentImplDataType.toLowerCase().startsWith(VARCHAR) && desiredImplDataType.toLowerCase().startsWith(NTEXT))
    {
      cpi.procedureName = "cnv_varchar_to_ntext";
    }
    else if (currentImplDataType.toLowerCase().startsWith(NVARCHAR) && desiredImplDataType.toLowerCase().startsWith(NTEXT))
    {
      cpi.procedureName = "cnv_nvarchar_to_ntext";
    }
    else if (currentImplDataType.toLowerCase().startsWith(VARCHAR) && desiredImplDataType.toLowerCase().startsWith(NVARCHAR))
    {
      cpi.inParameterNames.add("new_length");
      cpi.inParameterValues.add(getLengthFromDataType(desiredColumn.getDataType()));
      cpi.procedureName = "cnv_varchar_to_nvarchar";
    }

    if(cpi.procedureName == null)
    {
      // nothing to do
      return;
    }

    StringBuilder logMessage = new StringBuilder();

    logMessage.append("converting datatype on table ");
    logMessage.append(currentTableDef.getTableName());
    logMessage.append(" column ");
    logMessage.append(desiredColumn.getColumnName());
    logMessage.append(" from ");
    logMessage.append(currentColumn.getImplDataType());
    logMessage.append(" to ");
    logMessage.append(dbSchema.getImplDataType(desiredColumn.getDataType()));
    cpi.logMessage = logMessage.toString();

    // Appends to the table's list in the shared queue, so all of a table's conversions run on one
    // worker in the order queued.
    List<ConversionProcedureInvocation> conversions = _conversionsByTable.get(cpi.tableName);
    if ( conversions == null )
    {
      conversions = new ArrayList<ConversionProcedureInvocation>();
      _conversionsByTable.put(cpi.tableName, conversions);
    }
    conversions.add(cpi);

    // Indexes and constraints that restrict the column are dropped now, before the conversions
    // run; the index and constraint passes in update come after the conversions.
    dbSchema.dropRestrictingIndexesAndConstraintsOnColumn(currentTableDef, currentColumn);
  }

  /**
   * Creates the primary key when the table has none, then clears the cached definition so later
   * lookups see it. When one already exists, only the reverse-index setting is compared, and a
   * difference rebuilds the index named after the constraint.
   */
  private void updatePrimaryKey(DbSchema schema, TableDefinition desiredTableDef) throws SQLException
  {
    PrimaryKeyConstraint pkConst = desiredTableDef.getPrimaryKeyConstraint();

    if (pkConst != null && pkConst.isAvailable(schema.getDatabaseType()))
    {
      TableDefinition currentTableDef = schema.getTableDefinitionByName(desiredTableDef.getTableName());

      PrimaryKeyConstraint currentPKConst = currentTableDef.getPrimaryKeyConstraint();

      if(currentPKConst == null)
      {
        startTiming("creating primary key [" + safeString(pkConst.getConstraintName()) + "] on " + pkConst.getTableName());
        schema.addConstraint(pkConst);
        schema.clearTableDefinitionByName(desiredTableDef.getTableName());
        stopTiming();
      }
      else if(pkConst.getUseReverseIndex() != currentPKConst.getUseReverseIndex())
      {
        schema.rebuildIndex(pkConst.getConstraintName(), pkConst.getUseReverseIndex());
      }
    }
  }

  /**
   * Adds each available foreign key that no current key matches on columns and on-delete value.
   * The duplicated-name flag is passed to addConstraint when the name is already taken by another
   * foreign key on the table.
   */
  private void updateForeignKeys(DbSchema schema, TableDefinition desiredTableDef) throws SQLException
  {
    List<ForeignKeyConstraint> fkConsts = desiredTableDef.getForeignKeyConstraints();
    TableDefinition currentTableDef = schema.getTableDefinitionByName(desiredTableDef.getTableName());

    for(ForeignKeyConstraint fkConst : fkConsts)
    {
      if (fkConst.isAvailable(schema.getDatabaseType()))
      {
        List<ForeignKeyConstraint> matchingIndexes = (List<ForeignKeyConstraint>) getConstraintsOnSameColumnSet(currentTableDef.getForeignKeyConstraints(), fkConst);
        if(matchingIndexes.isEmpty())
        {
          startTiming("creating foreign key [" + safeString(fkConst.getConstraintName()) + "] on " + fkConst.getTableName());
          schema.addConstraint(fkConst, isConstraintNameDuplicated(currentTableDef.getForeignKeyConstraints(), fkConst));
          stopTiming();
        }
      }
    }
  }

  /**
   * Adds each available unique constraint unless a current one covers the same columns in the same
   * order; existing unique constraints are never dropped here.
   */
  private void updateUniqueConstraints(DbSchema schema, TableDefinition desiredTableDef) throws SQLException
  {
    List<UniqueConstraint> uqConsts = desiredTableDef.getUniqueConstraints();
    TableDefinition currentTableDef = schema.getTableDefinitionByName(desiredTableDef.getTableName());

    for(UniqueConstraint uqConst : uqConsts)
    {
      if (uqConst.isAvailable(schema.getDatabaseType()))
      {
        List<UniqueConstraint> matchingIndexes = (List<UniqueConstraint>) getConstraintsOnSameColumnSet(currentTableDef.getUniqueConstraints(), uqConst);
        if(matchingIndexes.isEmpty())
        {
          startTiming("creating unique constraint [" + safeString(uqConst.getConstraintName()) + "] on " + uqConst.getTableName());
          schema.addConstraint(uqConst);
          stopTiming();
        }
      }
    }
  }

  /**
   * Orders table names so that selected tables are converted first, the rest alphabetically
   */
  private static class TableNameComparator implements Comparator<String>, Serializable
  {
    private static final long serialVersionUID = 0L;
    /**
     * Tables with a listed ordinal sort before all others, lowest first; unlisted tables count as
     * 0.
     */
    private static final Map<String, Integer> ORDINAL_VALUE = new HashMap<String, Integer>();

    static {
      ORDINAL_VALUE.put("qti_asi_data", -100);
      ORDINAL_VALUE.put("qti_result_data", -99);
    }

    /**
     * Two unlisted names compare alphabetically; otherwise the ordinal difference decides. E.g.
     * qti_asi_data against users gives -100 - 0 = -100, and qti_result_data against qti_asi_data
     * gives -99 - (-100) = 1. So qti_asi_data comes first, then qti_result_data, then the rest
     * alphabetically.
     */
    public int compare(String comp1, String comp2)
    {
      Integer ordinal1 = ORDINAL_VALUE.get(comp1);
      Integer ordinal2 = ORDINAL_VALUE.get(comp2);

      if ( ordinal1 == null )
        ordinal1 = 0;
      if ( ordinal2 == null )
        ordinal2 = 0;
      if ( ordinal1 == 0 && ordinal2 == 0 )
        return comp1.compareTo(comp2);
      return (ordinal1 - ordinal2);
    }
  }
}
