package blackboard.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;

/**
 * Base class of the data objects. A data object keeps its values in <code>_bbAttributes</code>;
 * the Id and the created and modified dates are kept there under the BbObjectDef names.
 */
public abstract class BbObject implements IBbObject, Cloneable
{
  protected BbAttributes _bbAttributes = new BbAttributes();

  protected BbObject()
  {
    _bbAttributes.setId(BbObjectDef.ID, Id.UNSET_ID);
    _bbAttributes.setCalendar(BbObjectDef.CREATED_DATE, null);
    _bbAttributes.setCalendar(BbObjectDef.MODIFIED_DATE, null);
  }

  /**
   * Returns the value of the public static DATA_TYPE field of the object's class.
   */
  @Override
  public DataType getDataType()
  {
    try
    {
      return (DataType) getClass().getField("DATA_TYPE").get(null);
    }
    catch (ReflectiveOperationException e)
    {
      throw new RuntimeException("Sub-classes of BbObject must declare a public static DataType DATA_TYPE", e);
    }
  }

  @Override
  public BbAttributes getBbAttributes()
  {
    return _bbAttributes;
  }

  @Override
  public Id getId()
  {
    return _bbAttributes.getSafeId(BbObjectDef.ID);
  }

  @Override
  public void setId(Id id)
  {
    _bbAttributes.setId(BbObjectDef.ID, id);
  }

  @Override
  public Calendar getCreatedDate()
  {
    return _bbAttributes.getCalendar(BbObjectDef.CREATED_DATE);
  }

  @Override
  public void setCreatedDate(Calendar createdDate)
  {
    _bbAttributes.setCalendar(BbObjectDef.CREATED_DATE, createdDate);
  }

  @Override
  public Calendar getModifiedDate()
  {
    return _bbAttributes.getCalendar(BbObjectDef.MODIFIED_DATE);
  }

  @Override
  public void setModifiedDate(Calendar modifiedDate)
  {
    _bbAttributes.setCalendar(BbObjectDef.MODIFIED_DATE, modifiedDate);
  }

  /**
   * A BbObject has no rules of its own; subclasses check theirs.
   */
  @Override
  public void validate() throws ValidationException
  {
  }

  /**
   * Saves this object through the database persister registered for its class, named
   * <code>&lt;class name&gt;DbPersister</code>, whose <code>persist</code> method takes it.
   */
  public void persist() throws PersistenceException, ValidationException
  {
    Persister persister = PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getPersister(getClass().getSimpleName() + "DbPersister");
    try
    {
      persister.getClass().getMethod("persist", getClass()).invoke(persister, this);
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      if (t instanceof PersistenceException)
        throw (PersistenceException) t;
      if (t instanceof ValidationException)
        throw (ValidationException) t;
      if (t instanceof RuntimeException)
        throw (RuntimeException) t;
      throw new PersistenceException(t);
    }
    catch (ReflectiveOperationException e)
    {
      throw new PersistenceException(e);
    }
  }

  /**
   * Returns a copy with its own attributes; the attribute values are shared.
   */
  @Override
  public Object clone()
  {
    try
    {
      BbObject copy = (BbObject) super.clone();
      copy._bbAttributes = _bbAttributes.clone();
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }

  @Override
  public String toString()
  {
    return getClass().getName() + "\n" + _bbAttributes.toString();
  }
}
