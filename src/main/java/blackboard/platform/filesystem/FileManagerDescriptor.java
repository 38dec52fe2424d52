package blackboard.platform.filesystem;

import blackboard.base.InitializationException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Describes the {@link blackboard.platform.filesystem.FileManager} implementations listed in the
 * filemanager configuration, and parses that configuration.
 */
public class FileManagerDescriptor
{
  /**
   * Items are kept in the order they were added, which follows document order when parsed.
   */
  private List<DescriptorItem> _implList;

  public FileManagerDescriptor()
  {
    _implList = new ArrayList<DescriptorItem>();
  }

  /**
   * Add a descriptor item to the list.
   *
   * @param item
   */
  public void addItem(DescriptorItem item)
  {
    _implList.add(item);
  }

  /**
   * returns the entire list of DescriptorItems for this Descriptor
   *
   * @return
   */
  public List<DescriptorItem> getDescriptorItemList()
  {
    // Returns the live list, so changes by callers affect this descriptor.
    return _implList;
  }

  /**
   * Parse a file manager configuration file into a list of all {@link blackboard.platform.filesystem.FileManager} implementations.
   *
   * @param configFilePath
   * @return
   * @throws InitializationException
   */
  public static Vector<FileManagerDescriptor> parseConfigFile(File configFilePath) throws InitializationException
  {
    return FileManagerConfigFileParser.parseConfigFile(configFilePath);
  }

  /**
   * Parse a file manager configuration document into a list of all {@link blackboard.platform.filesystem.FileManager} implementations.
   *
   * @param cfgDocument
   * @return
   * @throws InitializationException
   */
  public static Vector<FileManagerDescriptor> parseConfigDocument(Document cfgDocument) throws InitializationException
  {
    return FileManagerConfigFileParser.parseConfigDocument(cfgDocument);
  }

  /***
   * Parser for the filemanager configuration.
   */
  static class FileManagerConfigFileParser
  {
    static final String FILEMANAGER = "filemanager";
    static final String FILEMANAGER_IMPL_NODE = "impl";
    static final String FILEMANAGER_CLASS_ATTR = "classname";
    static final String FILEMANAGER_DATATYPE_ATTR = "datatype";

    /**
     * Every read or parse failure is wrapped in InitializationException, including a missing file.
     */
    static Vector<FileManagerDescriptor> parseConfigFile(File filePath) throws InitializationException
    {
      Document doc = null;

      LogServiceFactory.getInstance().logInfo("FileManagerConfigFileParser: Parsing configuration file " + filePath);
      try
      {
        doc = XmlUtil.createDocFromFile(filePath.getAbsolutePath());

      }
      catch (FileNotFoundException e)
      {
        throw new InitializationException("Can't find config file: " + filePath, e);
      }
      catch (IOException e)
      {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      }
      catch (SAXException e)
      {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      }
      catch (Exception e)
      {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      }
      // Guards against a null document being returned without an exception.
      if (doc == null)
      {
        throw new InitializationException("Unable to create doc from config file: " + filePath);
      }

      return parseConfigDocument(doc);
    }

    static Vector<FileManagerDescriptor> parseConfigDocument(Document cfgDocument) throws InitializationException
    {
      Document doc = cfgDocument;
      if (doc == null)
      {
        throw new InitializationException("Unable to locate doc from arguments.");
      }

      Vector<FileManagerDescriptor> vec = new Vector<FileManagerDescriptor>();
      // Each filemanager element becomes one descriptor, matched anywhere in the document, not
      // only at the top level.
      NodeList list = doc.getElementsByTagName(FILEMANAGER);
      for (int i = 0; i < list.getLength(); i++)
      {
        if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
        {
          vec.addElement(elementToFileManagerDescriptor((Element) list.item(i)));
        }
      }
      return vec;
    }

    private static FileManagerDescriptor elementToFileManagerDescriptor(Element element)
    {
      FileManagerDescriptor rDesc = new FileManagerDescriptor();

      // Nested impl elements at any depth are collected. A missing attribute gives an empty
      // string, not null.
      NodeList list = element.getElementsByTagName(FILEMANAGER_IMPL_NODE);
      for (int i = 0; i < list.getLength(); i++)
      {
        if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
        {
          FileManagerDescriptor.DescriptorItem item = new DescriptorItem();
          item.setDataType(((Element) list.item(i)).getAttribute(FILEMANAGER_DATATYPE_ATTR));
          item.setClassName(((Element) list.item(i)).getAttribute(FILEMANAGER_CLASS_ATTR));

          rDesc.addItem(item);
        }
      }
      return rDesc;
    }
  }

  /**
   * For "internal use only" - Class container for unique items contained within a {@link blackboard.platform.filesystem.FileManagerDescriptor}
   */
  public static class DescriptorItem
  {
    private String _dataType;
    private String _className;

    /**
     * Set the DataType for this DescriptorItem.
     */
    public void setDataType(String datatype)
    {
      _dataType = datatype;
    }

    /**
     * Returns the DataType described by this DescriptorItem.
     *
     * @return datatype string (internal to Blackboard) that looks something like: blackboard.data.course.Course
     */
    public String getDataType()
    {
      return _dataType;
    }

    /**
     * Set the classname for this DescriptorItem.
     *
     * @param name fully qualified classname that implements {@link blackboard.platform.filesystem.FileManager}
     */
    public void setClassName(String name)
    {
      _className = name;
    }

    /**
     * Returns the full qualified classname described by this DescriptorItem.
     *
     * @return classname
     */
    public String getClassName()
    {
      return _className;
    }
  }
}
