/*
 * Runtime Moshi JSON qualifier with no members, letting an annotated value pick a matching
 * adapter.
 */
package eu.syrelio.api.adapter;

import com.squareup.moshi.JsonQualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@JsonQualifier
@Documented
public @interface WithSeconds {
}
