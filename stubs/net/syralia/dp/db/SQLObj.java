/* Stand-in for the host server's configuration database: a query; only the fields set are matched. */
package net.syralia.dp.db;

public interface SQLObj<R> {

    boolean matches(R record);

    /** @return true where the field is not set or holds the value */
    static boolean matches(Object field, Object value) {
        return field == null || field.equals(value);
    }
}
