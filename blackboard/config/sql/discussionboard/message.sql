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

## Messages with the user's status (MessageDbLoaderImpl, LoadMessagesWithStatusRowHandler). $map1
## is the message, $map2 its author (id and names), $map3 the attachment, selected and joined only
## when $includeAttachment. Status columns: averageRating (mean of the users' ratings),
## hasAttachment, and from the user's user_msg_state row hasFlag, hasSubscription, readCount,
## isRead (NULL without a row). threadTopic ($includeTopic) is the subject of the thread's top
## message. Other users' drafts are left out.
loadMessagesWithStatus.byForumId =\
SELECT $map1.getColumns("m"), $map2.getColumns("u")
#parse("msg.status.columns")
#parse("msg.topic")
  FROM $map1.getTable("m")
#parse("msg.status.joins")
 WHERE m.forummain_pk1 = ${param.forummain_pk1}
#parse("msg.visible")
#if($unreadOnly)
   AND COALESCE(s.read_ind, 'N') <> 'Y'
#end
#if($authorOnly)
   AND m.users_pk1 = ${param.author_pk1}
#end
#if($tagOnly)
   AND EXISTS (SELECT 1 FROM message_tag mt WHERE mt.msgmain_pk1 = m.pk1 AND mt.tag_pk1 = ${param.tag_pk1})
#end
 ORDER BY m.posted_date, m.pk1

## The thread's top message ${param.msgmain_pk1} and its replies; with $includeParentInfo also
## parentPosition (place among the replies to the same parent, from 1) and ancestorDistance (levels
## below the top message).
loadMessagesWithStatus.byThreadId =\
WITH RECURSIVE t (pk1, distance) AS
  (SELECT pk1, 0 FROM msg_main WHERE pk1 = ${param.msgmain_pk1}
   UNION ALL
   SELECT r.pk1, t.distance + 1 FROM msg_main r JOIN t ON r.msgmain_pk1 = t.pk1)
SELECT $map1.getColumns("m"), $map2.getColumns("u")
#parse("msg.status.columns")
#if($includeParentInfo)
       , ROW_NUMBER() OVER (PARTITION BY m.msgmain_pk1 ORDER BY m.posted_date, m.pk1) AS parentPosition,
       t.distance AS ancestorDistance
#end
  FROM $map1.getTable("m") JOIN t ON t.pk1 = m.pk1
#parse("msg.status.joins")
 WHERE 1 = 1
#parse("msg.visible")
#if($unreadOnly)
   AND COALESCE(s.read_ind, 'N') <> 'Y'
#end
#if($authorOnly)
   AND m.users_pk1 = ${param.author_pk1}
#end
 ORDER BY t.distance, m.posted_date, m.pk1

## The messages of the listed threads of the forum ($xm_threadIdInClause names the top messages as
## xm.ancestor_pk1).
loadMessagesWithStatus.byThreadIds =\
WITH RECURSIVE xm (ancestor_pk1, descendant_pk1) AS
  (SELECT xm.ancestor_pk1, xm.ancestor_pk1 FROM (SELECT pk1 AS ancestor_pk1 FROM msg_main) xm WHERE $xm_threadIdInClause
   UNION ALL
   SELECT xm.ancestor_pk1, c.pk1 FROM msg_main c JOIN xm ON c.msgmain_pk1 = xm.descendant_pk1)
SELECT $map1.getColumns("m"), $map2.getColumns("u")
#parse("msg.status.columns")
#parse("msg.topic")
  FROM $map1.getTable("m") JOIN xm ON xm.descendant_pk1 = m.pk1
#parse("msg.status.joins")
 WHERE m.forummain_pk1 = ${param.forummain_pk1}
#parse("msg.visible")
 ORDER BY xm.ancestor_pk1, m.posted_date, m.pk1

## The listed messages ($msg_ids, numbers separated by commas).
loadMessagesWithStatus.byMsgIds =\
SELECT $map1.getColumns("m"), $map2.getColumns("u")
#parse("msg.status.columns")
#parse("msg.topic")
  FROM $map1.getTable("m")
#parse("msg.status.joins")
 WHERE m.pk1 IN ($msg_ids)
 ORDER BY m.posted_date, m.pk1

## Search in a thread, forum, conference or course ($scope_type, ${param.scope_pk1}; the course's
## conferences are those the course or one of its groups owns): the keyword
## (lower case, with % around it and ! as escape) in the text, the author's name or the subject,
## posted from startDate to endDate (yyyy-MM-dd HH:mm:ss); published messages only.
loadMessagesWithStatus.bySearch =\
SELECT $map1.getColumns("m"), $map2.getColumns("u")
#parse("msg.status.columns")
#parse("msg.topic")
  FROM $map1.getTable("m")
