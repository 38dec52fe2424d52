/*
 * Reads and writes the system-wide Basic LTI defaults. Whether the tool is enabled for courses or
 * communities is held as bits in the enabled mask of the navigation application with handle blti.
 * The defaults for new domain configs are held as system registry entries under the keys below.
 * Getters fall back to Excluded, Never, false or null when a value is absent or cannot be loaded.
 * The splash message spans two registry entries, one for its text and one for its type, which are
 * written together.
 */
package blackboard.platform.blti.impl;

import blackboard.base.FormattedText;
import blackboard.data.blti.BasicLTIDomainConfig;
import blackboard.data.course.Course;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.blti.BasicLTIGlobalSettingsManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.registry.SystemRegistryEntryManagerFactory;
import blackboard.util.StringUtil;

import java.util.Arrays;

public class BasicLTIGlobalSettingsManagerImpl implements BasicLTIGlobalSettingsManager
{
    /**
     * Handle of the navigation application whose enabled mask holds the course and community
     * switches.
     */
    private static final String BASIC_LTI_APPLICATION = "blti";
    /**
     * Registry keys; the splash message and its type are stored under two separate keys.
     */
    private static final String DEFAULT_STATUS_KEY = "blti_default_status";
    private static final String DEFAULT_SEND_USER_DATA_KEY = "blti_default_send_user_data";
    private static final String DEFAULT_SEND_ROLE_KEY = "blti_default_send_role";
    private static final String DEFAULT_SEND_NAME_KEY = "blti_default_send_name";
    private static final String DEFAULT_SEND_EMAIL_KEY = "blti_default_send_email";
    private static final String DEFAULT_SEND_BATCH_UID_KEY = "blti_default_send_batch_uid";
    private static final String DEFAULT_USE_SPLASH_KEY = "blti_default_use_splash";
    private static final String DEFAULT_SPLASH_MESSAGE_KEY = "blti_default_splash_msg";
    private static final String DEFAULT_SPLASH_MESSAGE_TYPE_KEY = "blti_default_splash_msg_type";

    /**
     * Any failure loading the application or reading its mask is logged and reported as disabled.
     */
    public boolean isEnabled(Course.ServiceLevel context)
    {
        try {
            NavigationApplication bltiApp = NavigationApplicationDbLoader.Default.getInstance().loadByApplication(BASIC_LTI_APPLICATION);
            Mask isEnabledMask = bltiApp.getIsEnabledMask();

            // mask bit 4 for communities, 2 for courses
            return isEnabledMask.getValue(context == Course.ServiceLevel.COMMUNITY ? 4 : 2);
        } catch (Exception e) {
            LogServiceFactory.getInstance().logError("Couldn't load the BasicLTI Application", e);
        }

        return false;
    }
    
    public void setEnabled(Course.ServiceLevel context, boolean isEnabled)
    {
        // Unlike isEnabled, failures here are not swallowed but rethrown as
        // PersistenceRuntimeException.
        try {
            NavigationApplication bltiApp = NavigationApplicationDbLoader.Default.getInstance().loadByApplication(BASIC_LTI_APPLICATION);
            Mask isEnabledMask = bltiApp.getIsEnabledMask();
            // mask bit 4 for communities, 2 for courses
            int maskValue = context == Course.ServiceLevel.COMMUNITY ? 4 : 2;

            // Writes only on a change: with the bit currently set and isEnabled true, !true ==
            // true is false, so nothing is persisted.
            if (!isEnabledMask.getValue(maskValue) == isEnabled) {
                isEnabledMask.setValue(maskValue, isEnabled);

                NavigationApplicationDbPersister.Default.getInstance().persist(bltiApp);
            }
        } catch (Exception e) {
            throw new PersistenceRuntimeException(e);
        }
    }

    public BasicLTIDomainConfig.Status getDefaultToolProviderStatus()
    {
        try {
            // The stored enum name is parsed back with valueOf; with no stored entry, the fallback
            // name Excluded is used.
            return BasicLTIDomainConfig.Status.valueOf(
                SystemRegistryUtil.getPersistentString(DEFAULT_STATUS_KEY, BasicLTIDomainConfig.Status.Excluded.name()));
        } catch (EnumConstantNotPresentException e) {
            return BasicLTIDomainConfig.Status.Excluded;
        }
    }

    public void setDefaultToolProviderStatus(BasicLTIDomainConfig.Status status)
    {
        // Stores the constant's name, which getDefaultToolProviderStatus turns back into the enum.
        SystemRegistryUtil.setString(DEFAULT_STATUS_KEY, status.name());
    }

    public BasicLTIDomainConfig.SendUserData getDefaultSendUserData()
    {
        try {
            // Same pattern as the status default, falling back to Never.
            return BasicLTIDomainConfig.SendUserData.valueOf(
                SystemRegistryUtil.getPersistentString(DEFAULT_SEND_USER_DATA_KEY, BasicLTIDomainConfig.SendUserData.Never.name()));
        } catch (EnumConstantNotPresentException e) {
            return BasicLTIDomainConfig.SendUserData.Never;
        }
    }
    
