/*
 * Declares, once at class load, how Comment fields map to user_comment columns.
 * CommentDbLoaderImpl joins from this map, and CommentDbPersisterImpl saves and deletes through
 * it.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FormattedTextClobMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.contentarea.Comment;

/**
 * The db map for {@link Comment}.
 * 
 */
public class CommentDbMap
{
  public static final DbObjectMap MAP = new ReflectionObjectMap(Comment.class, "user_comment");

  static
  {
    // Only pk1 uses Use.OUTPUT and Use.NONE; userId, subject, extUserName and text use Use.INPUT
    // for both.
    MAP.addMapping(new IdMapping("id", Comment.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("userId", User.DATA_TYPE, "user_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("subject", "subject", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("extUserName", "extUserName", Use.INPUT, Use.INPUT, false, true));
    // The text field is stored across two columns, txt and txt_type, in one mapping.
    MAP.addMapping(new FormattedTextClobMapping("text", "txt", "txt_type", Use.INPUT, Use.INPUT, false, true));
    // Created and modified dates use the shared mappings, which take no column names here.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
  }
}
