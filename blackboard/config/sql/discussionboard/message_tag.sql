## Tags of discussion messages (MessageTagDao), PostgreSQL.

loadTagsByMessageIds =\
SELECT $map1.getColumns("m"), $map2.getColumns("t")
 FROM $map1.getTable("m") JOIN $map2.getTable("t") ON t.pk1 = m.tag_pk1
 WHERE $msgIds_inClause
 ORDER BY m.msgmain_pk1

loadTagsByMessageId =\
SELECT $map.getColumns("t")
 FROM $map.getTable("t") JOIN message_tag m ON m.tag_pk1 = t.pk1
 WHERE m.msgmain_pk1 = ${param.msgmain_pk1}
 ORDER BY t.tag_value

## The tags used in a forum, each once.
loadTagsByForumId =\
SELECT $map.getColumns("t")
 FROM $map.getTable("t")
 WHERE t.pk1 IN (SELECT m.tag_pk1 FROM message_tag m JOIN msg_main mm ON mm.pk1 = m.msgmain_pk1
                  WHERE mm.forummain_pk1 = ${param.forummain_pk1})
 ORDER BY t.tag_value

## The tag cloud of messages: one row per use of a tag on a listed message or a message below it,
## with the listed message as msgmain_pk1 (xm pairs each listed message with itself and its
## descendants).
loadTagCloudForMessage =\
WITH RECURSIVE xm (ancestor_pk1, descendant_pk1) AS
  (SELECT xm.ancestor_pk1, xm.ancestor_pk1 FROM (SELECT pk1 AS ancestor_pk1 FROM msg_main) xm WHERE $x_msgIds_inClause
   UNION ALL
   SELECT xm.ancestor_pk1, c.pk1 FROM msg_main c JOIN xm ON c.msgmain_pk1 = xm.descendant_pk1)
SELECT $map.getColumns("t"), xm.ancestor_pk1 AS msgmain_pk1
 FROM xm JOIN message_tag mt ON mt.msgmain_pk1 = xm.descendant_pk1
 JOIN $map.getTable("t") ON t.pk1 = mt.tag_pk1
 ORDER BY xm.ancestor_pk1, t.tag_value
