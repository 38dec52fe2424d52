package blackboard.persist;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Holds Id mappings per source container; lookups use container identity, not equals, and the
 * class keeps no synchronization of its own.
 */
public class DefaultPersistenceContext implements PersistenceContext
  {

  public DefaultPersistenceContext()
    {
    }

  // interface blackboard.persist.PersistenceContext
  public Id mapId(Id idInContainerA, Container containerB)
    {
    Id mappedId = null;

    // Passing false keeps a lookup from creating empty mapping entries for containers never
    // registered.
    ContainerMapping mapping = getContainerMapping(idInContainerA.getContainer(), false);
    if(mapping != null)
      {
      Vector ids = (Vector) (mapping._idMappings.get(idInContainerA));
      if(ids != null)
        {
        for(int iLoop = 0; iLoop < ids.size(); iLoop++)
          {
          IdMapping idMapping = (IdMapping) (ids.elementAt(iLoop));
          // Containers are matched by reference, so an equal but distinct container instance finds
          // no mapping and null is returned.
          if(idMapping._container == containerB)
            {
            mappedId = idMapping._mappedId;
            break;
            }
          }
        }
      }
    return mappedId;
    }

  public void registerReference(Id idInContainerA, Id idInContainerB)
    {
    // we are mapping A -> B
    ContainerMapping mapping = getContainerMapping(idInContainerA.getContainer(), true);

    Vector ids = (Vector) (mapping._idMappings.get(idInContainerA));
    if(ids != null)
      {
      // mapping for A exists, see if A> B is registered
      for(int iLoop = 0; iLoop < ids.size(); iLoop++)
        {
        IdMapping idMapping = (IdMapping) (ids.elementAt(iLoop));
        // At most one mapping per target container is kept; a repeat registration replaces the
        // mapped Id in place.
        if(idMapping._container == idInContainerB.getContainer())
          {
          // we've had a prior mapping of A> B, reset it
          idMapping._mappedId = idInContainerB;
          return;
          }
        }
      // A -> B mapping not found, create it
      IdMapping idMapping = new IdMapping(idInContainerB.getContainer(), idInContainerB);
      ids.addElement(idMapping);
      }
    else
      {
      // no mapping of A exists, create it
      ids = new Vector();
      IdMapping idMapping = new IdMapping(idInContainerB.getContainer(), idInContainerB);
      ids.addElement(idMapping);
      mapping._idMappings.put(idInContainerA, ids);
      }
    }

  public boolean hasMapping(Id id)
    {
    ContainerMapping mapping = getContainerMapping(id.getContainer(), false);
    if(mapping != null)
      {
      // True as soon as any list exists for the Id; lists are only created with one entry, so a
      // present list is never empty.
      Vector ids = (Vector) (mapping._idMappings.get(id));
      if(ids != null)
        return true;
      }
    return false;
    }

  // private methods

  private ContainerMapping getContainerMapping(Container container, boolean bAutoVivify)
    {
    ContainerMapping mapping = null;
    // Linear scan over containers; fine for the few containers a context normally holds.
    for(int iLoop = 0; iLoop < _mappings.size(); iLoop++)
      {
      mapping = (ContainerMapping) (_mappings.elementAt(iLoop));
      if(mapping._container == container)
        return mapping;
      }

    // container not found
    if(bAutoVivify)
      {
      // Hashtable keys the source Ids, so their equals and hashCode decide which Ids share a
      // mapping, and null Ids are rejected.
      mapping = new ContainerMapping(container, new Hashtable());
      _mappings.addElement(mapping);
      return mapping;
      }

    return null;
    }

  // the Ids of one source container, each mapped to its counterparts in other containers
  private class ContainerMapping
    {
    public ContainerMapping(Container container, Map idMappings)
      {
      _container = container;
      _idMappings = idMappings;
      }

    // source container
    public Container _container = null;
    // map of Id in A to (vector of mapped Ids in containers)
    public Map _idMappings = null;

    } // end ContainerMapping

  // a mapped Id together with the container it belongs to
  private class IdMapping
    {
    public IdMapping(Container container, Id id)
      {
      _container = container;
      _mappedId = id;
      }

    public Container _container = null;
    public Id _mappedId = null;

    } // end IdMapping

  // vector of containers, each maintaining a map of it's Ids to re-mapped Ids
  Vector _mappings = new Vector();

  } // end DefaultPersistenceContext
