## Grade Center (gradebook2 DAOs and managers), PostgreSQL.

gradebook.get_max_item_position =\
SELECT COALESCE(MAX(position), 0) FROM gradebook_main WHERE crsmain_pk1 = ${param.course_id}

gradebook.get_grade_id =\
SELECT pk1 FROM gradebook_grade
 WHERE gradebook_main_pk1 = ${param.item_id} AND course_users_pk1 = ${param.course_user_id}

## The members of a course in the Grade Center (CourseUserInformationResultHandler): students,
## instructors, teaching assistants; enabled memberships of enabled users only.

gradebook.student.information =\
SELECT cu.pk1, cu.users_pk1, u.firstname, u.lastname, u.user_id, u.student_id, cu.last_access_date,
       cu.dtmodified AS memberdtmodified, u.dtmodified AS userdtmodified,
       cu.available_ind, u.available_ind AS u_available_ind
  FROM course_users cu JOIN users u ON u.pk1 = cu.users_pk1
 WHERE cu.crsmain_pk1 = ${param.course_id} AND cu.role = 'S' AND cu.row_status = 0 AND u.row_status = 0
 ORDER BY u.lastname, u.firstname, u.user_id

gradebook.one.student.information =\
SELECT cu.pk1, cu.users_pk1, u.firstname, u.lastname, u.user_id, u.student_id, cu.last_access_date,
       cu.dtmodified AS memberdtmodified, u.dtmodified AS userdtmodified,
       cu.available_ind, u.available_ind AS u_available_ind
  FROM course_users cu JOIN users u ON u.pk1 = cu.users_pk1
 WHERE cu.pk1 = ${param.course_user_id}

gradebook.instructor.information =\
SELECT cu.pk1, cu.users_pk1, u.firstname, u.lastname, u.user_id, u.student_id, cu.last_access_date,
       cu.dtmodified AS memberdtmodified, u.dtmodified AS userdtmodified,
       cu.available_ind, u.available_ind AS u_available_ind
  FROM course_users cu JOIN users u ON u.pk1 = cu.users_pk1
 WHERE cu.crsmain_pk1 = ${param.course_id} AND cu.role = 'P' AND cu.row_status = 0 AND u.row_status = 0
 ORDER BY u.lastname, u.firstname, u.user_id

gradebook.ta.information =\
SELECT cu.pk1, cu.users_pk1, u.firstname, u.lastname, u.user_id, u.student_id, cu.last_access_date,
       cu.dtmodified AS memberdtmodified, u.dtmodified AS userdtmodified,
       cu.available_ind, u.available_ind AS u_available_ind
  FROM course_users cu JOIN users u ON u.pk1 = cu.users_pk1
 WHERE cu.crsmain_pk1 = ${param.course_id} AND cu.role = 'T' AND cu.row_status = 0 AND u.row_status = 0
 ORDER BY u.lastname, u.firstname, u.user_id

## Every grade of the live columns of a course, read by position (GradeDAO.getAllGradesForGradeBook):
## the attempt that counts follows the column's aggregation model (2 highest, 3 lowest, 4 first,
## else last; 5 average takes the grade's average score); attempts are counted as 0, 1 or M.
gradebook.get_all_grades =\
SELECT g.pk1, g.gradebook_main_pk1, gm.grading_term_pk1, g.course_users_pk1, a.pk1, g.status,
       CASE WHEN gm.aggregation_model = '5' THEN g.average_score ELSE a.score END, a.grade,
       la.attempt_date, g.manual_score, g.manual_grade, g.last_override_date,
       COALESCE(g.exempt_ind, 'N'), COALESCE(g.excluded_ind, 'N'), COALESCE(g.exempt_attempt_ind, 'N'),
       (SELECT CASE COUNT(*) WHEN 0 THEN '0' WHEN 1 THEN '1' ELSE 'M' END FROM attempt n WHERE n.gradebook_grade_pk1 = g.pk1),
       g.version
  FROM gradebook_grade g
  JOIN gradebook_main gm ON gm.pk1 = g.gradebook_main_pk1
  LEFT JOIN attempt a ON a.pk1 = CASE gm.aggregation_model WHEN '2' THEN g.highest_attempt_pk1
       WHEN '3' THEN g.lowest_attempt_pk1 WHEN '4' THEN g.first_attempt_pk1 ELSE g.last_attempt_pk1 END
  LEFT JOIN attempt la ON la.pk1 = g.last_attempt_pk1
 WHERE gm.crsmain_pk1 = ${param.course_id} AND gm.deleted_ind = 'N'
#if($with_grading_period)
   AND gm.grading_term_pk1 = ${param.grading_period_id}
#end
#if($onlyIfNeedsCalcGradeUpdate)
   AND gm.calculated_ind <> 'N'
#end

## The grades with an attempt not completed (in progress or waiting for grading), by grade pk1.
gradebook.get_attempt_status_by_course =\
SELECT g.pk1, a.status
  FROM attempt a
  JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
  JOIN gradebook_main gm ON gm.pk1 = g.gradebook_main_pk1
 WHERE a.status <> '7' AND gm.deleted_ind = 'N'
