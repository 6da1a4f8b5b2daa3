/*
 * Runtime Moshi JSON qualifier applied to int values. It defines NONE as 0xFFFFFF and exposes the
 * same value through the nested Companion class and its shared COMPANION instance.
 */
package eu.syrelio.api.model;

import com.squareup.moshi.JsonQualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@JsonQualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface HexColor {

    @HexColor
    int NONE = 0xFFFFFF;
    Companion COMPANION = Companion.$$INSTANCE;

    final class Companion {
        private Companion() {}

        public static final int NONE = 0xFFFFFF;
        static final Companion $$INSTANCE = new Companion();
    }

}
