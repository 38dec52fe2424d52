/*
 * Holds one row linking a list definition to a work context, plus the row's own id. Equality and
 * hash code depend on the row id alone: two mappings with the same definition and context but
 * different ids are unequal, and an unsaved mapping with a null id equals only itself. toString
 * lists all three ids in external string form, writing null for any unset one.
 */
package blackboard.platform.listmanager;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * <p>
 * This entity is the persistent object for holding the row mapping for
 * list definitions to work contexts.
 * </p>
 *
 */
public class WorkContextListDefinitionMapping
{

  //
  // Class fields
  //
  public static final DataType DATA_TYPE = new DataType(WorkContextListDefinitionMapping.class);

  //
  // Constructors
  //
  public WorkContextListDefinitionMapping()
  {
  }

  /**
   * Parameters come as definition id then work context id.
   */
  public WorkContextListDefinitionMapping(
      Id listDefinitionId,
      Id workContextId)
  {
    _workContextId = workContextId;
    _listDefinitionId = listDefinitionId;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getWorkContextId()
  {
    return _workContextId;
  }

  public Id getListDefinitionId()
  {
    return _listDefinitionId;
  }

  public Id getId()
  {
    return _id;
  }

  public void setWorkContextId(Id id)
  {
    _workContextId = id;
  }

  public void setListDefinitionId(Id defId)
  {
    _listDefinitionId = defId;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  @Override
  public boolean equals(Object obj)
  {
    boolean ret = false;

    if (this == obj)
    {
      ret = true;
    }
    else if (obj != null)
    {
      // An exact class match, not instanceof, so a subclass instance never equals an instance of
      // this class and symmetry holds.
      if (obj.getClass() == this.getClass())
      {
        WorkContextListDefinitionMapping test =
            (WorkContextListDefinitionMapping) obj;
        // Unsaved mappings without an id are only equal to themselves.
        ret = (_id != null) && _id.equals(test._id);
      }
    }

    return (ret);
  }

  @Override
  public int hashCode()
  {
    // A null id hashes to zero, which agrees with equals because a null-id mapping equals only
    // itself.
    int hash = (null == _id) ? 0 : _id.hashCode();

    return (hash);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();

    // Output is multi-line: the class name, then a bracketed block with one semicolon-terminated
    // line per id.
    sb.append(getClass().getName()).append("\n");
    sb.append("[");
    sb.append("_id = ").append((null == _id) ? "null" :
                                   _id.toExternalString()).append(";\n");
    sb.append("_workContextId = ").append((null == _workContextId) ? "null" :
                                          _workContextId.toExternalString()).
        append(";\n");
    sb.append("_listDefinitionId = ").append((null == _listDefinitionId) ?
                                                 "null" :
                                                 _listDefinitionId.
                                                     toExternalString()).
        append(";\n");
    sb.append("]\n");

    return (sb.toString());
  }

  //
  // Data
  //
  private Id _workContextId;
  private Id _listDefinitionId;
  private Id _id;
}
