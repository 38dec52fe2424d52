## Forums (ForumDbLoaderImpl, DiscussionBoardGroupMembershipListener), PostgreSQL.

## The live grade columns of the forums of a group's discussion board: graded forums (registry
## entry FORUM_GRADE_HANDLE) and graded threads (the thread's linkrefid).
loadLinkRefIdsForGroup =\
SELECT g.pk1 FROM gradebook_main g
 WHERE g.deleted_ind = 'N'
   AND g.linkrefid IN (SELECT r.registry_value FROM forum_registry r
                         JOIN forum_main f ON f.pk1 = r.forummain_pk1
                         JOIN conference_main c ON c.pk1 = f.confmain_pk1
                         JOIN conference_owner o ON o.pk1 = c.conference_owner_pk1
                        WHERE o.owner_table = 'GROUPS' AND o.owner_pk1 = ${param.group_pk1}
                          AND r.registry_key = 'FORUM_GRADE_HANDLE'
                       UNION
                       SELECT m.linkrefid FROM msg_main m
                         JOIN forum_main f ON f.pk1 = m.forummain_pk1
                         JOIN conference_main c ON c.pk1 = f.confmain_pk1
                         JOIN conference_owner o ON o.pk1 = c.conference_owner_pk1
                        WHERE o.owner_table = 'GROUPS' AND o.owner_pk1 = ${param.group_pk1}
                          AND m.linkrefid IS NOT NULL)

## The forums of a conference with the user's status: messages (TotalCount), authors
## (TotalParticipant), messages the user has read (ReadCount), IsEnabled from the forum's
## availability. The status columns take the names in the variables.
loadForumsWithStatus =\
SELECT $map1.getColumns("f"), $map2.getColumns("s")
 FROM $map1.getTable("f")
 CROSS JOIN LATERAL
   (SELECT COUNT(m.pk1) AS $totalCount, COUNT(DISTINCT m.users_pk1) AS $totalParticipant,
           COUNT(u.pk1) AS $readCount, COALESCE(f.available_ind, 'N') AS $isEnabled
      FROM (SELECT 1) one
      LEFT JOIN msg_main m ON m.forummain_pk1 = f.pk1 AND COALESCE(m.lifecycle, 'PUBLISHED') = 'PUBLISHED'
      LEFT JOIN user_msg_state u ON u.msgmain_pk1 = m.pk1 AND u.users_pk1 = ${param.users_pk1} AND u.read_ind = 'Y') s
 WHERE f.confmain_pk1 = ${param.confmain_pk1}
 ORDER BY f.order_num
