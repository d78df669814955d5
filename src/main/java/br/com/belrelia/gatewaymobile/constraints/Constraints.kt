package br.com.belrelia.gatewaymobile.constraints

class Constraints {

    companion object {
        const val EXTRA_ERROR = "EXTRA_ERROR"
        const val EXTRA_SUCCESS = "EXTRA_SUCCESS"
        const val EXTRA_PORTAL = "EXTRA_PORTAL"
        const val EXTRA_PORTAL_WALLET = "EXTRA_PORTAL_WALLET"

        // Setting: where the gateway and wallet servers answer. It points at this machine, where
        // the stand-in server of stubs/server listens.
        var URL_SERVER = "http://localhost:8089/"
    }
}
