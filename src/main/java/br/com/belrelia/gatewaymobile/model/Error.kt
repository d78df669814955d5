package br.com.belrelia.gatewaymobile.model

import android.content.Context
import br.com.belrelia.gatewaymobile.R

class Error(var code: Int = 0, var message: String? = null) {

    companion object {
        /** The server's message, or error_return with the code when it sends a blank one or none. */
        fun of(context: Context, code: Int, message: String?) = Error(code,
                if (message.isNullOrBlank()) context.getString(R.string.error_return, code.toString()) else message)
    }
}
