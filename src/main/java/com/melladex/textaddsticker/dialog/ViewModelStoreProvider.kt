/*
 * Supplies a ViewModelStore, asking ownerProducer for the owner again on each call.
 */
package com.melladex.textaddsticker.dialog

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer : () -> ViewModelStoreOwner) : () -> ViewModelStore{
    override fun invoke() = ownerProducer().viewModelStore
}
