/*
 * Keeps one process-wide connection to CircleService and hands out the feed binders through it.
 * The first getInstance call binds and starts the service, then blocks on connectedLatch until
 * onServiceConnected stores the BinderPool4Yjq proxy and counts the latch down. A death recipient
 * clears the proxy and reconnects, and queryBinder asks the remote pool for a binder by one of the
 * TYPE_ codes. BinderPoolImpl is the service-side half that maps those codes to new feed
 * implementations.
 */
package com.syvevel.im.module.yjq.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;

import com.log.Logger;
import com.syvevel.im.module.yjq.BinderPool4Yjq;

public class BinderPool {
    private static final String TAG = "BinderPool";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built pool to other
     * threads.
     */
    private static volatile BinderPool instance;
    private BinderPool4Yjq binderService;
    private Context context;
    /**
     * Recreated on each connectService call, since a CountDownLatch cannot be reset once it
     * reaches zero.
     */
    private CountDownLatch connectedLatch;
    public static final int TYPE_NONE = -1;
    public static final int TYPE_HOT = 0;
    public static final int TYPE_ALL = 1;
    public static final int TYPE_FRIEND = 2;
    public static final int TYPE_MY = 3;
    private ServiceConnection connection = new ServiceConnection() {
        // Leaves binderService as it is; recovery after a lost service is handled by
        // deathRecipient.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binderService = BinderPool4Yjq.BinderPool4YjqStub.asInterface(service);
            try {
                // 设置死亡代理( 当 Binder 意外死亡，就会收到通知进行操作 )
                binderService.asBinder().linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                // If linkToDeath fails, the latch is still released, so the waiting thread goes on
                // without a death link.
                e.printStackTrace();
            }
            connectedLatch.countDown();// 计为0
        }
    };
    // 定义一个死亡代理  binder死亡后再启动服务
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Logger.debug(TAG, "binder died.");
            // Unlinking and nulling the proxy makes queryBinder return null until the reconnect
            // completes.
            binderService.asBinder().unlinkToDeath(deathRecipient, 0);
            binderService = null;
            // connectService runs on the thread that delivered the death notice and blocks it
            // until the new connection arrives.
            connectService();
        }
    };

    private BinderPool(Context context) {
        // Only the application context is kept, so the pool does not hold on to the first caller's
        // Context.
        this.context = context.getApplicationContext();
        connectService();
    }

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

    /**
     * Blocks until onServiceConnected runs; that callback is delivered on the main thread, so this
     * has to be entered from another thread. synchronized keeps two connects from replacing each
     * other's latch.
     */
    private synchronized void connectService() {
        connectedLatch = new CountDownLatch(1);

        Intent intent = new Intent(context, CircleService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        context.startService(intent);

        try {
            connectedLatch.await(); //计数减至0才继续执行，否则当前线程一直等待
            // 如果等待的线程被中断，await()会抛出InterruptedException
        } catch (InterruptedException e) {
            // On interrupt the wait ends early and binderService may still be null.
            e.printStackTrace();
        }
    }

    /**
     * Returns null when not connected, when the remote call throws RemoteException, or for an
     * unmapped code.
     */
    public IBinder queryBinder(int binderCode) {
        //  当跨进程调用binder，如果binder是在本进程中则返回binder本身，如果是再远程进程则返回 binder远程的代理
        IBinder iBinder = null;
        try {
            if (binderService != null) {
                iBinder = binderService.getBinder(binderCode);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return iBinder;
    }


    public static class BinderPoolImpl extends BinderPool4Yjq.BinderPool4YjqStub {

        @Override
        public IBinder getBinder(int code) {
            Binder binder = null;
            switch (code) {
                case BinderPool.TYPE_HOT:
                    binder = new HotInfoImpl();
                    break;
                case BinderPool.TYPE_ALL:
                    binder = new AllInfoImpl();
                    break;
                case BinderPool.TYPE_FRIEND:
                    binder = new FriendInfoImpl();
                    break;
                case BinderPool.TYPE_MY:
                    binder = new MyInfoImpl();
                    break;
                default:
                    break;
            }
            return binder;
        }
    }
}
