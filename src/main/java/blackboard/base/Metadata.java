package blackboard.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Represents a single node in a Metadata tree.
 *
 */
public class Metadata
{
  /**
   * Name of the field that this Metadata instance represents.
   */
  private String _name = null;

  /**
   * Value of the field that this Metadata instance represents.
   */
  private String _value = null;

  /**
   * Is this the root of a Metadata thread?
   */
  private boolean _isRoot = false;

  /**
   * Is this a leaf at the end of a Metadata thread?
   */
  private boolean _isLeaf = false;

  /**
   * Reference the Metadata node that contains this node.
   */
  private Metadata _container = null;

  /**
   * Map of attribute names to attribute values for this Metadata field.
   */
  private final Map<String, String> _attributes = new HashMap<String, String>();

  /**
   * Map of the non-attribute fields for this Metadata field.
   */
  private final Map<String, List<Metadata>> _fields = new HashMap<String, List<Metadata>>();

  /**
   * Defines how many times the Metadata field can appear.
   *
   */
  private Cardinality _cardinality = Cardinality.DEFAULT;


  /**
   * Gets the name of the field that this Metadata instance represents.
   *
   * @return the name of the field
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Sets the name of the field that this Metadata instance represents.
   *
   * @param name the name of the field
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Gets the value of the field that this Metadata instance represents.
   *
   * @return the value of the field
   */
  public String getValue()
  {
    return _value;
  }

  /**
   * Sets the value of the field that this Metadata instance represents.
   *
   * @param value the value of the field
   */
  public void setValue(String value)
  {
    _value = value;
  }

  /**
   * Is this the root node in the Metadata tree?
   *
   * @return <i>true</i> if this node is the root, <i>false</i> otherwise.
   */
  public boolean isRoot()
  {
    return _isRoot;
  }

  /**
   * Sets whether or not this node is the root of the tree.
   *
   * @param isRoot <i>true</i> if this node is the root, <i>false</i> otherwise.
   */
  public void setRoot(boolean isRoot)
  {
    _isRoot = isRoot;
  }

  /**
   * Is this the leaf node in the Metadata tree?
   *
   * @return <i>true</i> if this node is the leaf, <i>false</i> otherwise.
   */
  public boolean isLeaf()
  {
    return _isLeaf;
  }

  /**
   * Sets whether or not this node is the leaf node of the tree.
   *
   * @param isLeaf <i>true</i> if this node is the leaf, <i>false</i> otherwise.
   */
  public void setLeaf(boolean isLeaf)
  {
    _isLeaf = isLeaf;
  }

  /**
   * Gets the containing node of this node.
   *
   * @return the containing node of this node.
   */
  public Metadata getContainer()
  {
    return _container;
  }

  /**
   * Sets the containing node of this node.
   *
   * @param container this node's containing node.
   */
  public void setContainer(Metadata container)
  {
    // This only sets the back-reference. It does not register the node in the container's fields;
    // addNode does that.
    _container = container;
  }

  /**
   * Gets the cardinality of the field for this Metadata node.
   * Cardinality specifies the number of times that the field may
   * appear in the Metadata.
   *
   * @return the cardinality of the Metadata field.
   */
  public Cardinality getCardinality()
  {
    return _cardinality;
  }

  /**
   * Sets the cardinality of the field for this Metadata node.
   * Cardinality specifies the number of times that the field may
   * appear in the Metadata.
   *
   * @param cardinality the cardinality of the Metadata field.
   */
  public void setCardinality(Cardinality cardinality)
  {
    _cardinality = cardinality;
  }

  /**
   * Gets the value of the specified attribute.
   *
   * @param key the name of the attribute
   * @return the value of the attribute
   */
  public String getAttribute(String key)
  {
    return _attributes.get(key);
  }

  /**
   * Sets the value of the specified attribute.
   *
   * @param key the name of the attribute
   * @param value the value of the attribute
   * @return the old value of the attribute
   */
  public String setAttribute(String key, String value)
  {
    return _attributes.put(key, value);
  }

  /**
   * Adds the specified node to this node, as long as it is not a leaf.
   *
   * @param node the node to add
   */
  public void addNode(Metadata node)
  {
    // The leaf flag is enforced only here. Attributes and values can still be set on a leaf.
    if (isLeaf())
    {
      // a leaf cannot contain other nodes
      throw new RuntimeException();
    }
    // The name is the grouping key. A null name is allowed by HashMap, so nameless nodes share one
    // list.
    if (_fields.containsKey(node.getName()))
    {
      // The incoming node's cardinality is checked, not that of the nodes already stored. Only
      // ZERO_OR_ONE and ONE reject a second node. Because DEFAULT is ZERO_OR_ONE, a second
      // default node with the same name throws.
      if (node.getCardinality() == Cardinality.ZERO_OR_ONE
          || node.getCardinality() == Cardinality.ONE)
      {
        // only one node with this name is allowed
        throw new RuntimeException();
      }
      List<Metadata> list = _fields.get(node.getName());
      // The container is set only after the checks pass. The node is not removed from the fields
      // of any earlier container.
      node.setContainer(this);
      list.add(node);
    }
    else
    {
      List<Metadata> list = new ArrayList<Metadata>();
      node.setContainer(this);
      list.add(node);
      _fields.put(node.getName(), list);
    }
  }

  /**
   * Builds an iterator over all nodes in the Metadata with the specified
   * field name. This is suitable for nodes with 0 or many cardinality, which
   * are stored in a list.
   *
   * @param key the name of the field
   * @return an iterator over the nodes with that name
   */
  public ListIterator<Metadata> nodeIterator(String key)
  {
    // An unknown key throws NullPointerException. The iterator works on the internal list, so
    // adding through it bypasses the leaf and cardinality checks and does not set the container.
    return _fields.get(key).listIterator();
  }

  /**
   * Enumerates the possible occurrences of Metadata entries.
   *
   */
  public static final class Cardinality
  {
    /**
     * Private constructor with fixed instances, so cardinalities are compared by identity.
     */
    private Cardinality() {}
    public static final Cardinality ZERO_OR_ONE = new Cardinality();
    public static final Cardinality ONE = new Cardinality();
    public static final Cardinality ZERO_OR_MANY = new Cardinality();
    public static final Cardinality ONE_OR_MANY = new Cardinality();
    /**
     * This is the same instance as ZERO_OR_ONE, not a separate value.
     */
    public static final Cardinality DEFAULT = Cardinality.ZERO_OR_ONE;
  }

}
