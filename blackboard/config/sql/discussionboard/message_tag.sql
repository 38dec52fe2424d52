## Tags of discussion messages (MessageTagDao), PostgreSQL.

loadTagsByMessageIds =\
SELECT $map1.getColumns("m"), $map2.getColumns("t")
 FROM $map1.getTable("m") JOIN $map2.getTable("t") ON t.pk1 = m.tag_pk1
 WHERE $msgIds_inClause
 ORDER BY m.msgmain_pk1
