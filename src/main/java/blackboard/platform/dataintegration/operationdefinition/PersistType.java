package blackboard.platform.dataintegration.operationdefinition;

/**
 * The PersistType enum is designed to determine and guide updating and/or
 * inserting behaviors on rows that participate in Operations. 
 * 
 */
public enum PersistType 
{
    /**
     * The role handler rejects CREATE when the row exists and UPDATE when it does not.
     * SMART_UPDATE creates the row when missing.
     */
    CREATE, UPDATE, SMART_UPDATE
}
