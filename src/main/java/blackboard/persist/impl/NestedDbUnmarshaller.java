/*
 * Builds one object per result-set row with a base map unmarshaller, then fills named relationship
 * properties with objects that nested unmarshallers build from the same row. init must come before
 * unmarshall, because it hands the container and result set to the base and to every nested
 * unmarshaller.
 */
package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DbUnmarshaller implementation for object maps with nested maps.
 */
public class NestedDbUnmarshaller implements DbUnmarshaller
{
  public NestedDbUnmarshaller(DbObjectMapUnmarshaller baseUnmarshaller)
  {
    _baseUnmarshaller = baseUnmarshaller;
  }

  /**
   * Adds a nested unmarshaller for the relationship specified by the
   * parent property name.
   *
   * @param name
   * @param nested
   */
  public void add(String name, DbUnmarshaller nested)
  {
    _nestedUnmarshallers.put(name, nested);
  }

  public void init(Container container, ResultSet rst)
  {
    _baseUnmarshaller.init(container, rst);

    for (DbUnmarshaller um : _nestedUnmarshallers.values())
      um.init(container, rst);
  }

  public Object unmarshall() throws SQLException, PersistenceException
  {
    Object target = _baseUnmarshaller.unmarshall();

    for (Map.Entry<String, DbUnmarshaller> entry : _nestedUnmarshallers.entrySet())
    {
      Object value = entry.getValue().unmarshall();
      // The nested result is set on the parent through the base map under the registered name, so
      // that name must be a property of that map.
      _baseUnmarshaller.getDbObjectMap().setTargetValue(target, entry.getKey(), value);
    }

    return target;
  }

  private final DbObjectMapUnmarshaller _baseUnmarshaller;
  /**
   * Insertion-ordered, so nested properties are set in the order they were added; adding a name
   * again replaces its unmarshaller but keeps its first position.
   */
  private final Map<String, DbUnmarshaller> _nestedUnmarshallers = new LinkedHashMap<String, DbUnmarshaller>();
}
