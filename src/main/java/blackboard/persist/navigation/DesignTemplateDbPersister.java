/*
 * Declares the database Persister contract for saving a DesignTemplate, either on its own or on a
 * Connection the caller provides; both forms declare ValidationException for a rejected template.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.DesignTemplate;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Stores and deletes DesignTemplate objects in the database.
 */
public abstract interface DesignTemplateDbPersister extends Persister
{
  public static final String TYPE = "DesignTemplateDbPersister";

  public abstract void persist(DesignTemplate designCourseProperties)
    throws ValidationException, PersistenceException;

  public abstract void persist(DesignTemplate designCourseProperties, Connection conn)
    throws ValidationException, PersistenceException;
}

