/*
 * Shows the splash screen: the fragment inflates fragment_splash_screen and hands the view back
 * without attaching it, because the fragment manager adds it to the container itself.
 */
package com.obrorix.healthmonitor.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.obrorix.healthmonitor.R

class SplashScreenFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash_screen, container, false)
    }
}
