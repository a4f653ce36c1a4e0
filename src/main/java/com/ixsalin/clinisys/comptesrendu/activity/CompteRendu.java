/*
 * Application subclass that installs multidex support as soon as its base context is attached,
 * before any other app code runs.
 */
package com.ixsalin.clinisys.comptesrendu.activity;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class CompteRendu extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
