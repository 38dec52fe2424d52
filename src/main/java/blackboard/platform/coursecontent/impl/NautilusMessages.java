/*
 * Holds the string keys for notification email subjects and bodies, grouped by event: assignment
 * added, re-sent, due, overdue, submitted and submitted late, the same events for group
 * assignments, and content, announcement and course added. Digest variants exist only as bodies
 * and share the single DIGEST_SUBJECT key. Each constant is a fixed dotted string with no logic
 * attached.
 */
package blackboard.platform.coursecontent.impl;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers change nothing and any class can read these keys directly.
 */
public interface NautilusMessages
{
  // Notification Digest Subject
  public static final String DIGEST_SUBJECT = "digest.email.subject";

  // Assignment Available Subject & Body
  public static final String EMAIL_AVAILABLE_SUBJECT = "email.assignment.added.default.subject";
  public static final String EMAIL_AVAILABLE_BODY = "email.assignment.added.default.body";
  /**
   * Digest body keys prefix the single-email key with "digest.", so
   * "email.assignment.added.default.body" becomes "digest.email.assignment.added.default.body".
   */
  public static final String DIGEST_EMAIL_AVAILABLE_BODY = "digest.email.assignment.added.default.body";

  // Assignment Available Re-Send Subject & Body
  public static final String EMAIL_AVAILABLE_RESEND_SUBJECT = "email.assignment.resend.default.subject";
  /**
   * Re-send has no digest body key, unlike added, due, overdue, submitted and late submission.
   */
  public static final String EMAIL_AVAILABLE_RESEND_BODY = "email.assignment.resend.default.body";

  // Assignment Due Subject & Body
  public static final String EMAIL_DUE_SUBJECT = "email.assignment.due.default.subject";
  public static final String EMAIL_DUE_BODY = "email.assignment.due.default.body";
  public static final String DIGEST_EMAIL_DUE_BODY = "digest.email.assignment.due.default.body";

  // Assignment Overdue Subject & Body
  public static final String EMAIL_OVERDUE_SUBJECT = "email.assignment.overdue.default.subject";
  public static final String EMAIL_OVERDUE_BODY = "email.assignment.overdue.default.body";
  public static final String DIGEST_EMAIL_OVERDUE_BODY = "digest.email.assignment.overdue.default.body";

  // Assignment Submitted Subject & Body
  public static final String EMAIL_SUBMITTED_SUBJECT = "email.assignment.submitted.default.subject";
  public static final String EMAIL_SUBMITTED_BODY = "email.assignment.submitted.default.body";
  public static final String DIGEST_EMAIL_SUBMITTED_BODY = "digest.email.assignment.submitted.default.body";

  // Assignment Late Submission Subject & Body
  public static final String EMAIL_LATESUBMIT_SUBJECT = "email.assignment.submitted.late.default.subject";
  public static final String EMAIL_LATESUBMIT_BODY = "email.assignment.submitted.late.default.body";
  public static final String DIGEST_EMAIL_LATESUBMIT_BODY = "digest.email.assignment.submitted.late.default.body";

  // Group Assignment Available Subject & Body
  public static final String EMAIL_GROUP_AVAILABLE_SUBJECT = "email.assignment.added.default.subject";
  /**
   * The group added, re-send, due, overdue and late-submit keys hold exactly the same strings as
   * their individual counterparts, but each constant is its own literal, so editing one leaves the
   * other unchanged.
   */
  public static final String EMAIL_GROUP_AVAILABLE_BODY = "email.assignment.added.default.body";

  // Group Assignment Available Re-Send Subject & Body
  public static final String EMAIL_GROUP_AVAILABLE_RESEND_SUBJECT = "email.assignment.resend.default.subject";
  public static final String EMAIL_GROUP_AVAILABLE_RESEND_BODY = "email.assignment.resend.default.body";

  // Group Assignment Due Subject & Body
  public static final String EMAIL_GROUP_DUE_SUBJECT = "email.assignment.due.default.subject";
  public static final String EMAIL_GROUP_DUE_BODY = "email.assignment.due.default.body";

  // Group Assignment Overdue Subject & Body
  public static final String EMAIL_GROUP_OVERDUE_SUBJECT = "email.assignment.overdue.default.subject";
  public static final String EMAIL_GROUP_OVERDUE_BODY = "email.assignment.overdue.default.body";

  // Group Assignment Submitted Subject & Body
  public static final String EMAIL_GROUP_SUBMIT_SUBJECT = "email.group.assignment.submitted.default.subject";
  /**
   * Group submission is the only group event with its own distinct key rather than reusing the
   * individual submitted key.
   */
  public static final String EMAIL_GROUP_SUBMIT_BODY = "email.group.assignment.submitted.default.body";

  // Group Assignment Late Submission Subject Body
  public static final String EMAIL_GROUP_LATESUBMIT_SUBJECT = "email.assignment.submitted.late.default.subject";
  /**
   * No group constant has a digest body variant.
   */
  public static final String EMAIL_GROUP_LATESUBMIT_BODY = "email.assignment.submitted.late.default.body";

  // Content Item Available Subject & Body
  public static final String EMAIL_CONTENT_AVAILABLE_SUBJECT = "email.content.added.default.subject";
  public static final String EMAIL_CONTENT_AVAILABLE_BODY = "email.content.added.default.body";
  public static final String DIGEST_EMAIL_CONTENT_AVAILABLE_BODY = "digest.email.content.added.default.body";

  // Announcement Item Available Subject & Body
  public static final String EMAIL_ANNOUNCEMENT_AVAILABLE_SUBJECT = "email.announcement.added.default.subject";
  public static final String EMAIL_ANNOUNCEMENT_AVAILABLE_BODY = "email.announcement.added.default.body";
  public static final String DIGEST_EMAIL_ANNOUNCEMENT_AVAILABLE_BODY = "digest.email.announcement.added.default.body";

  // Course Available Subject & Body
  public static final String EMAIL_COURSE_AVAILABLE_SUBJECT = "email.course.added.default.subject";
  /**
   * Course added has a subject and a body but no digest body key.
   */
  public static final String EMAIL_COURSE_AVAILABLE_BODY = "email.course.added.default.body";
}
