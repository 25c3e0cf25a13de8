package com.torriza.message.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Contact service of the IM part; it is only ever stopped, around a new login and on logout.
 */
public class IMContactService extends Service {

    /**
     * Not bindable; there is no binder to hand out.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