#if($forSingleItem)
   AND gm.pk1 = ${param.item_id}
#else
   AND gm.crsmain_pk1 = ${param.course_id}
#end
#if($delta)
   AND g.version > ${param.version}
#elseif($forSingleStudent)
   AND g.course_users_pk1 = ${param.student_id}
#end

## The grading schemas of a course (GradingSchemaDAO), each with the number of live columns that
## use it as primary or secondary schema; a version above 0 keeps only schemas changed since.
gradebook.get_schemas_with_inuse =\
SELECT $map.getColumns("t"),
       (SELECT COUNT(*) FROM gradebook_main gm
         WHERE gm.deleted_ind = 'N'
           AND (gm.gradebook_translator_pk1 = t.pk1 OR gm.secondary_translator_pk1 = t.pk1)) AS inuse
  FROM $map.getTable("t")
 WHERE t.crsmain_pk1 = ${param.crsmain_pk1}
   AND (${param.version} = 0 OR t.version > ${param.version})

gradebook.get_custom_view_ids =\
SELECT pk1 FROM gradebook_custom_view WHERE crsmain_pk1 = ${param.course_id}

## Grade history of a course (GradeHistoryDAO), newest first, with the title of each entry's
## column: since a date, for one column or all.
gradebook.get_log_history_with_item_title =\
SELECT $map.getColumns("l"), gm.title AS item_title, gm.display_title AS item_display_title
  FROM $map.getTable("l") JOIN gradebook_main gm ON gm.pk1 = l.gradebook_main_pk1
 WHERE gm.crsmain_pk1 = ${param.course_id} AND l.date_logged >= ${param.since_date}
#if($forSingleItem)
   AND gm.pk1 = ${param.item_id}
#end
 ORDER BY l.date_logged DESC, l.pk1 DESC

gradebook.get_log_history_with_item_title_no_cap =\
SELECT $map.getColumns("l"), gm.title AS item_title, gm.display_title AS item_display_title
  FROM $map.getTable("l") JOIN gradebook_main gm ON gm.pk1 = l.gradebook_main_pk1
 WHERE gm.crsmain_pk1 = ${param.course_id} AND l.date_logged >= ${param.since_date}
#if($forSingleItem)
   AND gm.pk1 = ${param.item_id}
#end
 ORDER BY l.date_logged DESC, l.pk1 DESC

gradebook.get_num_log_history_by_course =\
SELECT COUNT(*) FROM gradebook_log l JOIN gradebook_main gm ON gm.pk1 = l.gradebook_main_pk1
 WHERE gm.crsmain_pk1 = ${param.course_id}

gradebook.get_max_period_position =\
SELECT COALESCE(MAX(position), 0) FROM gradebook_grading_period WHERE crsmain_pk1 = ${param.course_id}

## The titles of the course's grading schemas that begin with a name (GradingSchemaManager names
## copies after them).
gradebook.get_schemas_names_in_course =\
SELECT t.title FROM $map.getTable("t")
 WHERE t.crsmain_pk1 = ${param.crsmain_pk1} AND t.title LIKE ${param.title} || '%'
 ORDER BY t.title

## Limited graders and their students (LimitedGraderStudentResultHandler): by grader membership
## or for a course.
gradebook.load_students_by_limited_grader =\
SELECT lg.pk1, lg.grader_course_user_pk1 AS grader_pk1, lg.student_course_user_pk1 AS student_pk1,
       u.user_id AS student_user_id, u.firstname, u.middlename, u.lastname, u.title, u.othername, u.suffix,
       cs.child_crsmain_pk1
  FROM limited_grader lg
  JOIN course_users cs ON cs.pk1 = lg.student_course_user_pk1
  JOIN users u ON u.pk1 = cs.users_pk1
 WHERE lg.grader_course_user_pk1 = ${param.grader_id}
 ORDER BY u.lastname, u.firstname, u.user_id

gradebook.load_limited_grader_student_by_course =\
SELECT lg.pk1, lg.grader_course_user_pk1 AS grader_pk1, lg.student_course_user_pk1 AS student_pk1,
       u.user_id AS student_user_id, u.firstname, u.middlename, u.lastname, u.title, u.othername, u.suffix,
       cs.child_crsmain_pk1
  FROM limited_grader lg
  JOIN course_users cg ON cg.pk1 = lg.grader_course_user_pk1
  JOIN course_users cs ON cs.pk1 = lg.student_course_user_pk1
  JOIN users u ON u.pk1 = cs.users_pk1
 WHERE cg.crsmain_pk1 = ${param.course_id}
 ORDER BY lg.grader_course_user_pk1, u.lastname, u.firstname, u.user_id

## Attendance of a column of limited attendance (GradeAttendanceDAO): the members of a group are
## attendees (a grade row not excluded); empty grades (no attempt, no manual grade) of others are
## excluded.
gradebook.removeExclusion =\
UPDATE gradebook_grade SET excluded_ind = 'N'
 WHERE gradebook_main_pk1 = ${param.item_id}
   AND course_users_pk1 IN (SELECT gu.course_users_pk1 FROM group_users gu WHERE gu.groups_pk1 = ${param.group_id})

