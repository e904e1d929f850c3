/*
 * Holds one mutable static SharedInstance; getInstance returns null until something assigns the
 * field.
 */
package unnamed;

public final class SharedHolder {

    public static SharedInstance instance;

    public static final SharedInstance getInstance() {
        return instance;
    }
}
