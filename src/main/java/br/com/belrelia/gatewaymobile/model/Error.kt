package br.com.belrelia.gatewaymobile.model

class Error(var code: Int = 0, var message: String? = null)
