/*
 * Holds only a public static field of its own type, null by default.
 */
package app.trigger;

public class AlarmSchedulerHolder {
    public static AlarmSchedulerHolder instance;
}
