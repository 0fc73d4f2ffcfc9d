/*
 * A DrawerLayout that adds nothing, with the constructor XML inflation calls.
 */
package com.sellarel.pddru.view.base

import android.content.Context
import android.support.v4.widget.DrawerLayout
import android.util.AttributeSet

class CustomDrawerLayout(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs)
