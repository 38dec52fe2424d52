/*
 * Loads NotificationRule records through the platform's base loader, either one rule by primary
 * key or every rule of a course. Each method builds a SimpleSelectQuery over
 * NotificationRuleDbObjectMap with one equality criterion on a mapped property name. The
 * one-argument forms only pass a null connection on to the two-argument forms.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.impl.NotificationRuleDbObjectMap;
import blackboard.ls.ews.service.NotificationRuleDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

/**
 * NotificationRule DbLoader Implementation.
 */
public class NotificationRuleDbLoaderImpl extends NewBaseDbLoader<NotificationRule> implements NotificationRuleDbLoader
{ 
  public NotificationRule loadById(Id id) throws KeyNotFoundException, PersistenceException 
  {
    return loadById(id, null); 
  }

  public NotificationRule loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException 
  {
    SimpleSelectQuery query =  new SimpleSelectQuery(NotificationRuleDbObjectMap.MAP, "nr");
    Criteria criteria = query.getCriteria();
    // "id" is the mapped property name, not a column, so the map translates it into the key
    // column.
    criteria.add(criteria.equal("id",id)); 
    // loadObject expects a single matching row, which is why KeyNotFoundException is declared.
    return super.loadObject(query, con);
  }

  public List<NotificationRule> loadByCourseId(Id aCourseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(aCourseId, null);
  }
  
  public List<NotificationRule> loadByCourseId(Id aCourseId, Connection aCon) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query =  new SimpleSelectQuery(NotificationRuleDbObjectMap.MAP);
    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal("courseId", aCourseId)); 
    // A course with no rules goes through loadList rather than loadObject.
    return super.loadList(query, aCon);
  }
}
