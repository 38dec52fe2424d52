/*
 * Stores user lifecycle events and their properties, each through its own DAOSupport, and lets a
 * caller mark, read and delete events in batches chosen by status. Every query orders by id, so
 * lower ids count as older. Reading by status attaches each event's property rows to the event,
 * and deleting by status removes those property rows along with the event.
 */
package blackboard.platform.user.event.impl;

import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.user.event.UserLifecycleEvent;
import blackboard.platform.user.event.UserLifecycleEventImpl;
import blackboard.platform.user.event.UserLifecycleEventManager;
import blackboard.platform.user.event.UserLifecycleEventPropertyImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user lifecycle events in user_event and their properties in user_event_prop.
 */
public class UserLifecycleEventManagerImpl implements UserLifecycleEventManager
{
  private final DAOSupport<UserLifecycleEventImpl> _eventDAO =
      new DAOSupport<UserLifecycleEventImpl>(UserLifecycleEventImpl.class);

  private final DAOSupport<UserLifecycleEventPropertyImpl> _propertyDAO =
      new DAOSupport<UserLifecycleEventPropertyImpl>(UserLifecycleEventPropertyImpl.class);

  @Override
  public void updateEventStatus(int windowSize, UserLifecycleEventImpl.Status status)
  {
    // Only UNPROCESSED events are picked, lowest ids first, up to windowSize: with 250 waiting and
    // a window of 100, the first 100 change status. A windowSize of 0 or less sets no limit. Each
    // event is persisted separately.
    for (UserLifecycleEventImpl event : loadByStatus(UserLifecycleEventImpl.Status.UNPROCESSED, windowSize))
    {
      event.setState(status);
      _eventDAO.persist(event);
    }
  }

  @Override
  public List<UserLifecycleEvent> getEventsByStatus(UserLifecycleEventImpl.Status status)
  {
    List<UserLifecycleEvent> events = new ArrayList<UserLifecycleEvent>();
    for (UserLifecycleEventImpl event : loadByStatus(status, 0))
    {
      // One property query per event; the rows are appended to the event's own property list.
      event.getProperties().addAll(loadProperties(event));
      events.add(event);
    }
    return events;
  }

  @Override
  public void deleteEventsByStatus(UserLifecycleEventImpl.Status status)
  {
    for (UserLifecycleEventImpl event : loadByStatus(status, 0))
    {
      // Properties are deleted before their event, with one delete query per event.
      DeleteQuery query = new DeleteQuery(_propertyDAO.getMap());
      Criteria criteria = query.getCriteria();
      criteria.add(criteria.equal("parentEvent", event.getId()));
      _propertyDAO.execute(query);
      _eventDAO.deleteById(event.getId());
    }
  }

  /**
   * @param maxRows 0 for all
   */
  private List<UserLifecycleEventImpl> loadByStatus(UserLifecycleEventImpl.Status status, int maxRows)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(_eventDAO.getMap());
    query.addWhere("status", status);
    query.addOrderBy("id");
    if (maxRows > 0)
    {
      query.setMaxRows(maxRows);
    }
    return _eventDAO.loadList(query);
  }

  private List<UserLifecycleEventPropertyImpl> loadProperties(UserLifecycleEventImpl event)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(_propertyDAO.getMap());
    query.addWhere("parentEvent", event.getId());
    query.addOrderBy("id");
    return _propertyDAO.loadList(query);
  }
}
