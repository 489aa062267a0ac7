// Part of the OkHttpUtils stand-in (see com.zhy.http.okhttp.OkHttpUtils): runs one request on
// OkHttp's dispatcher and reports to the callback on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request.Builder builder;
    private final String url;
    private final int id;
    private Call call;

    public RequestCall(Request.Builder builder, String url, int id) {
        this.builder = builder;
        this.url = url;
        this.id = id;
    }

    public Call getCall() {
        return call;
    }

    public void cancel() {
        if (call != null) call.cancel();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(final Callback callback) {
        final Callback cb = callback == null ? Callback.CALLBACK_DEFAULT : callback;
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        Request request;
        try {
            request = builder.url(url).build();
        } catch (final RuntimeException e) {
            // a missing or malformed url is reported like a failed call
            utils.post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(null, e, id);
                    cb.onAfter(id);
                }
            });
            return;
        }
        cb.onBefore(request, id);
        call = utils.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(c, e);
            }

            @Override
            public void onResponse(final Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        fail(c, new IOException("Canceled!"));
                        return;
                    }
                    if (!cb.validateReponse(response, id)) {
                        fail(c, new IOException("request failed , reponse's code is : " + response.code()));
                        return;
                    }
                    final Object result = cb.parseNetworkResponse(response, id);
                    utils.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResponse(result, id);
                            cb.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    fail(c, e);
                } finally {
                    if (response.body() != null) response.body().close();
                }
            }

            private void fail(final Call c, final Exception e) {
                utils.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(c, e, id);
                        cb.onAfter(id);
                    }
                });
            }
        });
    }
}
