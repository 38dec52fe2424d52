package blackboard.platform.attributelist;

import blackboard.persist.Id;

import java.util.Map;
import java.util.Set;

/**
 * One row of a list: the values of its cells, keyed by column name.
 */
public interface AttributeListItem
{
  public Id getBaseObjectId();

  public Map<String, Object> getValues();

  public Set<String> getAttributeNames();

  public Object getValuesAsObject();

  public Object getValuesAsObject(String referenceIdAttributeName);
}
