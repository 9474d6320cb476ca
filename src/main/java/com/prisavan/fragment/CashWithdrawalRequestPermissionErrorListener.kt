/*
 * Dexter listener for permission request failures; the callback receives each DexterError and
 * takes no action on it.
 */
package com.prisavan.fragment

import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequestErrorListener

class CashWithdrawalRequestPermissionErrorListener : PermissionRequestErrorListener {

    override fun onError(error: DexterError) {
        // Permission request errors are ignored.
    }
}
