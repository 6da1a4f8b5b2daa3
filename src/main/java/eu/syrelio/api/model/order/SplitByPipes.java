package eu.syrelio.api.model.order;

import com.squareup.moshi.JsonQualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Use this annotation with {@link PipedStringToArrayConverter#fromJson(String)}.
 */
@JsonQualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface SplitByPipes {
}
