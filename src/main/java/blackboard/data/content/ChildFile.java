package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * This class represents a single file inside of a collection
 */
public class ChildFile extends BbObject 
{
  /** The data type */
  public static final DataType DATA_TYPE = new DataType(ChildFile.class);
  
  public ChildFile()
  {
    // Unlike AbstractContentFile, this sets no StorageType or ContentId; a child file is tied to
    // its parent by ParentId instead.
    _bbAttributes.setBoolean("IsRecycled", false);
    _bbAttributes.setLong("Size", 0);
    // BROKEN_IMAGE is the only defined action, so every child file starts with it.
    _bbAttributes.setBbEnum("Action", Action.DEFAULT);
    _bbAttributes.setString("Name", null);
    _bbAttributes.setString("LinkName", null);
    // The parent id starts as null rather than Id.UNSET_ID; getParentId reads it through
    // getSafeId.
    _bbAttributes.setId("ParentId", null);
  }
  
  /**
   * get the action for this file.
   * @see blackboard.data.content.ChildFile.Action
   * @return the Action.
   */
  public Action getAction()
  {
     // delegate
     return (Action)_bbAttributes.getBbEnum("Action");
   }
  
  /**
   * set the action for this file.
   * @param action the desired action.
   * @see blackboard.data.content.ChildFile.Action
   */
  public void setAction(Action action)
  {
    // delegate
    _bbAttributes.setBbEnum("Action", action);
  }
  
  /**
   * get the size of this file.
   * @return the file size.
   */
  public long getSize()
  {
    // delegate
    return _bbAttributes.getSafeLong("Size");
  }
  
  /**
   * set the size of this file.
   * @param size the desired file size.
   */
  public void setSize(long size)
  {
    // delegate
    _bbAttributes.setLong("Size", size);
  }
  
  /**
   * @return filename
   */
  public String getName()
  {
   // delegate
   return _bbAttributes.getSafeString("Name");
  }
  
  /**
   * set the filename
   * @param strName the filename to set.
   */
  public void setName(String strName)
  {
    // delegate
    _bbAttributes.setString("Name", strName);
  }

  /**
   * getter for LinkName.
   * @return link name
   */
  public String getLinkName()
  {
    // delegate
    return _bbAttributes.getSafeString("LinkName");
  }
  
  /**
   * setter for LinkName.
   * @param strLinkName the link name to set.
   */
  public void setLinkName(String strLinkName)
  {
    // delegate
    _bbAttributes.setString("LinkName", strLinkName);
  }
  
  /**
   * getter for ParentId (The top level collection content item).
   * @return parent id.
   */
  public Id getParentId()
  {
    // delegate
    return _bbAttributes.getSafeId("ParentId");
  }


  /**
   * setter for ParentId (The top level collection content item).
   * @param iParentId the parent id to set.
   */
  public void setParentId(Id iParentId)
  {
    // delegate
    _bbAttributes.setId("ParentId", iParentId);
  }
  
  /**
   * this class defines the action for this file.
   */
  public static final class Action extends BbEnum
  {
  
    /** BbEnum value of BROKEN_IMAGE.*/
    public static final Action BROKEN_IMAGE = new Action("BROKEN_IMAGE");
    /** BbEnum default value of BROKEN_IMAGE. */
    public static final Action DEFAULT = (Action)defineDefault(BROKEN_IMAGE);
    
    /**
     * Private so that BROKEN_IMAGE is the only instance; adding an action means adding a constant
     * here.
     */
    private Action(String enumAction)
    {
      super(enumAction);
    }

    /**
     * get all possible values of Action
     * @return an array of all possible Action.
     */
    public static Action[] getValues()
    {
      // Returns a one-element array while BROKEN_IMAGE is the only constant.
      return (Action[])BbEnum.getValues(Action.class);
    }
  
    /**
     * convert the external string(from a column) to ChildFile.Action.
     * @param externalString the external string.
     * @return the internal ChildFile.Action.
     * @throws IllegalArgumentException if there is no corresponding
     * ChildFile.Action for the external string.
     */
    public static Action fromExternalString(String externalString) 
      throws IllegalArgumentException
    {
      // Any stored string other than BROKEN_IMAGE throws IllegalArgumentException.
      return (Action)BbEnum.fromExternalString(externalString, Action.class);
    }
  }
  
  /**
   * Every child file reports the one shared DATA_TYPE, whatever its contents.
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
