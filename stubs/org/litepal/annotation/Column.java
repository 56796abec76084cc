// Stand-in for LitePal (org.litepal, an ORM over SQLite): the column annotation that the model fields
// carry. ignore keeps a field out of the table; defaultValue gives its column a default.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only ignore and defaultValue exist here; LitePal's Column also has nullable, unique and index.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    boolean ignore() default false;

    String defaultValue() default "";
}
