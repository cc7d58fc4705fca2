/*
 * Data holder pairing a type code with an optional color or id and a mutable selected flag.
 */
package com.melladex.textaddsticker.ui.adapters

data class ColorBean(val type:Int,
                     val color:Int?=null,
                     val id:Int?=null,
                     var selected:Boolean)
