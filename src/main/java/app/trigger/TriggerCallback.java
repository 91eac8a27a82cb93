package app.trigger;

/**
 * Receives the result of the trigger checks.
 */
public interface TriggerCallback {
}