    public void setDefaultSendUserData(BasicLTIDomainConfig.SendUserData sendUserData)
    {
        SystemRegistryUtil.setString(DEFAULT_SEND_USER_DATA_KEY, sendUserData.name());
    }

    public boolean isSendRoleDefault()
    {
        // Each boolean default is false until set.
        return SystemRegistryUtil.getBoolean(DEFAULT_SEND_ROLE_KEY, false);
    }
    
    public void setSendRoleDefault(boolean sendRole)
    {
        SystemRegistryUtil.setBoolean(DEFAULT_SEND_ROLE_KEY, sendRole);
    }

    public boolean isSendNameDefault()
    {
        return SystemRegistryUtil.getBoolean(DEFAULT_SEND_NAME_KEY, false);
    }
    
    public void setSendNameDefault(boolean sendName)
    {
        SystemRegistryUtil.setBoolean(DEFAULT_SEND_NAME_KEY, sendName);
    }
    
    public boolean isSendEmailDefault()
    {
        return SystemRegistryUtil.getBoolean(DEFAULT_SEND_EMAIL_KEY, false);
    }
    
    public void setSendEmailDefault(boolean sendEmail)
    {
        SystemRegistryUtil.setBoolean(DEFAULT_SEND_EMAIL_KEY, sendEmail);
    }
    
    public boolean isSendBatchUidDefault()
    {
    	return SystemRegistryUtil.getBoolean(DEFAULT_SEND_BATCH_UID_KEY, false);
    }
    
    public void setSendBatchUidDefault(boolean sendBatchUid)
    {
    	SystemRegistryUtil.setBoolean(DEFAULT_SEND_BATCH_UID_KEY, sendBatchUid);
    }

    public boolean isUseSplashDefault()
    {
        return SystemRegistryUtil.getBoolean(DEFAULT_USE_SPLASH_KEY, false);
    }
    
    public void setUseSplashDefault(boolean useSplash)
    {
        SystemRegistryUtil.setBoolean(DEFAULT_USE_SPLASH_KEY, useSplash);
    }
    
    public FormattedText getDefaultSplashMessage()
    {
        try {
            SystemRegistryEntryDbLoader sreLoader = SystemRegistryEntryDbLoader.Default.getInstance();

            SystemRegistryEntry msgEntry = sreLoader.loadByKey(DEFAULT_SPLASH_MESSAGE_KEY);
            SystemRegistryEntry typeEntry = sreLoader.loadByKey(DEFAULT_SPLASH_MESSAGE_TYPE_KEY);

            // Messages longer than 255 characters are stored in the long value, so it is preferred
            // whenever present; otherwise the ordinary value is used.
            String message = (msgEntry.getLongValue() != null) ? msgEntry.getLongValue() : msgEntry.getPersistentValue();
            String type = typeEntry.getPersistentValue();

            // The type entry holds the field name written by setDefaultSplashMessage, mapped back
            // with fromFieldName.
            return new FormattedText(message, FormattedText.Type.fromFieldName(type));
        } catch (Exception e) {
            // Any failure, such as a missing registry entry, is logged and the method returns
            // null.
            LogServiceFactory.getInstance().logError("Could not load splash message", e);
        }

        return null;
    }
    
    public void setDefaultSplashMessage(FormattedText text)
    {
        // text must be non-null, as its text and type are read before anything is loaded.
        String msg = text.getText();
        String type = text.getType().toFieldName();

        try {
            SystemRegistryEntryDbLoader sreLoader = SystemRegistryEntryDbLoader.Default.getInstance();
            SystemRegistryEntry msgEntry = null;
            try {
                // Each entry is loaded if present, otherwise created with its key so the save
                // below can store it.
                msgEntry = sreLoader.loadByKey(DEFAULT_SPLASH_MESSAGE_KEY);
            } catch (KeyNotFoundException e) {
                msgEntry = new SystemRegistryEntry();
                msgEntry.setKey(DEFAULT_SPLASH_MESSAGE_KEY);
            }
            SystemRegistryEntry typeEntry = null;
            try {
                typeEntry = sreLoader.loadByKey(DEFAULT_SPLASH_MESSAGE_TYPE_KEY);
            } catch (KeyNotFoundException e) {
                typeEntry = new SystemRegistryEntry();
                typeEntry.setKey(DEFAULT_SPLASH_MESSAGE_TYPE_KEY);
            }

            if (StringUtil.notEmpty(msg)) {
                // Example: a 300-character message goes to the long value, a 40-character one to
                // the ordinary value.
                if (msg.length() > 255) {
                    msgEntry.setLongValue(msg);
                } else {
                    msgEntry.setValue(msg);
                }
                typeEntry.setValue(type);
            } else {
                // An empty or null message clears both the text and the type.
                msgEntry.setValue(null);
                typeEntry.setValue(null);
            }

            // Both entries are passed in one call, so text and type are saved together.
            SystemRegistryEntryManagerFactory.getInstance().saveSystemRegistryEntries(Arrays.asList(msgEntry, typeEntry));
        } catch (Exception e) {
            throw new PersistenceRuntimeException(e);
        }
    }
}
