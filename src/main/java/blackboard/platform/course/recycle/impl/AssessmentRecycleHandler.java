/*
 * Deletes the course's qti_asi_data rows through a delete procedure built from an annotation-based
 * map, then moves the course's assessment directory into the recycle area. The directory is moved
 * only if the delete returns without an exception.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;

public class AssessmentRecycleHandler extends AbstractRecycleHandler
{
  /**
   * Minimal mapping: only crsmain_pk1 is mapped, as a course reference, which is all the delete
   * procedure needs for its parameter.
   */
  @Table("qti_asi_data")
  private static final class QtiAsiData
  {
    @RefersTo(Course.class)
    @Column("crsmain_pk1")
    Id courseId;
  }
  
  private static final String ASSESSMENT_DIR = "assessment";
  private static final DbObjectMap QTI_ASI_DATA_MAP = AnnotationMappingFactory.getMap(QtiAsiData.class);
  
  /**
   * Constructor.
   * 
   * @param course
   */
  public AssessmentRecycleHandler(Course course)
  {
    super(course);
  }

  /**
   * {@inheritDoc}
   */
  public void execute()
  {
    try
    {
      final DeleteProcedureQuery query = new DeleteProcedureQuery(QTI_ASI_DATA_MAP);
      
      // The parameter name must match the mapped field name courseId in QtiAsiData.
      query.addParameter("courseId", _course.getId());
      
      _persistenceManager.runDbQuery(query);
      
      recycleDir(ASSESSMENT_DIR);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    catch (FileSystemException e)
    {
      // File system and I/O failures are wrapped in a plain RuntimeException, while persistence
      // failures get PersistenceRuntimeException.
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }
}
