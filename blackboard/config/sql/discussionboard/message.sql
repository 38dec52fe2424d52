## Discussion messages (MessageDbLoaderImpl), PostgreSQL.

## Message counts (MessageCounts, columns named by $totalCount and $readCount): the published
## messages of a conference, a forum, a thread (with its replies) or of the listed messages, and
## how many of them the user has read.
loadMessageCounts.byConferenceId =\
SELECT $map.getColumns("c") FROM (SELECT COUNT(m.pk1) AS $totalCount, COUNT(s.pk1) AS $readCount
  FROM msg_main m JOIN forum_main f ON f.pk1 = m.forummain_pk1
#parse("counts.read.join")
 WHERE f.confmain_pk1 = ${param.confmain_pk1}
#parse("counts.published")
) c

loadMessageCounts.byForumId =\
SELECT $map.getColumns("c") FROM (SELECT COUNT(m.pk1) AS $totalCount, COUNT(s.pk1) AS $readCount
  FROM msg_main m
#parse("counts.read.join")
 WHERE m.forummain_pk1 = ${param.forummain_pk1}
#parse("counts.published")
) c

loadMessageCounts.byThreadId =\
SELECT $map.getColumns("c") FROM (WITH RECURSIVE t (pk1) AS
  (SELECT pk1 FROM msg_main WHERE pk1 = ${param.msgmain_pk1}
   UNION ALL
   SELECT r.pk1 FROM msg_main r JOIN t ON r.msgmain_pk1 = t.pk1)
SELECT COUNT(m.pk1) AS $totalCount, COUNT(s.pk1) AS $readCount
  FROM msg_main m JOIN t ON t.pk1 = m.pk1
#parse("counts.read.join")
 WHERE 1 = 1
#parse("counts.published")
) c

loadMessageCounts.byMsgIds =\
SELECT $map.getColumns("c") FROM (SELECT COUNT(m.pk1) AS $totalCount, COUNT(s.pk1) AS $readCount
  FROM msg_main m
#parse("counts.read.join")
 WHERE m.pk1 IN ($msg_ids)
#parse("counts.published")
) c

## Parts of the counts above (included with #parse).
counts.read.join =\
  LEFT OUTER JOIN user_msg_state s ON s.msgmain_pk1 = m.pk1 AND s.users_pk1 = ${param.users_pk1} AND s.read_ind = 'Y'

counts.published =\
   AND COALESCE(m.lifecycle, 'PUBLISHED') = 'PUBLISHED'
