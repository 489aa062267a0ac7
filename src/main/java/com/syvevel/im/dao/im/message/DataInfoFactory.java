/*
 * Lazily builds one message DAO and one contact DAO, caches them in static fields of
 * YjbApplication, and returns those same instances on later calls. Both methods are synchronized,
 * so two threads cannot both see null and each build a DAO. Passing the application context keeps
 * the cached DAO from holding on to the caller's activity.
 */
package com.syvevel.im.dao.im.message;

import android.content.Context;

import com.syvevel.im.YjbApplication;
import com.syvevel.im.dao.im.ContactDao;
import com.syvevel.im.dao.im.MessageDao;

import com.log.Logger;

public class DataInfoFactory {
	private final static String TAG = "DataInfoFactory";
	public static synchronized MessageDao getMessageDao(Context context, String userid){
		// The userid only matters on the first call; once a DAO is cached, it is returned whatever
		// userid is passed.
		if(YjbApplication.messageDao==null){
			Logger.log(TAG,"----------------------------------userid="+userid);
			YjbApplication.messageDao = new MessageDaoImpl(context.getApplicationContext(),userid);
		}
		return YjbApplication.messageDao;
	}

	public static synchronized ContactDao getUserDao(Context context, String userid) {
		if(YjbApplication.userDao==null){
			Logger.log(TAG,"----------------------------------userid="+userid);
			YjbApplication.userDao = new UserDaoImpl(context.getApplicationContext(),userid);
		}
		return YjbApplication.userDao;
	}

}
