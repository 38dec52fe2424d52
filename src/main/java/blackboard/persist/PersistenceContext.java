package blackboard.persist;

/**
 * Keeps mappings of Ids in one Container to Ids in other Containers.
 */
public interface PersistenceContext
  {
  /**
   * Returns the Id in containerB that maps to the given Id in its own container.
   * 
   * @param idInContainerA
   *          The Id in containerA.
   * @param containerB
   *          The Container of the mapped Id.
   * @return an Id identifying the same persistent object mapped into containerB.
   */
  public Id mapId(Id idInContainerA, Container containerB);

  /**
   * Registers the mapping of an Id to an Id in another Container. Any previous mapping to that Container
   * will be overwritten.
   * 
   * @param idInContainerA
   *          The Id in containerA.
   * @param idInContainerB
   *          The mapped Id in containerB, that resolves to the same object, but in containerB.
   */
  public void registerReference(Id idInContainerA, Id idInContainerB);

  /**
   * Returns whether the current Id has a mapping to an Id in another Container.
   * 
   * @param id
   *          The Id whose mappings are checked.
   * @return <code>true</code> if the Id maps to another Id. <code>false</code> if the provided Id does not
   *         have a mapping in the current PersistenceContext instance.
   */
  public boolean hasMapping(Id id);
  }
