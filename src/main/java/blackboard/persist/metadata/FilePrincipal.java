package blackboard.persist.metadata;

/**
 * <code>FilePrincipal</code> represents a interface to components that offer calculation of a file principal.
 * The interface abstracts the way principal is currently searched for.
 */
public interface FilePrincipal
  {

  /**
   * Name of the extension point under which implementations are registered.
   */
  public final static String EXTENSION_POINT =
          "blackboard.xythos.groupManager";

  /**
   * Tries to discover the file principal for the entity with given identifier.
   * @param id identifier of the entity we would like to retrieve file principal on.
   * @return  file principal string
   * @throws Exception if error occurs
   */
  public String findPrincipal(Object id) throws Exception;


  /**
   * Persists the fully qualified path to the filesystem into the parent object.
   * @param id identifier of the entity that we would like to persist path on
   * @param path the path to be stored
   * @throws Exception if error occurs
   */
  public boolean persistPrincipal(Object id, String path) throws Exception;

  }
