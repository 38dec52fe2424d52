/*
 * Mutable holder behind the read-only IntegrationSettings interface. The service fills it through
 * the setters and consumers read it through the interface getters. Several setters are named
 * differently from their getters: setAuthProperties feeds getAuthenticationProperties,
 * setSsoProperties feeds getSSOProperties, setShortname feeds getIntegrationShortName, setLongname
 * feeds getIntegrationLongname and setCreatedDate feeds getIntegrationCreateDate. Fields that are
 * never set keep the Java defaults: null for references, 0 for priority and false for enabled.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.platform.integration.service.IntegrationSettings;

import java.util.Calendar;

/**
 * @see {@link IntegrationSettings}
 * 
 */
public class IntegrationSettingsImpl implements IntegrationSettings
{

    private String authProperties;
    private String ssoProperties;
    private String integrationGUID;
    private String targetSystem;
    private String shortname;
    private String longname;
    private Id integrationId;
    /**
     * Defaults to 0 when unset, so a missing priority is indistinguishable from an explicit
     * priority of 0.
     */
    private int integrationPriority;
    boolean integrationEnabled;
    /**
     * Stays null until setCreatedDate is called, matching the interface's "null if not available"
     * contract.
     */
    private Calendar createdDate = null;

    public String getAuthenticationProperties()
    {
        return this.authProperties;
    }

    public String getIntegrationGUID()
    {
        return this.integrationGUID;
    }

    public int getIntegrationPriority()
    {
        return this.integrationPriority;
    }

    public String getSSOProperties()
    {
        return this.ssoProperties;
    }

    public boolean isIntegrationEnabled()
    {
        return this.integrationEnabled;
    }

    /**
     * Returns the stored Calendar itself, so a caller that modifies it also changes this object's
     * value.
     */
    public Calendar getIntegrationCreateDate()
    {
        return this.createdDate;
    }

    public String getIntegrationLongname()
    {
        return this.longname;
    }

    public String getIntegrationShortName()
    {
        return this.shortname;
    }

    public String getIntegrationTargetSystem()
    {
        // Null unless setTargetSystem has been called.
        return this.targetSystem;
    }

    public Id getIntegrationId()
    {
        return this.integrationId;
    }

    public void setAuthProperties(String authProperties)
    {
        this.authProperties = authProperties;
    }

    public void setIntegrationEnabled(boolean integrationEnabled)
    {
        this.integrationEnabled = integrationEnabled;
    }

    public void setIntegrationGUID(String integrationGUID)
    {
        this.integrationGUID = integrationGUID;
    }

    public void setIntegrationPriority(int integrationPriority)
    {
        this.integrationPriority = integrationPriority;
    }

    public void setSsoProperties(String ssoProperties)
    {
        this.ssoProperties = ssoProperties;
    }

    public void setCreatedDate(Calendar createdDate)
    {
        this.createdDate = createdDate;
    }

    public void setLongname(String longname)
    {
        this.longname = longname;
    }

    public void setShortname(String shortname)
    {
        this.shortname = shortname;
    }

    public void setTargetSystem(String targetSystem)
    {
        this.targetSystem = targetSystem;
    }

    public void setIntegrationId(Id anIntegrationId)
    {
        integrationId = anIntegrationId;
    }

}
