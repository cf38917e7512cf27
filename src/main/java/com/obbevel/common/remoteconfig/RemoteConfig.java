/*
 * Loads three ad timing values from Firebase Remote Config and converts them from seconds to
 * milliseconds. The constructor turns off fetch throttling, then installs defaults from the
 * remote_config_defaults XML resource; on success it reads the values, tells the listener defaults
 * are ready and starts fetchAndActivate, which rereads the values and notifies again once fetched
 * config is active. If installing defaults fails, the XML is parsed directly with hard-coded
 * fallbacks and no fetch is started. Getters return 0 until one of these paths has run.
 */
package com.obbevel.common.remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obbevel.common.R;

public class RemoteConfig {

    public static RemoteConfig INSTANCE;
    private  String TAG="RemoteConfig";
    private Context context;
    /**
     * All three hold milliseconds.
     */
    private int interStartTime,interDelay,bannerStartTime;
    private RemoteConfigListener listener;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Only the first call constructs the instance; the context must be an Activity because
     * fetchAndActivate and readXMLFile cast it.
     */
    public static void initInstance(Context context, RemoteConfigListener listener) {
        if (INSTANCE == null) {
            INSTANCE = new RemoteConfig(context,listener);
        }
    }

    private RemoteConfig(Context context, RemoteConfigListener remoteListener) {
        this.context=context;
        listener=remoteListener;
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()

                .setMinimumFetchIntervalInSeconds(0).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);


        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                readXMLFile();
                Log.v(TAG,"Defaults error: " + interStartTime+";"+ interDelay+";"+bannerStartTime);
                remoteListener.onDefaultCompleteListener();
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                setValues();
                Log.v(TAG,"Defaults success: "+interStartTime+";"+interDelay+";"+bannerStartTime);
                remoteListener.onDefaultCompleteListener();
                fetchAndActivate();

            }
        });

    }

    private void setValues() {
        // The cast applies to getLong before the multiply, so a stored value of 120 seconds
        // becomes 120000 ms.
        interStartTime=(int)mFirebaseRemoteConfig.getLong("InterStartTime")*1000;
        interDelay=(int)mFirebaseRemoteConfig.getLong("InterDelay")*1000;
        bannerStartTime=(int)mFirebaseRemoteConfig.getLong("BannerStartTime")*1000;

    }


    public void fetchAndActivate() {
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // A failed fetch is silent: the values keep what was read from the
                        // defaults and the listener is not called.
                        if (task.isSuccessful()) {
                                setValues();
Log.v(TAG,"Fetch success: "+interStartTime+";"+interDelay+";"+bannerStartTime);

                                listener.onActivateCompleteListener();
                        }
                    }
                });
    }

    public int getBannerStartTime() {
        return bannerStartTime;
    }

    public int getInterDelay() {
        return interDelay;
    }

    public int getInterStartTime() {
        return interStartTime;
    }


    public void readXMLFile(){
        Resources res = ((Activity)context).getResources();
        XmlResourceParser xmlp = res.getXml(  R.xml.remote_config_defaults);
        setValues(xmlp);
        xmlp.close();
    }

    private void setValues(XmlResourceParser p) {
        try {
            // Any missing or non-numeric attribute sends all three values to the catch defaults
            // below (120 s, 120 s, 10 s), even ones that already parsed.
            interStartTime=Integer.parseInt( p.getAttributeValue(null, "InterStartTime"))*1000;
            interDelay=Integer.parseInt(p.getAttributeValue(null, "InterDelay"))*1000;
            bannerStartTime=Integer.parseInt(p.getAttributeValue(null, "BannerStartTime"))*1000;
        }catch (Exception e){
           interStartTime=120*1000;
            interDelay=120*1000;
            bannerStartTime=10*1000;
        }
    }

    /**
     * onDefaultCompleteListener fires once defaults are in place by either path;
     * onActivateCompleteListener fires only after a successful fetch and activation.
     */
    public interface RemoteConfigListener{
        void onDefaultCompleteListener();
        void onActivateCompleteListener();
    }
}
