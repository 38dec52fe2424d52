package blackboard.platform.telephony;

import blackboard.data.course.CourseUtil;
import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.NotificationDistributionInfo;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.UrlUtil;

import java.text.MessageFormat;

/**
 * SMS Notification Message Generator Interface
 */
public interface SmsMessageAssembleStrategy {

    /**
     * Assemble sms message by giving NotificationDistributionInfo
     * Modify title after assembling the message.
     *
     * @param info - NotificationDistributionInfo
     * @return NotificationDistributionInfo
     */
    NotificationDistributionInfo assemble(final NotificationDistributionInfo info);

    /**
     * Gets view link by the given course id
     * Users can view the event after click the link of event.
     *
     * @param courseId    course id
     * @return view link
     */
    String generateSmsLinkMessage(final Id courseId);

    /**
     * Check if the given sourceType is supported by the current assembler impl class;
     * It's decided by the offered Nautilus UI third party extension point and the implementation of
     * SmsMessageAssembleStrategy interface.
     *
     *
     * @param  sourceType the notification source type
     * @return true if supported, otherwise false
     */
    boolean isSupported(final String sourceType);

    /**
     * Generate the link message for the given course id
     *
     * @param courseId course id
     * @return link message
     */
    static String buildDefaultSmsLinkMessage(final Id courseId) {
        // {0} takes the course's external id. For example, "abc" gives
        // "/ultra/courses/abc/outline", or "/ultra/courses/abc/cl/outline" for an original course.
        final String ULTRA_COURSE_DETAIL_URL      = "/ultra/courses/{0}/outline";
        final String ORIGINAL_COURSE_DETAIL_URL   = "/ultra/courses/{0}/cl/outline";
        String relativePath                       = null;
        boolean isUltraCourse                     = false;

        // If the course view can't be determined, the error is logged and isUltraCourse stays
        // false, so the original course link is used.
        try {
            isUltraCourse = CourseUtil.isUltraCourse(courseId);
        } catch (final Exception e) {
            NautilusToolbox.logError("Unable to identify Course View", e);
        }

        // courseId must not be null; unlike the view check, this call is outside the try.
        relativePath = MessageFormat.format(
                isUltraCourse ? ULTRA_COURSE_DETAIL_URL : ORIGINAL_COURSE_DETAIL_URL,
                courseId.getExternalString());

        // The relative path is turned into a full URL.
        return UrlUtil.calculateFullUrl(relativePath);
    }
}
