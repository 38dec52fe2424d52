package blackboard.platform.deployment;

import blackboard.persist.Id;

/**
 * Abstract interface needed for generic survey instruments.
 */
public interface Instrument
{
    /**
     * Gets the instrument ID.
     */
    Id getId();

    /**
     * Gets the name of this deployable instrument.
     */
    String getName();

    /**
     * Gets the description of this deployable instrument.
     */
    String getDescription();

    /**
     * Gets the owner of this instrument as a human-readable string
     * suitable for reports and User Interfaces.
     *
     * @return the instrument owner's title.
     */
    String getContextOwnerTitle();

    /**
     * Gets the instrument type.
     */
    InstrumentType getInstrumentType();

    /**
     * Gets the instrument key.
     */
    String getInstrumentKey();

    /**
     * Whether this instrument is public.
     */
    boolean getIsPublic();

}
