## Course menu entries with the state of their content area (CourseTocDbLoaderImpl), PostgreSQL;
## any database other than Oracle takes the _mssql variant. content_available is 'Y' when the
## entry has no content area or the area is available; content_empty counts the items in the
## area that the user sees: all of them for the course's instructors, teaching assistants and
## course builders (roles P, T, B), the available ones for anyone else.

coursetoc.get_by_course_id_mssql =\
SELECT $map.getColumns("t"),
       CASE WHEN t.course_contents_pk1 IS NULL OR cc.available_ind = 'Y' THEN 'Y' ELSE 'N' END AS content_available,
       (SELECT COUNT(*) FROM course_contents i
         WHERE i.parent_pk1 = t.course_contents_pk1
           AND (i.available_ind = 'Y'
                OR EXISTS (SELECT 1 FROM course_users cu
                            WHERE cu.crsmain_pk1 = t.crsmain_pk1 AND cu.users_pk1 = ${param.user_id}
                              AND cu.role IN ('P', 'T', 'B') AND cu.row_status = 0))) AS content_empty
  FROM $map.getTable("t")
  LEFT OUTER JOIN course_contents cc ON cc.pk1 = t.course_contents_pk1
 WHERE t.crsmain_pk1 = ${param.course_id}
 ORDER BY t.position
