/*
 * Builds a select that loads GradableItem rows together with their linked course content. A left
 * outer join on the item's courseContentId adds content columns under the alias cc. Whatever row
 * handler a caller sets is wrapped, so each row's item also gets its Content attached.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.content.Content;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradableItem;

import java.sql.ResultSet;
import java.sql.SQLException;

public class LoadGradableItemWithContentQuery extends SimpleJoinQuery
{

   protected static final String ALIAS_GRADABLE_ITEM = "gm";
   protected static final String ALIAS_COURSE_CONTENT = "cc";
   
   public LoadGradableItemWithContentQuery()
   {
      super(AnnotationMappingFactory.getMap(GradableItem.class), ALIAS_GRADABLE_ITEM);
      // A left outer join keeps items that have no course content, and their content columns then
      // come back null.
      addJoin(JoinType.LeftOuter, ContentDbMap.MAP, ALIAS_COURSE_CONTENT, "id", "courseContentId", true);
   }
   
   @Override
   public void setRowHandler(final RowHandler handler) {
      final DbUnmarshaller contentUnmarshaller = ContentDbMap.MAP.getUnmarshaller(ALIAS_COURSE_CONTENT);
      RowHandler wrapper = new RowHandler() {
         @Override
         public Object processRow(SelectQuery q, ResultSet rst) throws SQLException, PersistenceException {
            // The caller's handler must return a GradableItem, or the cast fails.
            GradableItem item = (GradableItem)handler.processRow(q, rst);
            
            contentUnmarshaller.init(q.getContainer(), rst);
            // Content is unmarshalled only when the item has a content id, so items without one
            // keep no course content.
            if (item.getCourseContentId() != null) {
               Content content = (Content)contentUnmarshaller.unmarshall();
               
               item.setCourseContent(content);
            }

            return item;
         }
      };
      
      // The wrapper replaces the caller's handler and delegates to it for each row.
      super.setRowHandler(wrapper);
   }
}
