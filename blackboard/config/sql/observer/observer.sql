## Observers (ObserverUtil), PostgreSQL. Columns read by position: the course, the tool's
## observer-access mask (0 when the tool is unknown), the course's service level.

## The courses the observed user is enrolled in whose own settings of the tool (course_application,
## when the course has a row for it) leave it enabled and open to observers.
observer.courses_for_tool_and_user =\
SELECT cm.pk1, COALESCE(a.allow_observer_mask, 0), cm.service_level
  FROM course_users cu JOIN course_main cm ON cm.pk1 = cu.crsmain_pk1
  LEFT OUTER JOIN application a ON a.application = ${param.application}
 WHERE cu.users_pk1 = ${param.observee_id} AND cu.row_status = 0
   AND NOT EXISTS (SELECT 1 FROM course_application ca
                    WHERE ca.crsmain_pk1 = cm.pk1 AND ca.application = ${param.application}
                      AND (ca.enable_ind = 'N' OR ca.allow_observer_ind = 'N'))
 ORDER BY cm.pk1
