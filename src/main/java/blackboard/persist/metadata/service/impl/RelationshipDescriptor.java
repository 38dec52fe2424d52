package blackboard.persist.metadata.service.impl;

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
 * Holds one relationship-set: the parent data type class name and its implementation items, in
 * document order.
 */
public class RelationshipDescriptor {
  //member variables
  private String _parentDataType;
  private List<DescriptorItem> _implList = new ArrayList<DescriptorItem>();

  /**
   * Constructor
   */
  public RelationshipDescriptor() {
  }

  /**
   * set parent datatype name
   * 
   * @param name
   */
  public void setParentDataType(String name) {
    _parentDataType = name;
  }

  /**
   * add an relationship item
   * 
   * @param item
   */
  public void addItem(DescriptorItem item) {
    _implList.add(item);
  }

  /**
   * get list of relationship items
   * 
   * @return
   */
  public List<DescriptorItem> getDescriptorItemList() {
    // Returns the internal list itself, so callers can change it.
    return _implList;
  }

  /**
   * return parent datatype
   * 
   * @return
   */
  public String getParentDataType() {
    return _parentDataType;
  }

  /**
   * Parses the supplied configuration file and returns Vector containing RelationshipDescriptor Objects describing 
   * the configured relationship implementations.
   * 
   * @param configFilePath configuration file path
   * @return Vector of RelationshipDescriptor
   * @throws InitializationException
   */
  public static Vector<RelationshipDescriptor> parseConfigFile(File configFilePath) throws InitializationException {
    return RelationshipConfigFileParser.parseConfigFile(configFilePath);
  }

  /**
   * Parses the supplied document object and returns Vector containing RelationshipDescriptor Objects describing 
   * the configured relationship implementations.
   * 
   * @param cfgDocument Document object
   * @return Vector of RelationshipDescriptor
   * @throws InitializationException
   */
  public static Vector<RelationshipDescriptor> parseConfigDocument(Document cfgDocument) throws InitializationException {
    return RelationshipConfigFileParser.parseConfigDocument(cfgDocument);
  }

  static class RelationshipConfigFileParser {
    // Constants for the Relationship Config file xml tags and names.
    final static String RELATIONSHIP = "relationship-set";
    final static String DATATYPE_CLASS_ATTR = "datatype-classname";
    final static String RELATIONSHIP_IMPL_NODE = "impl";
    final static String RELATIONSHIP_NAME_ATTR = "name";
    final static String RELATIONSHIP_LABEL_ATTR = "label";
    final static String RELATIONSHIP_DESC_ATTR = "description";
    final static String RELATIONSHIP_IMPL_ATTR = "classname";

    /**
     * Parses the supplied configuration file and returns Vector containing RelationshipDescriptor Objects describing 
     * the configured relationship collection implementations.
     * 
     * @param filePath configuration file path
     * @return Vector of RelationshipDescriptor
     * @throws InitializationException
     */
    static Vector<RelationshipDescriptor> parseConfigFile(File filePath) throws InitializationException {
      Document doc = null;
      LogServiceFactory.getInstance().logInfo("RelationshipConfigFileParser: Parsing configuration file " + filePath);
      // Every failure while reading, including unexpected runtime ones, is wrapped in
      // InitializationException with the file path.
      try {
        doc = XmlUtil.createDocFromFile(filePath.getAbsolutePath());
      } catch (FileNotFoundException e) {
        throw new InitializationException("Can't find config file: " + filePath, e);
      } catch (IOException e) {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      } catch (SAXException e) {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      } catch (Exception e) {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      }

      // Guards against createDocFromFile returning null without throwing.
      if (doc == null)
        throw new InitializationException("Unable to create doc from config file: " + filePath);

      return parseConfigDocument(doc);
    }

    /**
     * Parses the supplied document object and returns Vector containing RelationshipDescriptor Objects describing 
     * the configured relationship implementations.
     * 
     * @param cfgDocument configuration document
     * @return Vector of RelationshipDescriptor objects
     * @throws InitializationException
     */
    static Vector<RelationshipDescriptor> parseConfigDocument(Document cfgDocument) throws InitializationException {
      Document doc = cfgDocument;
      if (doc == null)
        throw new InitializationException("Unable to locate doc from arguments.");

      Vector<RelationshipDescriptor> vec = new Vector<RelationshipDescriptor>();
      // getElementsByTagName searches the whole document, so relationship-set elements at any
      // depth are collected.
      NodeList list = doc.getElementsByTagName(RELATIONSHIP);
      for (int i = 0; i < list.getLength(); i++) {
        if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
          vec.addElement(elementToRelationshipDescriptor((Element) list.item(i)));
      }

      return vec;
    }

    /**
     * Converts {@link Element} to {@link RelationshipDescriptor}
     * 
     * @param element element
     * @return RelationshipDescriptor
     */
    private static RelationshipDescriptor elementToRelationshipDescriptor(Element element) {
      RelationshipDescriptor rDesc = new RelationshipDescriptor();
      // getAttribute returns an empty string, not null, when the attribute is absent.
      rDesc.setParentDataType(element.getAttribute(DATATYPE_CLASS_ATTR));

      // Also matches impl elements at any depth under this set, including ones inside a nested
      // relationship-set.
      NodeList list = element.getElementsByTagName(RELATIONSHIP_IMPL_NODE);
      for (int i = 0; i < list.getLength(); i++) {
        if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
          DescriptorItem item = new DescriptorItem();
          item.setName(((Element) list.item(i)).getAttribute(RELATIONSHIP_NAME_ATTR));
          item.setLabel(((Element) list.item(i)).getAttribute(RELATIONSHIP_LABEL_ATTR));
          item.setDescription(((Element) list.item(i)).getAttribute(RELATIONSHIP_DESC_ATTR));
          item.setClassName(((Element) list.item(i)).getAttribute(RELATIONSHIP_IMPL_ATTR));
          rDesc.addItem(item);
        }
      }
      return rDesc;
    }

  }

  /**
   * Descriptor Item represents one of the collection of relationships defined in the RelationshipConfigFileParser for a particular 
   * persistable data type.
   */
  public static class DescriptorItem {
    /**
     * Fields stay null until set; the parser always sets them, to empty strings when attributes
     * are absent.
     */
    private String _name = null;
    private String _desc = null;
    private String _label = null;
    private String _className = null;

    /**
     * set the name for the DescriptItem
     * 
     * @param name
     */
    public void setName(String name) {
      _name = name;
    }

    /**
     * get the name for the DescriptItem
     * 
     * @return
     */
    public String getName() {
      return _name;
    }

    /**
     * set the classname for the DescriptItem
     * 
     * @param name
     */
    public void setClassName(String name) {
      _className = name;
    }

    /**
     * get the classname for the DescriptItem
     * 
     * @return
     */
    public String getClassName() {
      return _className;
    }

    /**
     * set the description for the DescriptItem
     * 
     * @param desc
     */
    public void setDescription(String desc) {
      _desc = desc;
    }

    /**
     * get the description for the DescriptItem
     * 
     * @return the description text
     */
    public String getDescription() {
      return _desc;
    }

    /**
     * set label for the DescriptItem
     * 
     * @param label
     */
    public void setLabel(String label) {
      _label = label;
    }

    /**
     * get the label for the DescriptItem
     * 
     * @return the label
     */
    public String getLabel() {
      return _label;
    }
  }
}
