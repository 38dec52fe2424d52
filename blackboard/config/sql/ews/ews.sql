## Early-warning rules (NotificationWarningDAO), PostgreSQL. A refresh records, for each rule in
## scope and each student of its course, the rule's status (ews_status: 'Y' when the rule is
## satisfied, that is the student is warned, 'N' when not) and the value the rule was tested on.
## Scope: ${param.courseId} unless $isCourseIdNull, the rules of $ruleIdList unless
## $isRuleIdListNull. The rule list is a list of Ids; their pk1 numbers are written out.
## Rule types evaluated here: course last access ('LA'): days since the student last entered the
## course, compared with the rule value by the rule's comparator; a student who never entered the
## course is warned (CourseLastAccessRuleStatusRender).

insert.warning.by.courses.rules =\
INSERT INTO ews_status (ews_rule_pk1, course_users_pk1, rule_status_ind, rule_status_value)
SELECT r.pk1, cu.pk1,
       CASE WHEN d.days IS NULL THEN 'Y'
            WHEN r.rule_cmp_type = 'GT' AND d.days > CAST(r.rule_value AS integer) THEN 'Y'
            WHEN r.rule_cmp_type = 'GE' AND d.days >= CAST(r.rule_value AS integer) THEN 'Y'
            WHEN r.rule_cmp_type = 'EQ' AND d.days = CAST(r.rule_value AS integer) THEN 'Y'
            WHEN r.rule_cmp_type = 'LE' AND d.days <= CAST(r.rule_value AS integer) THEN 'Y'
            WHEN r.rule_cmp_type = 'LT' AND d.days < CAST(r.rule_value AS integer) THEN 'Y'
            ELSE 'N' END,
       CAST(d.days AS varchar)
  FROM ews_rule r
  JOIN course_users cu ON cu.crsmain_pk1 = r.course_main_pk1 AND cu.role = 'S' AND cu.row_status = 0
  CROSS JOIN LATERAL (SELECT CURRENT_DATE - CAST(cu.last_access_date AS date) AS days) d
 WHERE r.rule_type = 'LA' AND r.available_ind = 'Y'
#if(!$isCourseIdNull)
   AND r.course_main_pk1 = ${param.courseId}
#end
#if(!$isRuleIdListNull)
   AND r.pk1 IN (#foreach($ruleId in $ruleIdList)#if($velocityCount > 1),#end$ruleId.getPk1()#end)
#end

delete.warning.by.ruleids =\
DELETE FROM ews_status WHERE ews_rule_pk1 IN (#foreach($ruleId in $ruleIdList)#if($velocityCount > 1),#end$ruleId.getPk1()#end)

delete.warning.by.all.rules =\
DELETE FROM ews_status

update.warning.by.ruleids =\
UPDATE ews_rule SET last_refresh_date = CURRENT_TIMESTAMP
 WHERE pk1 IN (#foreach($ruleId in $ruleIdList)#if($velocityCount > 1),#end$ruleId.getPk1()#end)

update.warning.by.all.rules =\
UPDATE ews_rule SET last_refresh_date = CURRENT_TIMESTAMP

## Grade rules ('GG', 'GP') on a calculated Grade Center column need its grades computed first.
load.courseid.by.rule.using.calculated.grades =\
SELECT r.course_main_pk1 FROM ews_rule r JOIN gradebook_main g ON g.pk1 = r.rule_item_pk1
 WHERE r.pk1 = ${param.ruleId} AND r.rule_type IN ('GG', 'GP') AND g.calculated_ind <> 'N'

load.is.onerule.using.calculated.grades.by.ruleids =\
SELECT r.pk1 FROM ews_rule r JOIN gradebook_main g ON g.pk1 = r.rule_item_pk1
 WHERE r.pk1 IN (#foreach($ruleId in $ruleIdList)#if($velocityCount > 1),#end$ruleId.getPk1()#end)
   AND r.rule_type IN ('GG', 'GP') AND g.calculated_ind <> 'N'

load.courseids.with.rules.using.calculated.grades =\
SELECT DISTINCT r.course_main_pk1 FROM ews_rule r JOIN gradebook_main g ON g.pk1 = r.rule_item_pk1
 WHERE r.rule_type IN ('GG', 'GP') AND g.calculated_ind <> 'N'

## When a user was last notified under a rule (NotificationNotifLogDAO): the log row of the
## user's membership in the rule's course.
load.notif.log.by.ruleid.userid =\
SELECT l.pk1, l.ews_rule_pk1, l.course_users_pk1, l.last_notified_date
  FROM ews_notif_log l JOIN course_users cu ON cu.pk1 = l.course_users_pk1
 WHERE l.ews_rule_pk1 = ${param.ruleid} AND cu.users_pk1 = ${param.userid}