gradebook.addAllAsAttendee =\
INSERT INTO gradebook_grade (gradebook_main_pk1, course_users_pk1, excluded_ind, exempt_ind)
SELECT DISTINCT gm.pk1, gu.course_users_pk1, 'N', 'N'
  FROM gradebook_main gm JOIN group_users gu ON gu.groups_pk1 = ${param.group_id}
 WHERE gm.pk1 = ${param.item_id}
   AND NOT EXISTS (SELECT 1 FROM gradebook_grade g
                    WHERE g.gradebook_main_pk1 = gm.pk1 AND g.course_users_pk1 = gu.course_users_pk1)

gradebook.excludeNullGradeNotFromGroup =\
UPDATE gradebook_grade SET excluded_ind = 'Y'
 WHERE gradebook_main_pk1 = ${param.item_id}
   AND last_attempt_pk1 IS NULL AND manual_grade IS NULL AND manual_score IS NULL
#if($singleGroup)
   AND course_users_pk1 NOT IN (SELECT gu.course_users_pk1 FROM group_users gu WHERE gu.groups_pk1 = ${param.group_id})
#end

## Attempt ids of a column (AttemptDAO.getAttemptIds): the selected attempt columns of each grade,
## every attempt, or the attempts made between two dates.
gradebook.get_grade_attempt_ids =\
SELECT g.pk1, g.last_attempt_pk1, g.first_attempt_pk1, g.highest_attempt_pk1, g.lowest_attempt_pk1
  FROM gradebook_grade g
 WHERE g.gradebook_main_pk1 = ${param.item_id}

gradebook.get_item_attempt_ids =\
SELECT a.pk1 FROM attempt a JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
 WHERE g.gradebook_main_pk1 = ${param.item_id}
 ORDER BY a.attempt_date, a.pk1

gradebook.get_item_attempt_ids_between_dates =\
SELECT a.pk1 FROM attempt a JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
 WHERE g.gradebook_main_pk1 = ${param.item_id}
   AND a.attempt_date >= ${param.start_date} AND a.attempt_date <= ${param.end_date}
 ORDER BY a.attempt_date, a.pk1

## Attempts on a column by members other than students; the column is named by its pk1, its
## assessment (qti_asi_data_pk1) or its content item (course_contents_pk1).
gradebook.nonStudentAttemptsForColumn =\
SELECT a.pk1 FROM attempt a
  JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
  JOIN gradebook_main gm ON gm.pk1 = g.gradebook_main_pk1
  JOIN course_users cu ON cu.pk1 = g.course_users_pk1
 WHERE cu.role <> 'S'
#if($usingItemPk1)
   AND gm.pk1 = ${param.column_id}
#elseif($usingQtiAsiDataPk1)
   AND gm.qti_asi_data_pk1 = ${param.column_id}
#else
   AND gm.course_contents_pk1 = ${param.column_id}
#end

## Attempts on a column by members of a group that are no part of a group attempt.
gradebook.load_non_group_attempts_for_group =\
SELECT $map.getColumns("a") FROM $map.getTable("a")
  JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
 WHERE g.gradebook_main_pk1 = ${param.item_id} AND a.group_attempt_pk1 IS NULL
   AND g.course_users_pk1 IN (SELECT gu.course_users_pk1 FROM group_users gu WHERE gu.groups_pk1 = ${param.group_id})

## The grades of the book (a course's Grade Center) changed since the given version, without their
## comments; $map is the grade with its attempt score (GradeDAO.getAllGradesForGradeBook, a version
## other than 0). Any database other than Oracle takes this variant.
gradebook.get_modified_grades_mssql =\
SELECT $map.getColumns("g")
  FROM $map.getTable("g") JOIN gradebook_main gm ON gm.pk1 = g.gradebook_main_pk1
 WHERE gm.crsmain_pk1 = ${param.course_id} AND gm.deleted_ind = 'N' AND g.version > ${param.version}

## The submission receipts of a course that name one of the users ($user_ids: a condition on the
## receipt user u, bound after the course), with the title of the receipt's column
## (AttemptReceiptDAO, read by column name).
gradebook.get_attempt_receipts =\
SELECT r.pk1, r.crs_main_pk1, r.gradable_item_pk1, r.attempt_pk1, r.group_attempt_pk1, r.users_pk1, r.uuid,
       r.submission_date, r.submitted_content_size, gm.title AS gradebook_title
  FROM $map1.getTable("r") LEFT OUTER JOIN gradebook_main gm ON gm.pk1 = r.gradable_item_pk1
 WHERE r.crs_main_pk1 = ${param.course_id}
   AND r.pk1 IN (SELECT u.attempt_receipt_pk1 FROM $map2.getTable("u") WHERE $user_ids.generateSql())
 ORDER BY r.submission_date DESC, r.pk1
