/*
 * Abstract BaseFragment subclass with no members of its own; CropFragment extends it.
 */
package com.melladex.textaddsticker.ui.fragments

import com.melladex.textaddsticker.base.BaseFragment

abstract class BaseOperateFragment : BaseFragment() {


}
