/*
 * Persists and deletes notification rule rows through the NotificationRuleDbObjectMap mapping.
 * Before a save, it checks that numeric rule values fall within a limit. Each overload without a
 * Connection passes null to the overload that takes one.
 */
package blackboard.ls.ews.service.impl;

import blackboard.base.AppVersion;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.impl.NotificationRuleDbObjectMap;
import blackboard.ls.ews.service.NotificationRuleDbPersister;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.ParseException;

public class NotificationRuleDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements NotificationRuleDbPersister
{

  public NotificationRuleDbPersisterImpl()
  {
    super(false);
  }
  
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // The base class is initialized first, then permissions are set up under the
    // "NotificationRule" name.
    super.init(pm, appVersion);
    initPermissions("NotificationRule");
  }
  
  @Override
  public void persist(NotificationRule notificationRule) throws ValidationException, PersistenceException
  {
    persist(notificationRule, null);
  }
 
  @Override
  public void persist(NotificationRule notificationRule, Connection con) throws ValidationException, PersistenceException
  {
    // The check runs only for grade, percent and course-last-access rules that have a non-null
    // value. The value is parsed with a default-locale DecimalFormat, which reads a leading
    // number. For example, "85.5" passes, "150000" is rejected as too large, and "abc" raises
    // ParseException, which becomes an invalid-value error. Values of 100000 or less pass,
    // negative numbers included.
    if ( notificationRule.getRuleValue() != null && (
        notificationRule.getRuleType() == NotificationRule.RuleType.GradebookItemGrade
     || notificationRule.getRuleType() == NotificationRule.RuleType.GradebookItemPercent
     || notificationRule.getRuleType() == NotificationRule.RuleType.CourseLastAccess ) )
    {
      try
      {
        Number score = new DecimalFormat().parse(notificationRule.getRuleValue());
        if (score.floatValue() > 100000)
        {
          // This ValidationException is not a ParseException, so it passes the catch below and
          // reaches the caller unchanged.
          throw new ValidationException("Value too large: " + notificationRule.getRuleValue());
        }
      }
      catch (ParseException e)
      {
        throw new ValidationException("Invalid value: " + notificationRule.getRuleValue());
      }
    }
    super.doPersist(NotificationRuleDbObjectMap.MAP, notificationRule, con);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id,null);
  }
  
  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Deletes the row whose "id" column matches the given Id, through the same mapping used for
    // saving.
    DeleteByIdQuery query = new DeleteByIdQuery(NotificationRuleDbObjectMap.MAP, "id", id);
    super.runQuery(query, con);
  }

}
