/*
 * Carries the settings that persist applies to every row: whether to create an organization, the
 * creator Id for the initial announcement, and the default menu style fields read by
 * setDefaultCourseMenuStyle. It has only plain getters and setters with no checks; strings start
 * null and the flag starts false.
 */
package blackboard.platform.batch.course;

import blackboard.persist.Id;

public class BatchCourseExtraInfo
{
    // Info required for finding a default button style
    private String bgColor;

    private String buttonImgUrl;

    /**
     * Converted with ButtonStyle.Shape.fromPathComponent when the default button is looked up.
     */
    private String buttonShape;

    private String buttonStyleName;

    /**
     * Converted with ButtonStyle.Type.fromPathComponent during the same lookup.
     */
    private String buttonType;

    /**
     * Exactly "BUTTON" selects a button lookup by name, shape and type; any other value uses
     * bgColor and textColor.
     */
    private String menuNavStyle;

    private String textColor;

    /**
     * True makes persist give the course the community service level instead of the default.
     */
    private boolean isOrganization;

    /**
     * Set as the creator of the initial announcement.
     */
    private Id creatorId;

    public String getBgColor()
    {
        return bgColor;
    }

    public void setBgColor(String bgColor)
    {
        this.bgColor = bgColor;
    }

    public String getButtonImgUrl()
    {
        return buttonImgUrl;
    }

    public void setButtonImgUrl(String buttonImgUrl)
    {
        this.buttonImgUrl = buttonImgUrl;
    }

    public String getButtonShape()
    {
        return buttonShape;
    }

    public void setButtonShape(String buttonShape)
    {
        this.buttonShape = buttonShape;
    }

    public String getButtonType()
    {
        return buttonType;
    }

    public void setButtonType(String buttonType)
    {
        this.buttonType = buttonType;
    }

    public String getMenuNavStyle()
    {
        return menuNavStyle;
    }

    public void setMenuNavStyle(String menuNavStyle)
    {
        this.menuNavStyle = menuNavStyle;
    }

    public String getTextColor()
    {
        return textColor;
    }

    public void setTextColor(String textColor)
    {
        this.textColor = textColor;
    }

    public String getButtonStyleName()
    {
        return buttonStyleName;
    }

    public void setButtonStyleName(String buttonStyleName)
    {
        this.buttonStyleName = buttonStyleName;
    }
    
    public void setIsOrganization(boolean organization)
    {
        this.isOrganization = organization;
    }
    
    public boolean isOrganization()
    {
        return isOrganization;
    }

    public Id getCreatorId()
    {
        return creatorId;
    }

    public void setCreatorId(Id creatorId)
    {
        this.creatorId = creatorId;
    }
}
