package blackboard.data.registry;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Registry class */
public class Registry
{

  /**
   * dictionary containing entry key->registry entry
   */
  private Map<String, RegistryEntry> _htEntries = new Hashtable<String, RegistryEntry>();

  /*
   * Constructors
   */
  /**
   * constructs an empty Registry
   */
  public Registry()
  {
  }

  /**
   * constructs a Registry from a list of RegistryEntries
   * 
   * @param entries List of RegistryEntry
   */
  public Registry(List<? extends RegistryEntry> entries)
  {
    // Replaces the default map with one sized to the list; a null list throws
    // NullPointerException.
    _htEntries = new Hashtable<String, RegistryEntry>(entries.size());
    for (Iterator<? extends RegistryEntry> itr = entries.iterator(); itr.hasNext();)
    {
      // Entries sharing a key overwrite one another, so the last one in the list wins.
      addEntry(itr.next());
    }
  }

  /*
   * Public Methods
   */

  /**
   * Gets value based on key
   * 
   * @param strKey the key to get the value for
   * @return String value the value for the key, null if key not found
   */
  public String getValue(String strKey)
  {
    String strValue = null;
    RegistryEntry regEntry = (RegistryEntry) getEntry(strKey);
    if (regEntry != null)
    {
      // Localized value from RegistryEntry.getValue(); null only when the key is absent.
      strValue = regEntry.getValue();
    }
    return strValue;
  }

  /**
   * Returns the registry entry for the given key (more information than getValue)
   * 
   * @param key the name of the registry item
   * @return RegistryEntry the registry entry
   */
  public RegistryEntry getEntry(String key)
  {
    return (RegistryEntry) _htEntries.get(key);
  }

  /**
   * Adds an entry to the registry. If the entry already exists, it is overwritten.
   * 
   * @param regEntry to add to registry
   */
  public void addEntry(RegistryEntry regEntry)
  {
    // Hashtable rejects null, so a null entry or a null key throws NullPointerException.
    _htEntries.put(regEntry.getKey(), regEntry);
  }

  /**
   * Removes an entry from the registry. If the entry doesn't exist, nothing happens.
   * 
   * @param key to remove registry
   */
  public void removeEntry(String key)
  {
    _htEntries.remove(key);
  }

  /**
   * returns a Collection of all entries
   * 
   * @return Collection of registry entries
   */
  public Collection entries()
  {
    // Live view backed by the table: removing through it removes from the registry. Iteration
    // order is unspecified.
    return _htEntries.values();
  }

  /**
   * Gets String representation of the object.
   * 
   * @return String
   */
  public String toString()
  {
    StringBuilder strMessage = new StringBuilder();
    Collection messages = entries();
    for (Iterator iterator = messages.iterator(); iterator.hasNext();)
    {
      Object o = (Object) iterator.next();
      // Entries are concatenated with no separator between them.
      strMessage.append(o.toString());
    }
    return strMessage.toString();
  }
}
