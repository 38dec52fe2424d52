## Tasks (TaskProgressDbLoaderImpl), PostgreSQL.

## For each task of the course, how many of its users have not started, are in progress or have
## completed it (tasks_users.status N, I, C).
load_status_summary =\
SELECT t.pk1,
       COUNT(CASE WHEN tu.status = 'N' THEN 1 END) AS not_started,
       COUNT(CASE WHEN tu.status = 'I' THEN 1 END) AS in_progress,
       COUNT(CASE WHEN tu.status = 'C' THEN 1 END) AS completed
  FROM tasks t LEFT OUTER JOIN tasks_users tu ON tu.tasks_pk1 = t.pk1
 WHERE t.crsmain_pk1 = ${param.course_id}
 GROUP BY t.pk1
 ORDER BY t.pk1
