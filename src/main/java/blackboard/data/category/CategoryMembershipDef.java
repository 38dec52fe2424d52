package blackboard.data.category;

import blackboard.data.BbObjectDef;

/**
 * Created from {@link blackboard.data.category.CategoryMembership}.
 */
public interface CategoryMembershipDef extends BbObjectDef
{
  /**
   * Category table database id.
   */
  public static final String CATEGORY_ID = "CategoryId";

  /**
   * Course table database id.
   */
  public static final String COURSE_ID = "CourseId";

  /**
   * Id of the external data source, if any, that this course category membership is from.
   */
  public static final String DATA_SOURCE_ID = "DataSourceId";

  /**
   * Whether this category membership is available.
   */
  public static final String IS_AVAILABLE = "IsAvailable";

  /**
   * Batch uid of the membership, kept in the membership's uid table.
   */
  public static final String BATCH_UID = "BatchUID";

}
