/*
 * Sends image bytes to a remote service through Retrofit and returns the unwrapped replies as
 * RxJava Observables. One instance, created lazily through the holder class, owns the generated
 * service. Each request Base64-encodes the bytes and posts them as multipart form fields on an I/O
 * thread. TypeTransformer then unwraps the response envelope, turning any non-success code into an
 * error, and results arrive on the Android main thread.
 */
package com.sensetime.liveness.sample.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class SourceManager {


    public DefakeService defakeService;

    public String baseUrl = "https://203.0.113.1";

    private SourceManager() {

        // Gson parses the JSON replies into ResponseAdapter, and the RxJava2 adapter lets service
        // methods return Observables.
        defakeService = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(createHttpClient()).build().create(DefakeService.class);
    }

    private OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder().build();
    }


    /**
     * JVM class initialization runs the constructor only when getInstance first touches this
     * holder, exactly once, even across threads.
     */
    public static final class SourceManagerHolder {

        public static final SourceManager INSTANCE = new SourceManager();
    }

    public static SourceManager getInstance() {
        return SourceManagerHolder.INSTANCE;
    }

    public Observable<CompareResponse> compare(
            byte[] first,
            byte[] second) {

        // zip pairs the two single-item streams so both images are encoded in one step. NO_WRAP
        // keeps the Base64 free of line breaks inside form values.
        return Observable.zip(Observable.just(first), Observable.just(second), new BiFunction<byte[], byte[], Pair<String, String>>() {
            @Override
            public Pair<String, String> apply(byte[] firstPicData, byte[] secondPicData) throws Exception {
                return new Pair<>(Base64.encodeToString(firstPicData, Base64.NO_WRAP),
                        Base64.encodeToString(secondPicData, Base64.NO_WRAP));
            }
        }).flatMap(new Function<Pair<String, String>, Observable<ResponseAdapter<CompareResponse>>>() {
            @Override
            public Observable<ResponseAdapter<CompareResponse>> apply(Pair<String, String> imagePair) throws Exception {
                RequestBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("firstData", imagePair.first)
                        .addFormDataPart("secondData", imagePair.second)
                        .build();

                // flatMap switches to Retrofit's Observable, whose HTTP call starts only when
                // subscribed.
                return defakeService.compare(formBody);
            }
        }).subscribeOn(Schedulers.io()).compose(new TypeTransformer<CompareResponse>()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * url is the full request target, and the reply's data field is a plain string.
     */
    public Observable<String> postReaction(String url, byte[] picData) {

        return Observable.just(picData).map(new Function<byte[], String>() {
            @Override
            public String apply(byte[] data) throws Exception {

                return Base64.encodeToString(data, Base64.NO_WRAP);
            }
        }).flatMap(new Function<String, Observable<ResponseAdapter<String>>>() {
            @Override
            public Observable<ResponseAdapter<String>> apply(String encryptStr) throws Exception {

                RequestBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("encrypt", encryptStr)
                        .build();

                // The multipart body carries a single "encrypt" field holding the Base64 of
                // picData.
                return defakeService.reaction(url, formBody);
            }
        }).subscribeOn(Schedulers.io())
                .compose(new TypeTransformer<String>())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public interface DefakeService {

        @POST("https://203.0.113.2/kface/v2/compareImages")
        Observable<ResponseAdapter<CompareResponse>> compare(@Body RequestBody data);

        @POST
        Observable<ResponseAdapter<String>> reaction(@Url String url, @Body RequestBody data);
    }


    /**
     * Unwraps each ResponseAdapter<R> into its data, so callers see R or an error rather than the
     * envelope.
     */
    public class TypeTransformer<R> implements ObservableTransformer<ResponseAdapter<R>, R> {

        private TypeTransformer() {
        }

        @Override
        public ObservableSource<R> apply(Observable<ResponseAdapter<R>> responseStream) {

            return responseStream.flatMap(new Function<ResponseAdapter<R>, ObservableSource<? extends R>>() {

                public static final String REQUEST_CODE_OK = "0000";

                @Override
                public ObservableSource<? extends R> apply(ResponseAdapter<R> responseAdapter) throws Exception {

                    // TextUtils.equals handles null, so a reply without a code also becomes an
                    // error. The error message reads "Code:<code> Msg:<msg>".
                    if (TextUtils.equals(responseAdapter.code, REQUEST_CODE_OK)) {
                        return Observable.just(responseAdapter.data);
                    } else {

                        return Observable.error(new Exception("Code:" + responseAdapter.code + " Msg:" + responseAdapter.msg));
                    }
                }
            });
        }
    }


    /**
     * Response envelope bound to the JSON keys code, msg and data; T comes from the service
     * method's declared return type.
     */
    public class ResponseAdapter<T> {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String msg;

        @SerializedName("data")
        public T data;
    }

    public class CompareResponse {

        /**
         * The JSON key "result" fills compareResults; the other fields bind by their own names
         * under Gson's default naming.
         */
        @SerializedName("result")
        public CompareResult[] compareResults;
        public int firstRotation;
        public int secondRotation;
        public String firstPath;
        public String secondPath;

        @Override
        public String toString() {
            return "CompareResponse{" +
                    "compareResults=" + Arrays.toString(compareResults) +
                    ", firstRotation=" + firstRotation +
                    ", secondRotation=" + secondRotation +
                    ", firstPath='" + firstPath + '\'' +
                    ", secondPath='" + secondPath + '\'' +
                    '}';
        }
    }

    /**
     * One entry of the "result" array, with fields bound by name.
     */
    public class CompareResult {

        public float firstFaceId;
        public float secondFaceId;
        public float similarity;
        public boolean pass;

        @Override
        public String toString() {
            return "CompareResult{" +
                    "firstFaceId=" + firstFaceId +
                    ", secondFaceId=" + secondFaceId +
                    ", similarity=" + similarity +
                    ", pass=" + pass +
                    '}';
        }
    }
}
