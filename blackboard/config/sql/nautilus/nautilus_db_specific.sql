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

## Notifications a user sees (NotificationItemDAO.loadAvailableNotifications): the items the user
## is a sender or receiver of, in a course (course id 0: in every course), started, not ended,
## data complete, not deleted for the user. The item comes through $map, the recipient columns
## (pk1, group_pk1, type) unaliased for the recipient mapping; receiver_count counts the item's
## receivers.
load.available.notifications =\
SELECT $map.getColumns("i"), r.pk1, r.group_pk1, r.type,
       (SELECT COUNT(*) FROM eud_item_recipient rc WHERE rc.eud_item_pk1 = i.pk1 AND rc.type = 'R') AS receiver_count
  FROM $map.getTable("i")
  JOIN eud_item_recipient r ON r.eud_item_pk1 = i.pk1
 WHERE r.user_pk1 = ${param.userId} AND r.status <> 'D'
   AND (${param.courseId} = 0 OR i.crsmain_pk1 = ${param.courseId})
   AND COALESCE(i.data_pending_ind, 'N') = 'N'
   AND (i.start_date IS NULL OR i.start_date <= CURRENT_TIMESTAMP)
   AND (i.end_date IS NULL OR i.end_date > CURRENT_TIMESTAMP)
 ORDER BY i.start_date DESC, i.pk1 DESC

## As load.available.notifications, for the items of one group of a course.
load.available.notifications.for.group =\
SELECT $map.getColumns("i"), r.pk1, r.group_pk1, r.type,
       (SELECT COUNT(*) FROM eud_item_recipient rc WHERE rc.eud_item_pk1 = i.pk1 AND rc.type = 'R') AS receiver_count
  FROM $map.getTable("i")
  JOIN eud_item_recipient r ON r.eud_item_pk1 = i.pk1
 WHERE r.user_pk1 = ${param.userId} AND r.status <> 'D'
   AND i.crsmain_pk1 = ${param.courseId} AND r.group_pk1 = ${param.groupId}
   AND COALESCE(i.data_pending_ind, 'N') = 'N'
   AND (i.start_date IS NULL OR i.start_date <= CURRENT_TIMESTAMP)
   AND (i.end_date IS NULL OR i.end_date > CURRENT_TIMESTAMP)
 ORDER BY i.start_date DESC, i.pk1 DESC

## Usage of the notification system (NotificationItemDAO.getNautilusStatistics): one row.
load.notification_system_counts =\
SELECT (SELECT COUNT(DISTINCT crsmain_pk1) FROM eud_item) AS course_count,
       (SELECT COUNT(*) FROM eud_item) AS item_count,
       (SELECT COUNT(*) FROM eud_item_recipient WHERE type = 'R') AS recipient_count,
       (SELECT COUNT(DISTINCT user_pk1) FROM eud_item_recipient WHERE type = 'R') AS user_count

## A blitz e-mail (NotificationBatchHelper.createBlitzDigestBatch): per receiver and course of the
## recipients written with the uuid, the number of items.
load.notifications.for.blitz.email =\
SELECT r.user_pk1, i.crsmain_pk1 AS course_pk1, c.course_name, COUNT(*) AS item_count
  FROM eud_item_recipient r
  JOIN eud_item i ON i.pk1 = r.eud_item_pk1
  JOIN course_main c ON c.pk1 = i.crsmain_pk1
 WHERE r.uuid = ${param.uuid} AND r.type = 'R'
 GROUP BY r.user_pk1, i.crsmain_pk1, c.course_name
 ORDER BY r.user_pk1, i.crsmain_pk1

## The digest e-mail (NotificationBatchHelper.createDigestBatch): as load.ready.notifications with
## the item through $map, ordered by receiver and course (a digest closes when they change).
load.ready.notifications.for.digest.email =\
SELECT $map.getColumns("i"), r.user_pk1 AS recipient_user_pk1, c.course_name, c.service_level,
       i.crsmain_pk1 AS course_pk1, r.group_pk1, g.group_name
  FROM $map.getTable("i")
  JOIN eud_item_recipient r ON r.eud_item_pk1 = i.pk1 AND r.type = 'R' AND r.status = 'U'
  JOIN course_main c ON c.pk1 = i.crsmain_pk1
  LEFT OUTER JOIN groups g ON g.pk1 = r.group_pk1
 WHERE COALESCE(i.data_pending_ind, 'N') = 'N'
   AND (i.start_date IS NULL OR i.start_date <= CURRENT_TIMESTAMP)
   AND (i.end_date IS NULL OR i.end_date > CURRENT_TIMESTAMP)
 ORDER BY r.user_pk1, i.crsmain_pk1, i.start_date
