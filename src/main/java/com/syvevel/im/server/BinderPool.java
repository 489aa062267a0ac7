package com.syvevel.im.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.log.Logger;
import com.syvevel.im.module.yjq.BinderPool4Yjq;

import java.util.concurrent.CountDownLatch;

/**
 * Process-wide entry point that binds to BinderPoolService (the message process) and hands out
 * its binders by code: 1 the message service (MessageSenderStub), 2 the offline-message service
 * (OfflineMessageImpl). Laid out like the circle module's BinderPool.
 */
public class BinderPool {
    private static final String TAG = "BinderPool";
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_OFFLINE_MESSAGE = 2;
    private static volatile BinderPool instance;
    private BinderPool4Yjq binderService;
    private Context context;
    private CountDownLatch connectedLatch;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binderService = BinderPool4Yjq.BinderPool4YjqStub.asInterface(service);
            try {
                binderService.asBinder().linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            connectedLatch.countDown();
        }
    };

    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Logger.debug(TAG, "binder died.");
            binderService.asBinder().unlinkToDeath(deathRecipient, 0);
            binderService = null;
            connectService();
        }
    };

    private BinderPool(Context context) {
        this.context = context.getApplicationContext();
        connectService();
    }

    /**
     * The first call blocks until the service is connected, so it must not run on the main thread.
     */
    public static BinderPool getInstance(Context context) {
        if (instance == null) {
            synchronized (BinderPool.class) {
                if (instance == null) {
                    instance = new BinderPool(context);
                }
            }
        }
        return instance;
    }

    private synchronized void connectService() {
        connectedLatch = new CountDownLatch(1);
        Intent intent = new Intent(context, BinderPoolService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        try {
            connectedLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when not connected, on a remote error, or for an unknown code.
     */
    public IBinder queryBinder(int binderCode) {
        IBinder binder = null;
        try {
            if (binderService != null) {
                binder = binderService.getBinder(binderCode);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return binder;
    }

    public static class BinderPoolStub extends BinderPool4Yjq.BinderPool4YjqStub {
        @Override
        public IBinder getBinder(int code) {
            Binder binder = null;
            switch (code) {
                case TYPE_MESSAGE:
                    binder = new MessageSenderStub();
                    break;
                case TYPE_OFFLINE_MESSAGE:
                    binder = new OfflineMessageImpl();
                    break;
                default:
                    break;
            }
            return binder;
        }
    }
}
