/*
 * Saves a DesignTemplate by handing it to the base persister's doPersist together with the
 * DesignTemplateDbMap column map and an optional JDBC connection.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.DesignTemplate;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.DesignTemplateDbPersister;

import java.sql.Connection;

public class DesignTemplateDbPersisterImpl extends NewBaseDbPersister<DesignTemplate> implements DesignTemplateDbPersister
{
  public void persist(DesignTemplate designCourseProperties) throws ValidationException, PersistenceException
  {
    // Passes a null connection to the overload below, so both entry points share the same
    // doPersist call.
    persist(designCourseProperties, null);
  }


  public void persist(DesignTemplate designCourseProperties, Connection conn) throws ValidationException, PersistenceException
  {
    super.doPersist(DesignTemplateDbMap.MAP, designCourseProperties, conn);
  }
}
