package blackboard.platform.workctx;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

/**
 * WorkContext object. Right now it's just a bean with an id field.
 */
public class WorkContext
  implements Identifiable
{
  /**
   * INSTANCE VARIABLES
   * 
   */
  protected Id _id;


  /**
   * STATIC
   * 
   */
  public static final DataType DATA_TYPE = new DataType(
      WorkContext.class);

  /**
   * Creates a new <code>WorkContext</code> object, setting the default properties.
   */
  public WorkContext()
  {
    super();
    
    // Starts from Id.UNSET_ID rather than null, so hashCode, equals and toString work on a fresh
    // instance.
    setId(Id.UNSET_ID);
  }

  /**
   * Creates a new <code>WorkContext</code> object, setting the default properties.
   */
  public WorkContext(Id id)
  {
    super();
    
    // Stores the id as given; a null id makes hashCode and equals throw NullPointerException.
    setId(id);
  }

  /**
   * @see blackboard.data.Identifiable#getId()
   */
  public Id getId()
  {
    return _id;
  }
  
  /**
   * @see blackboard.data.Identifiable#setId()
   */
  public void setId(Id id)
  {
    _id = id;
  }

  /**
   * dummy property to allow UI grids for the <code>WorkContext</code> object.
   * 
   * THIS IS NOT IMPLEMENTED!
   * 
   * @return - empty string.
   */
  public String getDummyAttribute()
  {
    // Always returns an empty string; this pairs with the no-op setter so a UI grid can bind a
    // column.
    return "";
  }
  
  /**
   * NOOP. Does nothing.
   * 
   * @param emptyString
   */
  public void setDummyAttribute(String emptyString)
  {
    // do nothing. this class has a dummy field in the db for ui grids.
  }
  
  /**
   * @see blackboard.data.BbObject#getDataType()
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  /**
   * 
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    // Derived only from the id, matching equals, so two instances with equal ids hash alike.
    return getId().hashCode();
  }
  
  /**
   * 
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("__________________________________________\n");
    sb.append("Class:\n");
    sb.append(getClass().getName()).append("\n");
    sb.append("Attrs:\n");
    sb.append("id = ").append(getId()).append("\n");
    sb.append("__________________________________________\n");
    
    return sb.toString();
  }

  @Override
  public boolean equals(Object obj)
  {

    if (this == obj)
      return true;

    if (obj == null)
      return false;

    // Exact class comparison, so a subclass instance never equals a plain WorkContext even with
    // the same id.
    if (obj.getClass() != getClass())
      return false;

    WorkContext test = (WorkContext) obj;

    // Throws NullPointerException if this instance's id was set to null.
    return getId().equals( test.getId() );
  }

  /**
   * Prints true, true, false: the same reference, then a fresh context with the same id "1000",
   * then one with "1001".
   */
  public static void main(String args[]) {
    try
    {
      WorkContext ctx = new WorkContext( Id.generateId(DATA_TYPE, "1000"));
      WorkContext anotherCtx = ctx;
      System.out.println(ctx.toString());
      System.out.println("Instance equality: " + ctx.equals(anotherCtx));
      
      anotherCtx = new WorkContext( Id.generateId(DATA_TYPE, "1000"));      
      System.out.println("Data equality: " + ctx.equals(anotherCtx));

      anotherCtx = new WorkContext( Id.generateId(DATA_TYPE, "1001"));      
      System.out.println("Data inequality: " + ctx.equals(anotherCtx));
    }
    catch (PersistenceException e)
    {
      e.printStackTrace();
    }
  }
}
