package blackboard.platform.telephony.impl;

import blackboard.persist.Id;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.internal.NotificationDistributionInfo;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.platform.telephony.SmsMessageAssembleStrategy;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Abstract class for SMS Message Generator
 */
public abstract class BaseSmsMessageAssembleImpl implements SmsMessageAssembleStrategy {

    /**
     * Registered Assembler
     */
    protected List<SmsMessageAssembleStrategy> _registeredAssembler = new ArrayList<>();

    /**
     * format html text to be text
     *
     * @param text text need to be formatted
     *
     * @return formatted message
     */
    protected String formatHtmlText(final String text) {
        // Null or empty text gives "", so callers never receive null.
        if (StringUtil.isEmpty(text)) {
            return "";
        }

        // Tags are stripped first, then line separators removed, then entities unescaped, then the
        // result trimmed. For example, "<p>a &amp; b</p>" becomes "a & b". Escaped tags such as
        // "&lt;b&gt;" survive as literal text, and only the platform's line separator is removed.
        return StringUtil.trim(
                StringEscapeUtils.unescapeHtml(
                        TextFormat.stripTags(text).replaceAll(System.getProperty("line.separator"),"")));
    }

    /**
     * Check if current notification is grade update event
     *
     * @param eventType - event type
     *
     * @return true if current notification is grade update event
     */
    protected boolean isGradeUpdateEvent(final String eventType) {
        // Only these three event types count as grade updates. Any other value, including null,
        // does not.
        final List<String> gradeUpdateEventList = Arrays.asList(
                "GB_GRA_UPDATED", "GB_ATT_UPDATED", "GB_GRA_CLEARED");
        return gradeUpdateEventList.contains(eventType);
    }

    /**
     * Generate Message
     *
     * @param bundleName      bundle name
     * @param messageKey      message keys
     * @param arguments       arguments for the message

     * @return                message for the given key
     */
    protected String generateMessage(final String bundleName, final String messageKey, final String ... arguments) {
        // The arguments fill the bundle message's placeholders in order.
        return BundleManagerFactory.getInstance().getBundle(bundleName).getString(messageKey, arguments);
    }

    /**
     * Generate SMS Link Message
     *
     * @param courseId    course id
     * @param bundleName  bundle name
     * @param messageKey  message key
     *
     * @return            link message
     */
    protected String generateSmsLinkMessage(final Id courseId, final String bundleName, final String messageKey) {
        // The bare link is built first, so it is what gets returned if localizing it fails.
        String linkMessage = SmsMessageAssembleStrategy.buildDefaultSmsLinkMessage(courseId);

        try {
            // The link is the only argument given to the bundle message.
            linkMessage = generateMessage(bundleName, messageKey, linkMessage);
        } catch (final Exception e) {
            NautilusToolbox.logError("Error in processing link message.", e);
        }

        return linkMessage;
    }

    /**
     * Register assembler
     *
     * @param assembler assembler need to be registered
     */
    protected void register(final SmsMessageAssembleStrategy assembler) {
        // Duplicates are allowed; isSupported only asks whether any registered assembler matches.
        _registeredAssembler.add(assembler);
    }

    /**
     * UnRegister all assemblers
     */
    protected void unregisterAll(){
        _registeredAssembler.clear();
    }

    /**
     * Without an override, the notification is returned unchanged.
     */
    @Override
    public NotificationDistributionInfo assemble(final NotificationDistributionInfo info) {
        // This method needs to be overwritten
        // currently, if this method is not overwritten, it will return itself by default.
        return info;
    }

    @Override
    public String generateSmsLinkMessage(final Id courseId) {
        return SmsMessageAssembleStrategy.buildDefaultSmsLinkMessage(courseId);
    }

    @Override
    public boolean isSupported(final String sourceType) {
        // This is true if any registered assembler supports the type. An empty registry gives
        // false, and the base class never matches a type on its own.
        final int supportedCnt =
                _registeredAssembler.stream()
                        .filter(it -> it.isSupported(sourceType))
                        .collect(Collectors.toList()).size();
        return supportedCnt > 0;
    }
}
