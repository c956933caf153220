/*
 * Shows a splash screen that picks a random tip, fades in the logo and the app name, and fills a
 * progress bar before opening the dashboard. The logo fades in after 50 ms and the app name after
 * 100 ms. A background thread advances a shared counter and posts each bar update through a
 * Handler bound to the main thread. After 100 steps of 20 ms, about two seconds, the dashboard
 * starts as the root of a fresh task.
 */
package ixvilor.movil.remastec.Splash

import android.os.Bundle
import android.os.Handler
import android.content.Intent
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_splah.*

import ixvilor.movil.remastec.Activities.DashboardActivity
import ixvilor.movil.remastec.R

class SplahActivity : AppCompatActivity() {
    /**
     * Only the worker thread writes this. Each posted runnable reads it when it runs, not when it
     * was posted, so a bar update can show a later value.
     */
    var progressStatus = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splah)

        mensajeRandom()

        // The views start fully transparent so they stay hidden until their delayed fade-in
        // starts.
        splash_tvAppName.alpha = 0F
        splash_ivLogo.alpha = 0F

        val animLogo = AnimationUtils.loadAnimation(this, R.anim.fadein)
        val animAppname = AnimationUtils.loadAnimation(this, R.anim.fadein)

        Handler().postDelayed(object : Runnable {
            override fun run() {
                splash_ivLogo.alpha = 1F
                splash_ivLogo.startAnimation(animLogo)
            }
        }, 50)

        Handler().postDelayed( object : Runnable {
            override fun run() {
                splash_tvAppName.alpha = 1F
                splash_tvAppName.startAnimation(animAppname)
            }
        },100)


        // This Handler is created on the main thread, so its posts run on the UI thread, where the
        // views may be touched.
        val handler: Handler = Handler()

        // Fills the progress bar step by step, then opens the dashboard
        Thread(object: Runnable{
            override fun run() {
                while (progressStatus < 100){
                    progressStatus += 1

                    try {
                        Thread.sleep(20)

                    }catch (e: InterruptedException){
                        e.printStackTrace()
                    }

                    handler.post(object : Runnable {
                        override fun run() {
                            splash_pbLoad.setProgress(progressStatus)
                        }
                    })
                }

                // A splash left (Back) or recreated (rotation) meanwhile opens nothing.
                if (progressStatus == 100 && !isFinishing && !isDestroyed){
                    val intent = Intent(
                        this@SplahActivity,
                        DashboardActivity::class.java
                    ).apply {
                        // Clearing the task takes the splash off the back stack, so Back from the
                        // dashboard cannot return here.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    startActivity(intent)
                }
            }

        }).start()
    }

    private fun mensajeRandom(){

        val tips = listOf(
            getString(R.string.frase1),
            getString(R.string.frase2),
            getString(R.string.frase3),
            getString(R.string.frase4),
            getString(R.string.frase5),
            getString(R.string.frase6),
            getString(R.string.frase7),
            getString(R.string.frase8),
            getString(R.string.frase9),
            getString(R.string.frase10),
            getString(R.string.frase11),
            getString(R.string.frase12),
            getString(R.string.frase13),
            getString(R.string.frase14),
            getString(R.string.frase15),
            getString(R.string.frase16),
            getString(R.string.frase17),
            getString(R.string.frase18),
            getString(R.string.frase19),
            getString(R.string.frase20)
        )

        // The list always holds twenty entries, so random() cannot fail on an empty list.
        splash_tvLoad.text = tips.random()
    }
}