#parse("msg.status.joins")
 WHERE COALESCE(m.lifecycle, 'PUBLISHED') = 'PUBLISHED'
#if($hasKeyword)
   AND (LOWER(m.msg_text) LIKE ${param.keyword} ESCAPE '!' OR LOWER(m.posted_name) LIKE ${param.keyword} ESCAPE '!'
        OR LOWER(m.subject) LIKE ${param.keyword} ESCAPE '!')
#end
#if($hasStartDate)
   AND m.posted_date >= CAST(${param.startDate} AS timestamp)
#end
#if($hasEndDate)
   AND m.posted_date <= CAST(${param.endDate} AS timestamp)
#end
#if($scope_type == "thread")
   AND m.pk1 IN (WITH RECURSIVE t (pk1) AS
                   (SELECT pk1 FROM msg_main WHERE pk1 = ${param.scope_pk1}
                    UNION ALL
                    SELECT r.pk1 FROM msg_main r JOIN t ON r.msgmain_pk1 = t.pk1)
                 SELECT pk1 FROM t)
#elseif($scope_type == "forum")
   AND m.forummain_pk1 = ${param.scope_pk1}
#elseif($scope_type == "conference")
   AND m.forummain_pk1 IN (SELECT pk1 FROM forum_main WHERE confmain_pk1 = ${param.scope_pk1})
#elseif($scope_type == "course")
   AND m.forummain_pk1 IN (SELECT f.pk1 FROM forum_main f JOIN conference_main cm ON cm.pk1 = f.confmain_pk1
                             JOIN conference_owner o ON o.pk1 = cm.conference_owner_pk1
                            WHERE (o.owner_table = 'COURSE_MAIN' AND o.owner_pk1 = ${param.scope_pk1})
                               OR (o.owner_table = 'GROUPS'
                                   AND o.owner_pk1 IN (SELECT g.pk1 FROM groups g WHERE g.crsmain_pk1 = ${param.scope_pk1})))
#end
 ORDER BY m.posted_date, m.pk1

## One message; the user's status columns only when $useUser. ancestor is the thread's top message,
## numberOfChildren its direct replies (numberOfChildrenNodraft without drafts), totalViews the
## users' reads added up.
loadMessageWithStatus.byMsgId =\
SELECT $map.getColumns("m"),
       (SELECT AVG(r.rating) FROM user_msg_state r WHERE r.msgmain_pk1 = m.pk1 AND r.rating > 0) AS averageRating,
       (WITH RECURSIVE up (pk1, msgmain_pk1) AS
          (SELECT pk1, msgmain_pk1 FROM msg_main WHERE pk1 = m.pk1
           UNION ALL
           SELECT p.pk1, p.msgmain_pk1 FROM msg_main p JOIN up ON p.pk1 = up.msgmain_pk1)
        SELECT pk1 FROM up WHERE msgmain_pk1 IS NULL) AS ancestor,
       (SELECT COUNT(*) FROM msg_main c WHERE c.msgmain_pk1 = m.pk1) AS numberOfChildren,
       (SELECT COUNT(*) FROM msg_main c WHERE c.msgmain_pk1 = m.pk1
           AND COALESCE(c.lifecycle, 'PUBLISHED') <> 'DRAFT') AS numberOfChildrenNodraft,
       CASE WHEN EXISTS (SELECT 1 FROM msg_attachment x WHERE x.msgmain_pk1 = m.pk1) THEN 'Y' ELSE 'N' END AS hasAttachment,
       (SELECT COALESCE(SUM(v.msg_read_count), 0) FROM user_msg_state v WHERE v.msgmain_pk1 = m.pk1) AS totalViews
#if($useUser)
       , s.important_ind AS hasFlag, s.subscribed_ind AS hasSubscription, s.msg_read_count AS readCount, s.read_ind AS isRead
#end
  FROM $map.getTable("m")
#if($useUser)
  LEFT OUTER JOIN user_msg_state s ON s.msgmain_pk1 = m.pk1 AND s.users_pk1 = ${param.users_pk1}
#end
 WHERE m.pk1 = ${param.msgmain_pk1}

