/*
 * Describes how OutcomeDefinitionScale objects map to rows of the gradebook_translator table, and
 * picks the concrete object class from each row's scale type when rows are read back. The static
 * block builds one shared MAP when the class loads. That map covers the pk1 key, the owning course
 * id, the title, the creation and modification times, four boolean flags, and the scale_type
 * letter bound to each Type constant. OutcomeDefinitionScaleDbPersisterImpl passes MAP to
 * doPersist and to its delete procedure query. Because MAP is an instance of this subclass, loads
 * through it call the overridden newObjectInstance, which reads the Type column first and
 * instantiates the class that Type names.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

import java.sql.ResultSet;
import java.sql.SQLException;

public class OutcomeDefinitionScaleDbMap extends DbBbObjectMap
{
  /**
   * Stays null only until the static block below runs.
   */
  public static DbObjectMap MAP = null;

  static {
    // Built as this subclass rather than a plain DbBbObjectMap so that newObjectInstance below is
    // used when rows are read.
    MAP = new OutcomeDefinitionScaleDbMap(OutcomeDefinitionScale.class,
                                          "gradebook_translator");

    // pk1 is the only mapping here built with OUTPUT, NONE and a trailing true; every other
    // mapping passes INPUT twice and false.
    MAP.addMapping(new DbIdMapping(
                                   "id",
                                   OutcomeDefinitionScale.DATA_TYPE,
                                   "pk1",
                                   (DbMapping.Use.OUTPUT),
                                   (DbMapping.Use.NONE),
                                   true));
    // Links the scale to its course through the crsmain_pk1 column, typed with Course.DATA_TYPE.
    MAP.addMapping(new DbIdMapping(
                                   "CourseId",
                                   Course.DATA_TYPE,
                                   "crsmain_pk1",
                                   DbMapping.Use.INPUT,
                                   DbMapping.Use.INPUT,
                                   false));
    MAP.addMapping(new DbStringMapping(
                                       "Title",
                                       "title",
                                       DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT,
                                       false,
                                       true));
    MAP.addMapping(new DbCalendarMapping(
                                         "ctime",
                                         "date_added",
                                         DbMapping.Use.INPUT,
                                         DbMapping.Use.INPUT,
                                         false));
    MAP.addMapping(new DbCalendarMapping(
                                         "mtime",
                                         "date_modified",
                                         DbMapping.Use.INPUT,
                                         DbMapping.Use.INPUT,
                                         false));
    MAP.addMapping(new DbBooleanMapping(
                                        "TableInd",
                                        "table_ind",
                                        DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT,
                                        false));    

    MAP.addMapping(new DbBooleanMapping("percentageInd", "percentage_ind",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("numericInd", "numeric_ind",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("UserDefined", "user_defined",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Type
    DbBbEnumMapping typeMapping = new DbBbEnumMapping("Type", "scale_type",
                                                      DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Each Type constant is tied to a one-letter code held in scale_type, so a row holding "T"
    // reads back as TABULAR; the five letters must stay distinct for that reverse lookup to be
    // unambiguous.
    typeMapping.bind(OutcomeDefinitionScale.Type.PERCENT, "P");
    typeMapping.bind(OutcomeDefinitionScale.Type.SCORE, "S");
    typeMapping.bind(OutcomeDefinitionScale.Type.TABULAR, "T");
    typeMapping.bind(OutcomeDefinitionScale.Type.TEXT, "X");
    typeMapping.bind(OutcomeDefinitionScale.Type.COMPLETE, "C");
    // Registered under the name "Type", which newObjectInstance looks up by that exact string.
    MAP.addMapping(typeMapping);
  }

  public OutcomeDefinitionScaleDbMap(Class <?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }


    @Override
    public Object newObjectInstance(ResultSet rst, String strTableAlias)
        throws SQLException, PersistenceException
        {
            // the scale type decides which concrete class is instantiated
            DbMapping map = getMapping("Type");
            // The target object passed to unmarshall is null because no instance exists yet and
            // only the column value is needed; the caller's table alias is passed through so the
            // right column is read.
            OutcomeDefinitionScale.Type type =
                (OutcomeDefinitionScale.Type) map.unmarshall(null, rst, strTableAlias);
            try
            {
                // getObjectClass names the concrete class for this scale type, and newInstance
                // needs an accessible no-argument constructor on it.
                return type.getObjectClass().newInstance();
            }
            catch (Exception err)
            {
                // An instantiation failure, such as an abstract class or a missing no-argument
                // constructor, is rethrown as PersistenceException with the same message and the
                // original exception as cause.
                throw new PersistenceException(err.getMessage(), err);
            }
        }
}
