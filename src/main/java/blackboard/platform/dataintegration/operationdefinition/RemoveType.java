package blackboard.platform.dataintegration.operationdefinition;

/**
 * The RemoveType enum is designed to determine and guide removal
 * on objects that are manageable by the SIS/DI
 * 
 */
public enum RemoveType
{
    /**
     * DELETE removes the row. The handlers treat every other value as DISABLE, which keeps the row
     * and sets its RowStatus.
     */
    DELETE, DISABLE
}
