package com.syvevel.im.module.yjq;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.syvevel.im.module.yjq.model.DynamicInfo;
import com.syvevel.im.module.yjq.model.DynamicInfo3;
import com.syvevel.im.module.yjq.model.DynamicInfo4;
import com.syvevel.im.module.yjq.model.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

/**
 * The feeds reach their fragments from CircleService through MessageReceiver; when the service
 * runs in another process each call crosses as a parcel. A page of moments must arrive whole and
 * an error text must arrive through its own feed's call only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageReceiverTest {

    static class Recorder extends MessageReceiver.MessageReceiverStub {
        List<DynamicInfo4> hot;
        String hotJson, started, finished;

        public void onReceiveMyInfos(List<DynamicInfo3> items, String json) {
        }

        public void onReceiveMessages(List<DynamicInfo4> items, String json) {
            hot = items;
            hotJson = json;
        }

        public void onReceiveHotItems(List<DynamicInfo> items, String json) {
        }

        public void onReceiveContacts(List<FeedItem> items, String json) {
        }

        public void onFinish(String json) {
            finished = json;
        }

        public void onStart(String json) {
            started = json;
        }

        public void onFail(String json) {
        }

        public void onCancel(String json) {
        }
    }

    /** The receiver as another process sees it: a binder that only forwards transactions. */
    private static MessageReceiver remote(final Recorder recorder) {
        IBinder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return recorder.transact(code, data, reply, flags);
            }
        };
        return MessageReceiver.MessageReceiverStub.asInterface(binder);
    }

    @Test
    public void hotPageAndErrorCrossToTheirOwnCalls() throws Exception {
        Recorder recorder = new Recorder();
        MessageReceiver proxy = remote(recorder);
        assertNotSame(recorder, proxy);

        DynamicInfo4 item = new DynamicInfo4();
        item.infoId = "7";
        item.content = "hello";
        item.imgList = new ArrayList<>(Arrays.asList("http://img/1.jpg", "http://img/2.jpg"));
        proxy.onReceiveMessages(new ArrayList<>(Arrays.asList(item)), "{\"code\":\"200\"}");
        assertEquals(1, recorder.hot.size());
        assertEquals("7", recorder.hot.get(0).infoId);
        assertEquals("hello", recorder.hot.get(0).content);
        assertEquals(Arrays.asList("http://img/1.jpg", "http://img/2.jpg"), recorder.hot.get(0).imgList);
        assertEquals("{\"code\":\"200\"}", recorder.hotJson);

        proxy.onStart("sendError");
        assertEquals("sendError", recorder.started);
        assertNull(recorder.finished);
    }
}
