/*
 * Declares system-wide LTI switches and defaults: whether launches are enabled per course service
 * level, the default status and user-data policy for tool providers, which user fields are sent by
 * default, and the default splash screen.
 */
package blackboard.platform.blti;

import blackboard.base.FormattedText;
import blackboard.data.blti.BasicLTIDomainConfig;
import blackboard.data.course.Course;

public interface BasicLTIGlobalSettingsManager
{
  /**
   * Enabled state is kept per Course.ServiceLevel, so each level is read and toggled on its own.
   */
  public boolean isEnabled(Course.ServiceLevel svcLevel);
  public void setEnabled(Course.ServiceLevel svcLevel, boolean value);

  public BasicLTIDomainConfig.Status getDefaultToolProviderStatus();
  public void setDefaultToolProviderStatus(BasicLTIDomainConfig.Status status);

  public BasicLTIDomainConfig.SendUserData getDefaultSendUserData();
  public void setDefaultSendUserData(BasicLTIDomainConfig.SendUserData value);

  public boolean isSendRoleDefault();
  public void setSendRoleDefault(boolean value);

  public boolean isSendNameDefault();
  public void setSendNameDefault(boolean value);

  public boolean isSendEmailDefault();
  public void setSendEmailDefault(boolean value);

  public boolean isSendBatchUidDefault();
  public void setSendBatchUidDefault(boolean value);

  public boolean isUseSplashDefault();
  public void setUseSplashDefault(boolean value);

  public FormattedText getDefaultSplashMessage();
  public void setDefaultSplashMessage(FormattedText message);
}
