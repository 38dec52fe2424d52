package blackboard.db.schema;

import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to represent a reference to a column in some context. These can be
 * serialized from an XML element.
 */
public class ColumnReference extends AbstractSchemaElement
{
  protected static final String XML_COLUMNREF = "columnref";

  private String _name = null;

  @Override
  public String getElementName()
  {
    return XML_COLUMNREF;
  }

  /**
   * Parses a list of ColumnReference objects from a parent element.
   * 
   * @param element
   *          The parent element
   * @param tagName
   *          The tag name of the column reference elements
   * @param attrName
   *          The attribute holding the column name
   * @return List of parsed ColumnReference objects
   */
  protected static List<ColumnReference> parse(Element element,
      String tagName, String attrName)
  {
    // Matches tagName elements at any depth below element, in document order.
    List<ColumnReference> columnRefs = new ArrayList<ColumnReference>();
    NodeList nodes = element.getElementsByTagName(tagName);
    for(int i = 0; i < nodes.getLength(); i++)
    {
      Node node = nodes.item(i);
      if(node instanceof Element)
        columnRefs.add(ColumnReference.parse((Element) node, attrName));
    }
    return columnRefs;
  }

  /**
   * Parses a ColumnReference object from a column reference element.
   * 
   * @param element
   *          The column reference element
   * @param attrName
   *          The attribute holding the column name
   * @return The parsed ColumnReference
   */
  protected static ColumnReference parse(Element element, String attrName)
  {
    String attribute = element.getAttribute(attrName);
    ColumnReference columnRef = null;
    if(null != attribute)
    {
      columnRef = new ColumnReference(attribute);
      columnRef.setComment(element);
    }
    return columnRef;
  }

  public ColumnReference(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  /**
   * Returns a hash code based on the column name only.
   */
  @Override
  public int hashCode()
  {
    if(null == _name)
    {
      return 0;
    }
    return _name.hashCode();
  }

  /**
   * Compares the column name attribute of two objects. If null then false.
   */
  @Override
  public boolean equals(Object obj)
  {
    // Only the name is checked, so a ForeignKeyColumnReference equals a plain reference with the
    // same name.
    if(obj instanceof ColumnReference)
      return StringUtil.isEqual(_name, ((ColumnReference) obj).getName());
    return false;
  }

  /**
   * Creates a list of ColumnReferences from multiple strings.
   * 
   * @param names
   *          list of column names
   * @return list of ColumnReference Objects
   */
  protected static List<ColumnReference> asList(String... names)
  {
    // Builds one reference per name in argument order, with no comment. No names gives an empty
    // list.
    List<ColumnReference> columnRefs = new ArrayList<ColumnReference>();
    for(String name : names)
    {
      columnRefs.add(new ColumnReference(name));
    }
    return columnRefs;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("ColumnReference [");
    sb.append("name=").append(_name);
    sb.append("]");
    return sb.toString();
  }
}
