/*
 * Loads activity-count column definitions, each tied to a gradable item, in three ways: by item,
 * by item and activity type, or by course through a join with gradable items. The column mapping
 * comes from the annotations on ActivityCountColumnDef, and get() builds a new DAO on every call.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.ActivityCountColumnDef;

import java.util.List;

public class ActivityCountColumnDefDAO extends SimpleDAO<ActivityCountColumnDef> {
  private ActivityCountColumnDefDAO() {
    super(ActivityCountColumnDef.class, "ActivityCountColumnDef");
  }

  public static ActivityCountColumnDefDAO get() {
    return new ActivityCountColumnDefDAO();
  }

  public DbObjectMap getMap() {
    return AnnotationMappingFactory.getMap(ActivityCountColumnDef.class);
  }

  public List<ActivityCountColumnDef> loadByGradableItemId(Id gradeableItemId) {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("gradableItemId", gradeableItemId);
    return getDAOSupport().loadList(q);
  }

  /**
   * Returns at most one definition, or null when no row matches both the item and the activity
   * type, because the KeyNotFoundException from load is caught rather than passed on.
   */
  public ActivityCountColumnDef loadByGradableItemIdAndActivityType(Id gradeableItemId, String activityType) {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("gradableItemId", gradeableItemId);
    q.addWhere("activityType", activityType);
    try {
      return getDAOSupport().load(q);
    } catch (KeyNotFoundException e) {
      return null;
    }
  }

  public List<ActivityCountColumnDef> loadByCourseId(Id courseId) {
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "cd");
    // The inner join matches the item's id to the definition's gradableItemId, so a definition
    // with no matching gradable item row is not returned.
    q.addJoin(SimpleJoinQuery.JoinType.Inner, GradableItemDAO.get().getMap(), "i", "id", "gradableItemId", false);
    q.getCriteria().add(q.getCriteria().equal("courseId", courseId));
    // The query unmarshals only the definition rows, so the loaded list holds
    // ActivityCountColumnDef objects and not joined item data.
    q.setSingleObject(true);
    return getDAOSupport().loadList(q);
  }
}
