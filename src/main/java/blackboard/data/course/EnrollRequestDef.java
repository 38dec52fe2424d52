/*
 * Property names matching the def values of EnrollRequest's column mappings.
 */
package blackboard.data.course;

import blackboard.data.IdentifiableDef;

public interface EnrollRequestDef extends IdentifiableDef
{
  public final static String COURSE_ID = "courseId";
  
  public final static String USER_ID = "userId";
}
