/*
 * Serializable holder for one triggers table row, with every column as a string.
 */
package app.shift.store;

import java.io.Serializable;

public class Trigger implements Serializable {
    public String triggerId;
    public String type;
    public String value1;
    public String value2;
    public String value3;
}
