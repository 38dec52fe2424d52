## Notifications (NotificationItemDAO, NotificationMethodSettingsDAO), PostgreSQL.

## The items of a course that are no reply to another item (no parent id).
load.source.ids.of.first.level.notifications.by.courseid =\
SELECT i.parent_id, i.source_id, i.source_type, i.event_type, i.crs_contents_pk1
  FROM eud_item i
 WHERE i.crsmain_pk1 = ${param.courseId} AND i.parent_id IS NULL

## Usage of the notification system by course, by event and by user (statistics pages).
load.notification_counts_by_course =\
SELECT i.crsmain_pk1, COUNT(DISTINCT i.pk1) AS item_count, COUNT(r.pk1) AS recipient_count
  FROM eud_item i LEFT OUTER JOIN eud_item_recipient r ON r.eud_item_pk1 = i.pk1 AND r.type = 'R'
 WHERE i.crsmain_pk1 IS NOT NULL
 GROUP BY i.crsmain_pk1
 ORDER BY i.crsmain_pk1

load.notification_counts_by_event =\
SELECT i.source_type, i.event_type, COUNT(DISTINCT i.pk1) AS item_count, COUNT(r.pk1) AS recipient_count
  FROM eud_item i LEFT OUTER JOIN eud_item_recipient r ON r.eud_item_pk1 = i.pk1 AND r.type = 'R'
 GROUP BY i.source_type, i.event_type
 ORDER BY i.source_type, i.event_type

load.notification_counts_by_user =\
SELECT u.pk1, u.user_id, COUNT(*) AS item_count
  FROM eud_item_recipient r JOIN users u ON u.pk1 = r.user_pk1
 WHERE r.type = 'R'
 GROUP BY u.pk1, u.user_id
 ORDER BY u.user_id

## The courses where the user has settings of his own for a course ('S' level).
load.course.ids.of.user.custom.method.setting =\
SELECT DISTINCT crsmain_pk1 FROM eud_method_setting
 WHERE owner_pk1 = ${param.userId} AND setting_level = 'S' AND crsmain_pk1 IS NOT NULL
