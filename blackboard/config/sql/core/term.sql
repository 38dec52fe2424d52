## Terms (TermDAO, CourseTermDAO), PostgreSQL.

## Every term (only the available ones when onlyAvailable) with the number of its courses
## (courses_per_term); TermDAO reads the columns by name.
term.load_terms_with_course_counts =\
SELECT t.pk1, t.name, t.description, t.description_format_type, t.sourcedid_source, t.sourcedid_id,
       t.data_src_pk1, t.duration, t.start_date, t.end_date, t.days_of_use, t.row_status, t.available_ind,
       (SELECT COUNT(*) FROM course_term ct WHERE ct.term_pk1 = t.pk1) AS courses_per_term
  FROM term t
 WHERE (NOT ${param.onlyAvailable} OR t.available_ind = 'Y')
 ORDER BY t.name, t.pk1

## The term associations of the courses the user is enrolled in.
term.load_course_terms_for_user =\
SELECT $map.getColumns("ct") FROM $map.getTable("ct")
 WHERE ct.crsmain_pk1 IN (SELECT cu.crsmain_pk1 FROM course_users cu
                           WHERE cu.users_pk1 = ${param.users_pk1} AND cu.row_status = 0)
