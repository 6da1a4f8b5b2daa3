package eu.syrelio.api.client.taxibackend;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import eu.syrelio.api.adapter.TypeProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Writes what the Moshi converter cannot know from the declared types: a TypeProvider body with
 * the adapter of the type arguments it names itself, and path and query values with their JSON
 * adapter (a JSON string without its quotes, anything else as JSON text).
 */
public final class RequestConverterFactory extends Converter.Factory {

    private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");

    private final Moshi moshi;

    public RequestConverterFactory(Moshi moshi) {
        this.moshi = moshi;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        Class<?> rawType = Types.getRawType(type);
        if (!TypeProvider.class.isAssignableFrom(rawType)) {
            return null;
        }
        return (TypeProvider value) -> {
            JsonAdapter<Object> adapter = moshi.adapter(Types.newParameterizedType(rawType, value.getTypes()));
            Buffer buffer = new Buffer();
            adapter.toJson(buffer, value);
            return RequestBody.create(JSON, buffer.readByteString());
        };
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        JsonAdapter<Object> adapter = moshi.adapter(type);
        return value -> {
            Object json = adapter.toJsonValue(value);
            return json instanceof String ? (String) json : adapter.toJson(value);
        };
    }
}
