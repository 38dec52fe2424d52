/*
 * Turns schema XML into a SchemaDefinition. The directory form lists and sorts each directory's
 * .xml files, wraps each as a PhysicalFileEntry and merges the tables of every file. The entry
 * forms open the entry's stream, parse it and close it whether or not parsing succeeds. Parsing
 * builds a DOM document, takes each table element in it and fills a TableDefinition by dispatching
 * every child element on its tag to the matching definition class.
 */
package blackboard.db.schema;

import blackboard.db.file.PhysicalFileEntry;
import blackboard.db.file.ZipFileEntry;
import blackboard.db.logging.DbSchemaLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads schema definition files: each "table" element with its columns, primary key, unique
 * constraints, foreign keys and indexes.
 */
public class SchemaXmlParser
{
  private static final String XML_FILE_SUFFIX = ".xml";

  private final DbSchemaLogger _logger;

  public SchemaXmlParser(DbSchemaLogger logger)
  {
    _logger = logger;
  }

  /**
   * Reads every schema file in the directories, in name order, into one schema definition.
   */
  public SchemaDefinition parse(List<File> schemaDirs) throws ParserConfigurationException, SAXException, IOException
  {
    List<TableDefinition> tables = new ArrayList<TableDefinition>();
    for (File dir : schemaDirs)
    {
      File[] files = dir.listFiles();
      // listFiles gives null when the path is not a directory or cannot be read; such a directory
      // is skipped rather than failing the whole parse.
      if (files == null)
      {
        continue;
      }
      // File sorts by path name, so within one directory a.xml is read before b.xml; the
      // directories themselves keep the order of the list.
      Arrays.sort(files);
      for (File file : files)
      {
        // Subdirectories and files not ending in .xml are passed over; the suffix check is case
        // sensitive, so X.XML is not read.
        if (file.isFile() && file.getName().endsWith(XML_FILE_SUFFIX))
        {
          tables.addAll(parse(new PhysicalFileEntry(file)).getTableDefinitions());
        }
      }
    }
    // Only the tables are merged; the schema name each file carries is not set on the combined
    // definition.
    SchemaDefinition schemaDef = new SchemaDefinition();
    schemaDef.setTableDefinitions(tables);
    return schemaDef;
  }

  public SchemaDefinition parse(PhysicalFileEntry entry) throws ParserConfigurationException, SAXException, IOException
  {
    InputStream in = entry.getInputStream();
    // The stream is closed in finally so it is released even when the XML is malformed or a table
    // fails to parse.
    try
    {
      return parse(in, entry.getName());
    }
    finally
    {
      in.close();
    }
  }

  public SchemaDefinition parse(ZipFileEntry entry) throws ParserConfigurationException, SAXException, IOException
  {
    InputStream in = entry.getInputStream();
    try
    {
      return parse(in, entry.getName());
    }
    finally
    {
      in.close();
    }
  }

  private SchemaDefinition parse(InputStream in, String name) throws ParserConfigurationException, SAXException, IOException
  {
    _logger.logDebug("Parsing schema file " + name);
    // A new default factory is made on each call; it is not namespace aware, so tag names are
    // matched exactly as written in the file.
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);

    List<TableDefinition> tables = new ArrayList<TableDefinition>();
    // getElementsByTagName searches the whole document, so table elements at any depth are read,
    // in document order.
    NodeList tableNodes = doc.getElementsByTagName(TableDefinition.XML_TABLE);
    for (int i = 0; i < tableNodes.getLength(); i++)
    {
      tables.add(parseTable((Element) tableNodes.item(i)));
    }
    SchemaDefinition schemaDef = new SchemaDefinition();
    schemaDef.setName(doc.getDocumentElement().getAttribute("name"));
    schemaDef.setTableDefinitions(tables);
    return schemaDef;
  }

  private TableDefinition parseTable(Element element)
  {
    TableDefinition tableDef = new TableDefinition(element.getAttribute("name"));
    tableDef.setComment(element);

    List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
    List<UniqueConstraint> uniqueConstraints = new ArrayList<UniqueConstraint>();
    List<ForeignKeyConstraint> foreignKeys = new ArrayList<ForeignKeyConstraint>();
    List<IndexDefinition> indexes = new ArrayList<IndexDefinition>();

    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
    {
      Node node = children.item(i);
      // Text nodes such as the whitespace between elements, and XML comment nodes, are not
      // elements and are skipped.
      if (!(node instanceof Element))
      {
        continue;
      }
      Element child = (Element) node;
      String tag = child.getTagName();
      // Each part is parsed with the table definition it belongs to; a child whose tag matches
      // none of these branches is ignored without error.
      if (ColumnDefinition.XML_COLUMN.equals(tag))
      {
        columns.add(ColumnDefinition.parse(child, tableDef));
      }
      else if (PrimaryKeyConstraint.XML_PRIMARY_KEY.equals(tag))
      {
        tableDef.setPrimaryKeyConstraint(PrimaryKeyConstraint.parse(child, tableDef));
      }
      else if (UniqueConstraint.XML_UNIQUE_CONSTRAINT.equals(tag))
      {
        uniqueConstraints.add(UniqueConstraint.parse(child, tableDef));
      }
      else if (ForeignKeyConstraint.XML_FOREIGN_KEY.equals(tag))
      {
        foreignKeys.add(ForeignKeyConstraint.parse(child, tableDef));
      }
      else if (IndexDefinition.XML_INDEX.equals(tag))
      {
        indexes.add(IndexDefinition.parse(child, tableDef));
      }
    }
    // The lists are set only after every child is read, so columns, constraints and indexes keep
    // their document order, and a table with none of a kind gets an empty list.
    tableDef.setColumnDefinitions(columns);
    tableDef.setUniqueConstraints(uniqueConstraints);
    tableDef.setForeignKeyConstraints(foreignKeys);
    tableDef.setIndexDefinitions(indexes);
    return tableDef;
  }
}
