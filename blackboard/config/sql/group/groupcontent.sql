## Content of groups (GroupAssignmentManagerImpl), PostgreSQL.

## The available content assigned to the group ${param.groupId}, when the user is a member of the
## group; $map is the content without its text.
load.availgroupcontent.module =\
SELECT $map.getColumns("cc")
  FROM $map.getTable("cc") JOIN course_content_group ccg ON ccg.course_contents_pk1 = cc.pk1
 WHERE ccg.groups_pk1 = ${param.groupId} AND COALESCE(ccg.assigned_ind, 'Y') = 'Y'
   AND cc.available_ind = 'Y'
   AND (cc.start_date IS NULL OR cc.start_date <= CURRENT_TIMESTAMP)
   AND (cc.end_date IS NULL OR cc.end_date >= CURRENT_TIMESTAMP)
   AND EXISTS (SELECT 1 FROM group_users gu JOIN course_users cu ON cu.pk1 = gu.course_users_pk1
                WHERE gu.groups_pk1 = ccg.groups_pk1 AND cu.users_pk1 = ${param.userId})
 ORDER BY cc.position, cc.pk1
