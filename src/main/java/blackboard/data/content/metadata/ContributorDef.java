/*
 * Attribute keys that Contributor uses for its owning metadata id and for its name, role,
 * organization and date. The date is held as a plain string, not a calendar.
 */
package blackboard.data.content.metadata;

import blackboard.data.BbObjectDef;

public interface ContributorDef extends BbObjectDef {
    public static final String METADATA_ID = "MetadataId";
    public static final String NAME = "Name";
    public static final String ROLE = "Role";
    public static final String ORGANIZATION = "Organization";
    public static final String DATE = "Date";
}
