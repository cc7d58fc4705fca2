/*
 * Wraps one fragment as a function that returns it each call.
 */
package com.melladex.textaddsticker.dialog

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment{
    override fun invoke() = fragment
}
