/*
 * Runs a sequence of unmarshallers against the same result set. init forwards the container and
 * result set to every member, and unmarshall returns a list holding one result per member, in the
 * order the members were added. A member added after init is not initialized by it.
 */
package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class 
  ChainedDbUnmarshaller
  implements DbUnmarshaller
{
  public
    ChainedDbUnmarshaller(DbUnmarshaller ... unmarshallers)
  {
    // With no arguments the chain starts empty, and unmarshall then returns an empty list.
    _unmarshallers.addAll(Arrays.asList(unmarshallers));
  }

  public void
    add(DbUnmarshaller nested)
  {
    _unmarshallers.add(nested);
  }

  public void
    init(Container container, ResultSet rst)
  {
    for (DbUnmarshaller um : _unmarshallers)
    {
      um.init(container, rst);
    }
  }

  public Object
    unmarshall()
      throws SQLException, PersistenceException
  {
    return unmarshallList();
  }

  public List<Object>
    unmarshallList()
      throws SQLException, PersistenceException
  {
    // Presized to the member count, since each member contributes exactly one entry, which may be
    // null.
    List<Object> list = new ArrayList<Object>(_unmarshallers.size());

    for (DbUnmarshaller um : _unmarshallers)
    {
      list.add(um.unmarshall());
    }

    return list;
  }
  
  // Components of this UnMarshaller
  private List<DbUnmarshaller> _unmarshallers = new LinkedList<DbUnmarshaller>();
}
