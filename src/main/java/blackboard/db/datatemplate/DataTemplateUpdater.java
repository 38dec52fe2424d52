package blackboard.db.datatemplate;

import blackboard.db.logging.DbSchemaLogger;
import blackboard.db.schema.DbSchema;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Applies the data templates of schema directories: the rows a schema ships with.
 * <p>
 * Each schema directory may have a
 * "data_templates" subdirectory (a subdirectory, because SchemaXmlParser reads every top-level
 * ".xml" file as a schema file) of ".xml" files, read in name order:
 * <pre>
 * &lt;data-template&gt;
 *   &lt;table name="system_registry"&gt;
 *     &lt;row&gt;
 *       &lt;column name="registry_key" key="true"&gt;some_key&lt;/column&gt;
 *       &lt;column name="registry_value"&gt;@@some.property@@&lt;/column&gt;
 *     &lt;/row&gt;
 *   &lt;/table&gt;
 * &lt;/data-template&gt;
 * </pre>
 * "@@key@@" in a value is replaced by that configuration property, as in ".sql.template" files.
 * The columns marked key="true" (all the row's columns when none is marked) identify a row: it is
 * inserted when no row has those values, and deleted by removeAllData. An empty value is NULL.
 */
public class DataTemplateUpdater
{
  private static final String DATA_TEMPLATE_DIR = "data_templates";
  private static final String XML_FILE_SUFFIX = ".xml";

  private final List<File> _schemaDirs;
  private final DbSchema _dbSchema;
  private final Properties _bbConfigProps;
  private final DbSchemaLogger _logger;

  public DataTemplateUpdater(List<File> schemaDirs, DbSchema dbSchema, Properties bbConfigProps, DbSchemaLogger logger)
  {
    _schemaDirs = schemaDirs;
    _dbSchema = dbSchema;
    _bbConfigProps = bbConfigProps;
    _logger = logger;
  }

  /**
   * Inserts every template row that is not in the database yet. Rows already there are left as
   * they are.
   */
  public void update() throws SQLException, IOException, ParserConfigurationException, SAXException
  {
    for (File templateFile : getTemplateFiles())
    {
      _logger.startTiming("applying data template " + templateFile.getName());
      for (Element table : getTables(templateFile))
      {
        String tableName = table.getAttribute("name");
        for (Element row : getChildren(table, "row"))
        {
          List<Element> columns = getChildren(row, "column");
          if (!rowExists(tableName, columns))
          {
            insertRow(tableName, columns);
          }
        }
      }
      _logger.stopTiming();
    }
  }

  /**
   * Deletes the rows of every template, last file and last row first.
   */
  public void removeAllData() throws SQLException, IOException
  {
    List<File> templateFiles = getTemplateFiles();
    Collections.reverse(templateFiles);
    for (File templateFile : templateFiles)
    {
      _logger.startTiming("removing data of template " + templateFile.getName());
      List<Element> tables;
      try
      {
        tables = getTables(templateFile);
      }
      catch (ParserConfigurationException e)
      {
        throw new IOException(e);
      }
      catch (SAXException e)
      {
        throw new IOException(e);
      }
      Collections.reverse(tables);
      for (Element table : tables)
      {
        List<Element> rows = getChildren(table, "row");
        Collections.reverse(rows);
        for (Element row : rows)
        {
          List<Element> columns = getChildren(row, "column");
          // A row without columns would make a DELETE without a WHERE clause.
          if (columns.isEmpty())
          {
            continue;
          }
          List<String> values = new ArrayList<String>();
          String sql = "DELETE FROM " + table.getAttribute("name") + getKeyWhereClause(columns, values);
          _dbSchema.executeUpdate(sql, values);
        }
      }
      _logger.stopTiming();
    }
  }

  private List<File> getTemplateFiles()
  {
    List<File> templateFiles = new ArrayList<File>();
    for (File schemaDir : _schemaDirs)
    {
      File[] files = new File(schemaDir, DATA_TEMPLATE_DIR).listFiles();
      if (files == null)
      {
        continue;
      }
      Arrays.sort(files);
      for (File file : files)
      {
        if (file.isFile() && file.getName().endsWith(XML_FILE_SUFFIX))
        {
          templateFiles.add(file);
        }
      }
    }
    return templateFiles;
  }

  private List<Element> getTables(File templateFile) throws IOException, ParserConfigurationException, SAXException
  {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(templateFile);
    return getChildren(doc.getDocumentElement(), "table");
  }

  private List<Element> getChildren(Element parent, String tagName)
  {
    List<Element> children = new ArrayList<Element>();
    NodeList nodes = parent.getElementsByTagName(tagName);
    for (int i = 0; i < nodes.getLength(); i++)
    {
      children.add((Element) nodes.item(i));
    }
    return children;
  }

  private boolean rowExists(String tableName, List<Element> columns) throws SQLException
  {
    List<String> values = new ArrayList<String>();
    String sql = "SELECT COUNT(*) FROM " + tableName + getKeyWhereClause(columns, values);
    return Integer.parseInt(_dbSchema.executeSingleValueQuery(sql, values)) > 0;
  }

  private void insertRow(String tableName, List<Element> columns) throws SQLException
  {
    StringBuilder names = new StringBuilder();
    StringBuilder params = new StringBuilder();
    List<String> values = new ArrayList<String>();
    for (Element column : columns)
    {
      if (names.length() > 0)
      {
        names.append(", ");
        params.append(", ");
      }
      names.append(column.getAttribute("name"));
      params.append("?");
      values.add(getValue(column));
    }
    _logger.logDebug("inserting template row into " + tableName);
    _dbSchema.executeUpdate("INSERT INTO " + tableName + " (" + names + ") VALUES (" + params + ")", values);
  }

  /**
   * Builds " WHERE k1 = ? AND k2 IS NULL ..." over the key columns and adds their values.
   */
  private String getKeyWhereClause(List<Element> columns, List<String> values)
  {
    List<Element> keyColumns = new ArrayList<Element>();
    for (Element column : columns)
    {
      if ("true".equals(column.getAttribute("key")))
      {
        keyColumns.add(column);
      }
    }
    if (keyColumns.isEmpty())
    {
      keyColumns = columns;
    }

    StringBuilder where = new StringBuilder();
    for (Element column : keyColumns)
    {
      where.append(where.length() == 0 ? " WHERE " : " AND ");
      where.append(column.getAttribute("name"));
      String value = getValue(column);
      // The schema turns an empty parameter into NULL, which "= ?" never matches.
      if (value.equals(""))
      {
        where.append(" IS NULL");
      }
      else
      {
        where.append(" = ?");
        values.add(value);
      }
    }
    return where.toString();
  }

  private String getValue(Element column)
  {
    String value = column.getTextContent();
    if (value.contains("@@"))
    {
      for (Map.Entry<Object, Object> entry : _bbConfigProps.entrySet())
      {
        value = value.replace("@@" + entry.getKey() + "@@", String.valueOf(entry.getValue()));
      }
    }
    return value;
  }
}
