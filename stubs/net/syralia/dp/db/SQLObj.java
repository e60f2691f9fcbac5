/* Stand-in for the host server's configuration database: a query; only the fields set are matched. */
package net.syralia.dp.db;

import java.util.Objects;

public interface SQLObj<R> {

    /** What a field holds until it is set. */
    Object UNSET = new Object();

    boolean matches(R record);

    /** @return true where the field is not set or holds the value */
    static boolean matches(Object field, Object value) {
        return field == UNSET || Objects.equals(field, value);
    }
}
