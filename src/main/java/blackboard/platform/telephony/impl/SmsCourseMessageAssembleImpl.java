/*
 * Builds SMS text for course-message notifications. assemble takes the message id from the
 * notification's source id and loads that course message for the item's owner. It then sets the
 * notification title from the message body's plain text, using a localized entry in the
 * "messaging" bundle. A system-type message makes assemble return null; a missing message or any
 * failure leaves the title empty. The link text wraps the default course link in another bundle
 * entry.
 */
package blackboard.platform.telephony.impl;

import blackboard.data.message.dao.CourseMessageDAO;
import blackboard.data.message.domain.CourseMessage;
import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.NotificationDistributionInfo;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;

/**
 * When course message is received, sms alert will be sent out, this class is used to generate sms content in the sms alert.
 *
 */
public class SmsCourseMessageAssembleImpl extends BaseSmsMessageAssembleImpl {
    /**
     * course message sms message bundle name
     */
    private static final String SMS_MESSAGE_BUNDLE = "messaging";

    /**
     * course message event source code (module code).
     */
    private static final String SMS_MESSAGE_ASSEMBLER_TYPE = "CM";

    /**
     * Message prefix
     */
    private static final String SMS_MESSAGE_KEY_LINK = "sms.course.msg.received.ultra.tx2";

    /**
     * Message prefix
     */
    private static final String SMS_MESSAGE_KEY_TITLE = "sms.course.msg.received.ultra.title";

    @Override
    public NotificationDistributionInfo assemble(final NotificationDistributionInfo info) {
        // Stays empty unless a non-system message with a non-empty body is found, so every failure
        // path still overwrites the title with an empty string.
        String title              = "";
        final String sourceIdStr  = info.getSourceId();

        if (!StringUtil.isEmpty(sourceIdStr) && sourceIdStr.contains("|")) {
            // Only the part before the first "|" is used as the message id; for example
            // "_12_1|abc" gives "_12_1".
            final String messageId     = sourceIdStr.split("\\|")[0];
            try {
                final Id courseMessageId   = Id.generateId(CourseMessage.DATA_TYPE, messageId);
                // When the notification has no item, the lookup is made with a null user id.
                final Id userId            = info.getItem() == null ? null : info.getItem().getOwnerUserId();
                final CourseMessage courseMessage =
                        CourseMessageDAO.get().loadByUserIdAndByMessageId(userId, courseMessageId);

                if (courseMessage == null) {
                    NautilusToolbox.logWarning("Course message not found for message id: " + courseMessageId, null);
                } else {

                    // Do NOT allow system type course message.
                    if (CourseMessage.MessageType.SYSTEM.equals(courseMessage.getType())) {
                        NautilusToolbox.logWarning("System course message will not send out: " + messageId, null);
                        // Unlike every other path, this returns null instead of the notification
                        // and leaves its title untouched.
                        return null;
                    }

                    // An empty plain-text body leaves the title empty.
                    final String message = formatHtmlText(courseMessage.getBody());
                    if (StringUtil.notEmpty(message)) {
                        title = generateMessage(SMS_MESSAGE_BUNDLE, SMS_MESSAGE_KEY_TITLE, message);
                    }
                }
            } catch (final Exception e) {
                // The title is set only as the last step, so any failure here leaves it empty.
                NautilusToolbox.logError("Error in loading message.", e);
            }
        } else {
            NautilusToolbox.logWarning("Unknown source id: " + info.getSourceId(), null);
        }

        info.setTitle(title);
        return info;
    }

    @Override
    public String generateSmsLinkMessage(final Id courseId) {
        return super.generateSmsLinkMessage(courseId, SMS_MESSAGE_BUNDLE, SMS_MESSAGE_KEY_LINK);
    }

    @Override
    public boolean isSupported(final String sourceType) {
        return SMS_MESSAGE_ASSEMBLER_TYPE.equals(sourceType);
    }
}
