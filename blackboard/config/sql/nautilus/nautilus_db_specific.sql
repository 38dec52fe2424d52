## Notifications to distribute (NotificationItemRecipientDAO, read by NotificationBatchHelper by
## column name), PostgreSQL: one row per receiver of an item with the item, the receiver and the
## course (and group) the item belongs to.

load.notifications.by.notification.id =\
SELECT i.pk1 AS eud_item_pk1, i.source_type, i.event_type, i.title, i.crsmain_pk1 AS course_pk1, i.type,
       i.start_date, i.end_date, i.due_date, i.owner_pk1, i.override_setting_ind, i.source_id, i.parent_id,
       i.crs_contents_pk1, r.user_pk1 AS recipient_user_pk1, c.course_name, c.service_level,
       r.group_pk1, g.group_name
  FROM eud_item i
  JOIN eud_item_recipient r ON r.eud_item_pk1 = i.pk1 AND r.type = 'R'
  JOIN course_main c ON c.pk1 = i.crsmain_pk1
  LEFT OUTER JOIN groups g ON g.pk1 = r.group_pk1
 WHERE i.pk1 = ${param.notificationId}

## Ready: receivers not yet processed, of items whose data is complete and that have started.
load.ready.notifications =\
SELECT i.pk1 AS eud_item_pk1, i.source_type, i.event_type, i.title, i.crsmain_pk1 AS course_pk1, i.type,
       i.start_date, i.end_date, i.due_date, i.owner_pk1, i.override_setting_ind, i.source_id, i.parent_id,
       i.crs_contents_pk1, r.user_pk1 AS recipient_user_pk1, c.course_name, c.service_level,
       r.group_pk1, g.group_name
  FROM eud_item i
  JOIN eud_item_recipient r ON r.eud_item_pk1 = i.pk1 AND r.type = 'R' AND r.status = 'U'
  JOIN course_main c ON c.pk1 = i.crsmain_pk1
  LEFT OUTER JOIN groups g ON g.pk1 = r.group_pk1
 WHERE COALESCE(i.data_pending_ind, 'N') = 'N'
   AND (i.start_date IS NULL OR i.start_date <= CURRENT_TIMESTAMP)
   AND (i.end_date IS NULL OR i.end_date > CURRENT_TIMESTAMP)
