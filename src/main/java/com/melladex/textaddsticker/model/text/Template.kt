package com.melladex.textaddsticker.model.text

/**
 * The sentences of one template asset ({"data":[...]}).
 */
data class Template(val data: List<String>)
