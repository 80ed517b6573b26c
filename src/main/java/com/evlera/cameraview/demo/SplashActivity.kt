/*
 * Splash screen that picks how to leave. If the stored REMOVE_ADS flag is off and the device
 * reports a connection, it sets up both ad SDKs and loads an interstitial, moving on only when
 * that ad closes or fails to load. Otherwise it moves on after 2000 ms through the Handler.
 * startExplorerActivity picks the next screen from a stored privacy flag and closes the splash.
 * onCreate, onStop and onRestart share the Handler to post, cancel and re-post that delayed start.
 */
package com.evlera.cameraview.demo

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.evlera.cameraview.utils.NetworkUtil
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.notifications.firebase.services.MessagingService
import com.notifications.firebase.utils.TinyDB

class SplashActivityKt : AppCompatActivity() {
    private val TAG = " class"
    private lateinit var context: Context
    private lateinit var dots: AppCompatImageView
    private lateinit var handler: Handler
    private lateinit var admobInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_kt)
        context = this@SplashActivityKt
        dots = findViewById(R.id.dots)

        // The SDKs are set up only when ads are wanted and the device is online; the same two
        // checks below choose the exit path.
        if (!TinyDB(context).getBoolean("REMOVE_ADS")) {
            if (NetworkUtil.getConnectivityStatus(context)) {
                AudienceNetworkAds.initialize(context)
                MobileAds.initialize(context)
            }
        }

        MessagingService.subscribeToTopic()
        // Created in onCreate on the main thread, so posted starts run on the UI thread.
        handler = Handler()
        if(!TinyDB(context).getBoolean("REMOVE_ADS")) {
            if (NetworkUtil.getConnectivityStatus(context)) {
                admobInterstitialAddLoad()
            } else {
                // Offline: no ad is tried, and the next screen opens after a fixed 2000 ms.
                handler.postDelayed({
                    startExplorerActivity()
                }, 2000)
            }
        } else{
            handler.postDelayed({
                startExplorerActivity()
            }, 2000)
        }
    }

    private fun startExplorerActivity() {
        // A true result opens ExplorerHomeActivity and false opens ActivityPrivacy; finish then
        // drops the splash so Back cannot return to it.
        if(TinyDB(context).getIsPrivacyFirstTime(context)){
            startActivity(Intent(context, ExplorerHomeActivity::class.java))
        } else {
            startActivity(Intent(context, ActivityPrivacy::class.java))
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // The type check guards the cast, since only an AnimatedVectorDrawable background can be
        // started.
        if (dots.background is AnimatedVectorDrawable) {
            (dots.background as AnimatedVectorDrawable).start()
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the splash drops the pending delayed start, so no screen opens after the user
        // left; onRestart posts it again when the user comes back.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onRestart() {
        super.onRestart()
        // Only the delayed start (offline or ads removed) waits on the handler; the ad path set the ad.
        if (!this::admobInterstitialAd.isInitialized) {
            handler.postDelayed({
                startExplorerActivity()
            }, 2000)
        }
    }

    private fun admobInterstitialAddLoad() {
        Log.e("testing", context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_AFTER_SPLASH_UNIT_ID))
        admobInterstitialAd = InterstitialAd(context)
        admobInterstitialAd.adUnitId = context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_AFTER_SPLASH_UNIT_ID)
        admobInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                Log.d(TAG, "ad loaded")
                // The ad is shown as soon as it loads, and navigation waits for onAdClosed.
                admobInterstitialAd.show()
            }

            override fun onAdClosed() {
                Log.d(TAG, "onAdClosed")
                startExplorerActivity()
            }

            override fun onAdFailedToLoad(errorCode: Int){
                super.onAdFailedToLoad(errorCode);
                // A failed load moves on at once with no delay.
                startExplorerActivity()
                Log.d(TAG, "onAdFailedToLoad: " + errorCode);
            }
        }
        // The listener is attached before loadAd, so no callback is missed.
        requestAdmobInterstitial();
    }

    private fun requestAdmobInterstitial() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        admobInterstitialAd.loadAd(adRequest)
    }

}
