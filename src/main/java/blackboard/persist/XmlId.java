package blackboard.persist;

/**
 * An Id of an object read from or written to XML: its key is the identifier the XML gives it.
 */
public class XmlId extends Id
{
  /**
   * Shared by all data types; numbers the Ids made by newId.
   */
  private static int _count = 0;
  private static final Object LOCK = new Object();

  private final String _key;

  /**
   * @throws IllegalArgumentException if the key is null or empty.
   */
  public XmlId(Container container, DataType dataType, String key)
  {
    super(container, dataType);
    if (key == null || key.length() == 0)
    {
      throw new IllegalArgumentException("An XmlId needs a key");
    }
    _key = key;
  }

  /**
   * A new Id of the default XML container that no other Id made here shares.
   */
  public static Id newId(DataType dataType)
  {
    int n;
    synchronized (LOCK)
    {
      n = ++_count;
    }
    return new XmlId(XmlContainer.getDefaultInstance(), dataType, "_" + n + "_1");
  }

  /**
   * The Id of the given key in the default XML container.
   */
  public static Id generateId(DataType dataType, String strKey) throws PersistenceException
  {
    return XmlContainer.getDefaultInstance().generateId(dataType, strKey);
  }

  public boolean isSet()
  {
    return true;
  }

  public String getKey()
  {
    return _key;
  }

  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof XmlId)
    {
      XmlId target = (XmlId) obj;
      return hasSameDataType(target) && hasSameContainer(target) && _key.equals(target._key);
    }
    return false;
  }

  public int compareTo(Id obj) throws ClassCastException
  {
    return _key.compareTo(((XmlId) obj)._key);
  }

  public int hashCode()
  {
    return _key.hashCode();
  }

  public String toExternalString()
  {
    return _key;
  }

  @Override
  public String toString()
  {
    return "XmlId{key=" + _key + ", dataType=" + getDataType() + ", container=" + getContainer() + "}";
  }
}
