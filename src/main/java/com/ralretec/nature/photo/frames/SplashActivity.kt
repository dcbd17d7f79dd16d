package com.ralretec.nature.photo.frames

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager

class SplashActivity : InterstitialAdActivity() {

    /**
     * Created with the main thread's looper, so navigateRunnable runs on the UI thread.
     */
    private val handler = Handler()

    companion object {
        private var splashDelay: Long = 3000 // Default 3 second delay
    }

    private val navigateRunnable = object : Runnable {
        override fun run() {
            // Try to show an interstitial ad once the delay has passed
            val adShown = showInterstitial(object : InterstitialAdActivity.OnAdClosedListener {
                override fun onAdClosed() {
                    // After ad is closed, navigate to StartActivity
                    val intent = Intent(this@SplashActivity, StartActivity::class.java)
                    startActivity(intent)
                    // finish() keeps the splash off the back stack, so Back from StartActivity
                    // does not return here.
                    finish()
                }
            })
            
            // If ad wasn't shown, navigate directly
            if (!adShown) {
                val intent = Intent(this@SplashActivity, StartActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)
        supportActionBar?.hide()

        // Start navigation after delay
        handler.postDelayed(navigateRunnable, splashDelay)
    }

    /**
     * Removing the pending runnable means a splash closed before the delay never tries an ad or
     * opens StartActivity from a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clean up handler callbacks
        handler.removeCallbacks(navigateRunnable)
    }
    
}
