/*
 * Builds the Reception client once and funnels both upload forms into one private upload. The map
 * becomes text form parts, each file becomes an image part, and the list goes through
 * Reception.upload. A failed request reaches only BaseObserver's log, so getJsonIbject is called
 * only with a reply.
 */
package com.pribenor.star.utils.retrofit;

import com.pribenor.star.utils.base.BaseBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Reception client on Reception.ip (JSON through Gson, calls as RxJava 2 Observables)
 * and sends the file uploads.
 */
public class Retrofit2Utils {

    private static Reception reception;
    private static Retrofit2Utils retrofit2Utils;

    /**
     * @return the one Reception client, made on first use
     */
    public static Reception create() {
        // A client, once built, keeps the base URL it was built with for every later call.
        if (reception == null) {
            reception = new Retrofit.Builder()
                    .baseUrl(Reception.ip)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Reception.class);
        }
        return reception;
    }

    public static Retrofit2Utils getInstance() {
        // The instance holds no state; it only gives access to upload.
        if (retrofit2Utils == null) {
            retrofit2Utils = new Retrofit2Utils();
        }
        return retrofit2Utils;
    }

    /**
     * Sends the map as form parts and the file as the part "file".
     */
    public void upload(File file, Map<String, String> map, GetJsonObject<BaseBean> getJsonObject) {
        // Form parts come first, in the map's iteration order, followed by the file.
        List<MultipartBody.Part> parts = formParts(map);
        parts.add(filePart("file", file));
        upload(parts, getJsonObject);
    }

    /**
     * Sends the map as form parts and the files as the parts "file0", "file1", ... in order.
     */
    public void upload(File[] files, Map<String, String> map, GetJsonObject<BaseBean> getJsonObject) {
        List<MultipartBody.Part> parts = formParts(map);
        for (int i = 0; i < files.length; i++) {
            // Parts are named by index; for example, three files give file0, file1 and file2. An
            // empty array sends only the form parts.
            parts.add(filePart("file" + i, files[i]));
        }
        upload(parts, getJsonObject);
    }

    private List<MultipartBody.Part> formParts(Map<String, String> map) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            parts.add(MultipartBody.Part.createFormData(entry.getKey(), entry.getValue()));
        }
        return parts;
    }

    private MultipartBody.Part filePart(String name, File file) {
        return MultipartBody.Part.createFormData(name, file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
    }

    /**
     * Same threading as NetWorkController: the request runs on the IO scheduler and the reply
     * reaches getJsonObject on the main thread.
     */
    private void upload(List<MultipartBody.Part> parts, GetJsonObject<BaseBean> getJsonObject) {
        // The subscription is not kept, so a reply that arrives after the screen has closed still
        // calls getJsonObject.
        create().upload(parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSuccess(BaseBean baseBean) {
                        getJsonObject.getJsonIbject(baseBean);
                    }
                });
    }
}
