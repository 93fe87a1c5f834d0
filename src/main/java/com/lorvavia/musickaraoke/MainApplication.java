/*
 * Sets up the application at startup: it fills the shared Constants fields, some from values
 * decoded through XorResource and some from fixed strings, and installs MultiDex when the base
 * context is attached.
 */
package com.lorvavia.musickaraoke;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.lorvavia.musickaraoke.utils.Constants;
import com.lorvavia.musickaraoke.utils.XorResource;

import gudamuic.bananaone.base.BaseApplication;

public class MainApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // XorResource.init is called before both decode calls below; the server URL is decoded
        // from the bytes that readSound returns.
        XorResource.init(this);
        Constants.serverUrl = XorResource.decodeToString(XorResource.readSound(this));
        Constants.rateUrl = XorResource.decodeToString("XRERR1gXG1BWEkQRWlxDWFZWWkxdFhYAFAYBQltXXApGSxdYAVNHHUANWxNTQVZYHUJbSFAQTBZcTEtWV0BNFV0KEVgHXF1GVhMeB0BWUkFaVlZXS0pKCQUIFxtBX1IXVBcEWExIXEI=".getBytes());

        Constants.mirrorUrl = "https://ipinfo.io/json";
        Constants.timeKey = "time";
        Constants.packageKey = "pk";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after the base context is attached, before onCreate.
        MultiDex.install(base);
    }
}