## The messages of a forum without their text ($map1, the message map without the body; $map2 the
## author): the top messages ($onlyTopLevelMessages), the direct replies to ${param.msgmain_pk1}
## ($onlyImmediateChildren) or all, with the user's status; hasAttachment is read when
## $includeAttachment. The counts come from countPart.
loadMessagesWithStatusAndCounts.byForumId.messagePart =\
SELECT $map1.getColumns("m"), $map2.getColumns("u"),
       CASE WHEN EXISTS (SELECT 1 FROM msg_attachment x WHERE x.msgmain_pk1 = m.pk1) THEN 'Y' ELSE 'N' END AS hasAttachment,
       s.important_ind AS hasFlag, s.subscribed_ind AS hasSubscription, s.msg_read_count AS readCount, s.read_ind AS isRead
  FROM $map1.getTable("m")
  JOIN $map2.getTable("u") ON u.pk1 = m.users_pk1
  LEFT OUTER JOIN user_msg_state s ON s.msgmain_pk1 = m.pk1 AND s.users_pk1 = ${param.users_pk1}
 WHERE m.forummain_pk1 = ${param.forummain_pk1}
#parse("msg.level")
#parse("msg.visible")
 ORDER BY m.posted_date, m.pk1

## For the same messages, the published replies below each (totalChildCount), those the user has
## read (readChildCount) and flagged (flaggedChildCount); messages without replies give no row.
loadMessagesWithStatusAndCounts.byForumId.countPart =\
WITH RECURSIVE xm (ancestor_pk1, descendant_pk1) AS
  (SELECT m.pk1, m.pk1 FROM msg_main m WHERE m.forummain_pk1 = ${param.forummain_pk1}
#parse("msg.level")
   UNION ALL
   SELECT xm.ancestor_pk1, c.pk1 FROM msg_main c JOIN xm ON c.msgmain_pk1 = xm.descendant_pk1)
SELECT xm.ancestor_pk1 AS pk1, COUNT(d.pk1) AS totalChildCount,
       COUNT(CASE WHEN s.read_ind = 'Y' THEN 1 END) AS readChildCount,
       COUNT(CASE WHEN s.important_ind = 'Y' THEN 1 END) AS flaggedChildCount
  FROM xm JOIN msg_main d ON d.pk1 = xm.descendant_pk1 AND d.pk1 <> xm.ancestor_pk1
                         AND COALESCE(d.lifecycle, 'PUBLISHED') = 'PUBLISHED'
  LEFT OUTER JOIN user_msg_state s ON s.msgmain_pk1 = d.pk1 AND s.users_pk1 = ${param.users_pk1}
 GROUP BY xm.ancestor_pk1

## Parts of the message queries above (included with #parse).
msg.status.columns =\
#if($includeAttachment)
       , $map3.getColumns("ma")
#end
       , (SELECT AVG(r.rating) FROM user_msg_state r WHERE r.msgmain_pk1 = m.pk1 AND r.rating > 0) AS averageRating,
       CASE WHEN EXISTS (SELECT 1 FROM msg_attachment x WHERE x.msgmain_pk1 = m.pk1) THEN 'Y' ELSE 'N' END AS hasAttachment,
       s.important_ind AS hasFlag, s.subscribed_ind AS hasSubscription, s.msg_read_count AS readCount, s.read_ind AS isRead

msg.topic =\
#if($includeTopic)
       , (WITH RECURSIVE up (pk1, msgmain_pk1, subject) AS
            (SELECT pk1, msgmain_pk1, subject FROM msg_main WHERE pk1 = m.pk1
             UNION ALL
             SELECT p.pk1, p.msgmain_pk1, p.subject FROM msg_main p JOIN up ON p.pk1 = up.msgmain_pk1)
          SELECT subject FROM up WHERE msgmain_pk1 IS NULL) AS threadTopic
#end

msg.status.joins =\
  JOIN $map2.getTable("u") ON u.pk1 = m.users_pk1
#if($includeAttachment)
  LEFT OUTER JOIN $map3.getTable("ma") ON ma.msgmain_pk1 = m.pk1
#end
  LEFT OUTER JOIN user_msg_state s ON s.msgmain_pk1 = m.pk1 AND s.users_pk1 = ${param.users_pk1}

msg.visible =\
   AND (COALESCE(m.lifecycle, 'PUBLISHED') <> 'DRAFT' OR m.users_pk1 = ${param.users_pk1})

msg.level =\
#if($onlyTopLevelMessages)
     AND m.msgmain_pk1 IS NULL
#elseif($onlyImmediateChildren)
     AND m.msgmain_pk1 = ${param.msgmain_pk1}
#end
