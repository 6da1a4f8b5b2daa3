/*
 * Moshi qualifier annotation, kept at runtime so Moshi can pick a matching adapter for annotated
 * values.
 */
package eu.syrelio.maps.api;

import com.squareup.moshi.JsonQualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@JsonQualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Polyline {
}
