package blackboard.platform.deployment;

/**
 * Interface needed for registering and getting generic deployable instruments.
 */
public interface InstrumentType {

      /**
       * Gets the key of the deployable instrument.
       */
      String getKey();

      /**
       * Gets the label of the deployable instrument.
       */
      String getLabel();
}
