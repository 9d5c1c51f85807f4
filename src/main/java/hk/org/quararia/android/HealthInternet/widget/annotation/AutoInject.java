/*
 * Marks a field to receive the view whose id is its value. It is kept at runtime so VHolder can
 * read it by reflection.
 */
package hk.org.quararia.android.HealthInternet.widget.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoInject {
    int value();
}
