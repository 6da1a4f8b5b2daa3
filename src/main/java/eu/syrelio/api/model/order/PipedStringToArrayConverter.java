/*
 * Moshi adapter methods for @SplitByPipes values that convert between a pipe-joined string and a
 * list.
 */
package eu.syrelio.api.model.order;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

/**
 * Converts pipe-separated strings such as <code>foo|bar|baz</code> to lists and back, for values qualified with <code>@SplitByPipes</code>.
 */
public final class PipedStringToArrayConverter {

    @FromJson
    @SplitByPipes
    public final List<String> fromJson(@Nullable String pipedString) {
        final List<String> result;
        // A null string becomes an empty list. Otherwise every pipe splits, keeping empty pieces:
        // "a||b" gives ["a", "", "b"], and "" gives [""].
        if (pipedString != null && (result = StringsKt.split(pipedString, new char[]{'|'}, false, 0)) != null) {
            return result;
        } else {
            return CollectionsKt.emptyList();
        }
    }

    @ToJson
    @Nullable
    public final String toJson(@SplitByPipes @Nullable List<String> array) {
        // A limit of -1 means no truncation, so "..." is never added: ["a", "b"] gives "a|b". An
        // empty list gives "", which fromJson reads back as [""], not as an empty list.
        return array != null ? CollectionsKt.joinToString(array, "|", "", "", -1, "...", null) : null;
    }

}
