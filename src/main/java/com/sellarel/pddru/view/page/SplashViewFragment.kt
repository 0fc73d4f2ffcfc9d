/*
 * Inflates the splash layout and waits for a tap on its logo image, which switches to the CONTENT
 * state; this page offers no other way on.
 */
package com.sellarel.pddru.view.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.sellarel.pddru.R
import com.sellarel.pddru.view.base.BaseFragment
import com.sellarel.pddru.viewstate.ViewStateEnum

/**
 * The splash picture; a tap on it goes on to the home screen.
 */
class SplashViewFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.splash_layout, container, false)
        // The layout must contain logoImageView; without it the lookup gives null and the listener
        // call throws.
        view.findViewById<ImageView>(R.id.logoImageView).setOnClickListener {
            controller.setState(ViewStateEnum.CONTENT)
        }
        return view
    }
}
