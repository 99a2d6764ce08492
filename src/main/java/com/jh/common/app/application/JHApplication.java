/*
 * On process start, passes the application-wide context to the AppSystem singleton after the base
 * Application setup finishes.
 */
package com.jh.common.app.application;

import android.app.Application;

public class JHApplication extends Application
{
    /**
     * (non-Javadoc)
     *
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        AppSystem.getInstance().setContext(getApplicationContext());
    }
    
}
