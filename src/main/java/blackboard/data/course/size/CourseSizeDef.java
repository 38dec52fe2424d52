/*
 * Column-name constants for the course_size table, shared by the CourseSize mapping annotations
 * and the DAO's query criteria.
 */
package blackboard.data.course.size;

final class CourseSizeDef
{
  public static final String COURSE_MAIN_PK1 = "crsmain_pk1";
  public static final String SIZE_COURSEFILES = "size_coursefiles";
  public static final String SIZE_LEGACYFILES = "size_legacyfiles";
  public static final String SIZE_PROTECTEDFILES = "size_protectedfiles";
  public static final String SIZE_TOTAL = "size_total";
}
