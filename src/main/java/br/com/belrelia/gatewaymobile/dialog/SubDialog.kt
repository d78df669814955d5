/*
 * Dialog that, on a tap of btnSendDocument, passes the text of etDocument to the view's
 * sendAuthorizationWithSub and then closes. setView must be called before the tap; with no view
 * set, the tap only dismisses the dialog.
 */
package br.com.belrelia.gatewaymobile.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText

import br.com.belrelia.gatewaymobile.R
import br.com.belrelia.gatewaymobile.views.ui.ILoadTransactionView

/** Asks for the submerchant's document and sends the transaction with it. */
class SubDialog(context: Context) : Dialog(context), View.OnClickListener {
    private var mView: ILoadTransactionView? = null

    init {
        setContentView(R.layout.dialog_sub)
        findViewById<Button>(R.id.btnSendDocument).setOnClickListener(this)
    }

    fun setView(view: ILoadTransactionView) {
        mView = view
    }

    override fun onClick(v: View?) {
        mView?.sendAuthorizationWithSub(findViewById<EditText>(R.id.etDocument).text.toString())
        dismiss()
    }
}
