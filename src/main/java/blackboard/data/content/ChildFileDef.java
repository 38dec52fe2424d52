package blackboard.data.content;

import blackboard.data.BbObjectDef;

/**
 * Data definition class.  This specific type is used for a file that 
 * belongs to a collection.
 */
public interface ChildFileDef extends BbObjectDef 
{
  /*
  *Size 
  *The file size.
  */
  public static final String SIZE = "Size";
  /**
   * Has no matching getter or setter in ChildFile; the ChildFile constructor only sets it to
   * false.
   */
  public static final String IS_RECYCLED = "IsRecycled";
  
  /*
   * Name 
   * Filename
   */
  public static final String NAME = "Name";
  
  /*
   * LinkName 
   */
  public static final String LINK_NAME = "LinkName";
  
  /* ParentId 
   * The parent collection object
   */
  public static final String PARENT_ID = "ParentId";
  /**
   * No ChildFile constructor or accessor uses this key.
   */
  public static final String REGISTRY = "Registry";
  
  /*
   * The action for the file.
   */
  public static final String ACTION = "Action";

}
