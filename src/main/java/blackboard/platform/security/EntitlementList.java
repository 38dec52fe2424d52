package blackboard.platform.security;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * List class for holding Entitlements
 * 
 */
public class EntitlementList implements Entitlements
{

  /**
   * Construct and initialize a new, empty EntitlementList
   */
  public EntitlementList()
  {
    // Entitlements live in a HashSet, so duplicates collapse, order is not kept, and membership
    // relies on Entitlement's equals and hashCode.
    _entitlementSet = new HashSet<Entitlement>();
  }

  /**
   * Construct an EntitlementList initialized with the list of entitlement
   * codes supplied by the entitlementNames array.
   * 
   * @param entitlementNames The names of the entitlements used to construct the
   * new EntitlementList.
   */
  public EntitlementList(String[] entitlementNames)
  {
    this();
    // A null array throws NullPointerException here; an empty array yields an empty list.
    for(String uid : entitlementNames) {
      add(new Entitlement(uid));
    }
  }
  
  /**
   * Construct an EntitlementList initialized with the entitlements contained in the 
   * supplied Collection.
   * 
   * @param entitlements The entitlements.
   */
  public EntitlementList(Collection<? extends Entitlement> entitlements)
  {
    this();
    // The elements are added to this list's own set, so later changes to the supplied collection
    // do not affect this list.
    _entitlementSet.addAll(entitlements);
  }

  /**
   * Add the specified Entitlement object to this list
   * @param anEntitlement the Entitlement object to be added
   */
  public void add(Entitlement anEntitlement)
  {
    _entitlementSet.add(anEntitlement);
  }
  
  /**
   * Add all of the entitlements from the supplied Iterable list to this list.
   * 
   * @param entitlements The Iterable list of entitlements.
   */
  public void addAll(Iterable<Entitlement> entitlements)
  {
    for(Entitlement e : entitlements) {
      _entitlementSet.add(e);
    }
  }

  /**
   * Does this objects Entitlments contain any of the supplied Entitlements
   * 
   * @param anEntitlementSet the Entitlements
   * @return true if this object has any of the supplied Entitlements.
   */
  public boolean hasAny(Entitlements anEntitlementSet)
  {
    // An empty argument set returns false, since nothing can match.
    boolean result = false;
    Iterator<Entitlement> i = anEntitlementSet.iterator();

    // Stops at the first match; with no match, every supplied entitlement is checked once.
    while(i.hasNext() && (result == false))
    {
      Entitlement e = (Entitlement)i.next();
      result = _entitlementSet.contains(e);
    }

    return result;
  }

  /**
   * Does this objects Entitlements contain all of the supplied Entitlements
   * 
   * @param anEntitlementSet the Entitlements
   * @return true if this object has all of the supplied Entitlements
   */
  public boolean hasAll(Entitlements anEntitlementSet)
  {
    // Starts false, so an empty argument set returns false rather than the vacuous true a
    // set-inclusion test would give.
    boolean result = false;
    Iterator<Entitlement> i = anEntitlementSet.iterator();

    while(i.hasNext())
    {
      Entitlement e = (Entitlement)i.next();
      result = _entitlementSet.contains(e);
      // Stops at the first missing entitlement, so result is false; it is true only when every
      // supplied entitlement was found.
      if(!result)
      {
        break;
      }
    }

    return result;
  }

  /**
   * Does this objects Entitlements contain the specified entitlements
   * 
   * @param anEntitlement the Entitlement
   * @return true if this object has the Entitlement
   */
  public boolean has(Entitlement anEntitlement)
  {
    return _entitlementSet.contains(anEntitlement);
  }

  /**
   * Remove the specified entitlement from this list
   * 
   * @param anEntitlement the Entitlement
   */
  public void remove(Entitlement anEntitlement)
  {
    _entitlementSet.remove(anEntitlement);
  }

  /**
   * Get the number of entitlements in this list
   * 
   * @return the number of entitlements
   */
  public int size()
  {
    return _entitlementSet.size();
  }

  /**
   * Get an iterator of the Entitlement objects in this list.
   * 
   * @return An iterator of the Entitlement objects in this list.
   */
  public Iterator<Entitlement> iterator()
  {
    return _entitlementSet.iterator();
  }

  public String toString()
  {
    // Output looks like "{ a b  }": each element is followed by a space, then " }" adds one more.
    StringBuffer buf = new StringBuffer("{ ");

    Iterator<Entitlement> en = this.iterator();

    while(en.hasNext())
    {
      buf.append(en.next() + " ");
    }

    buf.append(" }");

    return buf.toString();
  }
  
  /**
   * Package-private, so classes in this package can change the set directly and skip add().
   */
  HashSet<Entitlement> _entitlementSet;

}
