/*
 * Builds Retrofit service proxies whose Gson-backed converter writes request bodies as UTF-8 JSON
 * and reads response bodies back into typed objects. createService takes the HTTP client and base
 * URL from DataRepository and adds an RxJava 2 call adapter and the converter factory below. For
 * each request or response type, the factory makes a converter that holds the Gson TypeAdapter for
 * that type. While a response is parsed, a BaseResponse whose data is a
 * WillCacheImgEntitiesResponseData is also passed to ImageCachePreloader before the caller
 * receives it.
 */
package com.minovex.net.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.minovex.business.color.draw.ImageResource.cache.ImageCachePreloader;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.GsonUtil;
import com.minovex.net.retrofit.entity.BaseResponse;
import com.minovex.net.retrofit.entity.WillCacheImgEntitiesResponseData;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ServiceFactory {
    /**
     * Each call builds a new Retrofit instance, so callers should keep the returned proxy, as
     * ApiService does with its static field.
     */
    public static <T> T createService(Class<T> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(DataRepository.getInstance().getHttpClient())
                .baseUrl(DataRepository.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(serviceClass);
    }

    private static final class GsonConverterFactory extends Converter.Factory {
        private final Gson gson;

        public static Converter.Factory create() {
            return new GsonConverterFactory(GsonUtil.getGson());
        }

        private GsonConverterFactory(Gson gson) {
            this.gson = gson;
        }

        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // The adapter is looked up when Retrofit asks for a converter for this type, and the
            // converter then reuses it for every response it parses.
            TypeAdapter typeAdapter = this.gson.getAdapter(TypeToken.get(type));
            return new GsonResponseBodyConverter(this.gson, typeAdapter);
        }

        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            TypeAdapter typeAdapter = this.gson.getAdapter(TypeToken.get(type));
            return new GsonRequestBodyConverter(this.gson, typeAdapter);
        }
    }

    private static final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private static final Charset UTF_8 = Charset.forName("UTF-8");
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        public RequestBody convert(T value) throws IOException {
            // Serializing into an in-memory buffer first means the body's exact bytes, and so its
            // length, are known before the request is sent.
            okio.Buffer buffer =  new okio.Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = this.gson.newJsonWriter(writer);
            this.adapter.write(jsonWriter, value);
            // Closing flushes the writer chain into the buffer; reading the bytes before this
            // could yield an incomplete body.
            jsonWriter.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }

    private static final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        public T convert(ResponseBody value) throws IOException {
            JsonReader jsonReader = this.gson.newJsonReader(value.charStream());

            Object result;
            // The finally closes the response body even when parsing throws, so the connection is
            // released either way.
            try {
                result = this.adapter.read(jsonReader);
            } finally {
                value.close();
            }

            // A JSON null parses to null, which is passed on unchanged without the preload check.
            if (result == null) {
                return null;
            }

            // image entities carried in a response are handed to the image cache
            if (result instanceof BaseResponse) {
                BaseResponse response = (BaseResponse) result;
                if (response.data != null) {
                    Object data = response.data;
                    // The preload runs on the thread that is parsing the response, so any time it
                    // takes delays delivery of the result.
                    if (data instanceof WillCacheImgEntitiesResponseData) {
                        ImageCachePreloader.preload((WillCacheImgEntitiesResponseData) data);
                    }
                }
            }

            return (T) result;
        }
    }
}
