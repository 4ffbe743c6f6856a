/*
 * Logs a user in by scanning a QR code whose text is a JSON object holding an email and a
 * password, which it hands to the view model's login. The camera permission is checked in
 * onCreateView. The scanner view is created by setupCamera only once that permission is granted,
 * and from then on onResume and onPause start and stop the camera. Each decoded code reaches
 * handleResult, and scanning restarts by calling onResume again, either directly after a refused
 * login or from a popup's button. Login outcomes come back through the view model's state, where
 * errors become dialogs and success updates the app state.
 */
package com.obrorix.healthmonitor.ui.login

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import app.databinding.ToolbarLayoutBinding
import app.healthmonitor.logic.AppStateManager
import com.obrorix.healthmonitor.util.NetworkUtils

import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

import kotlinx.coroutines.launch

import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.core.ViewFinderView
import me.dm7.barcodescanner.zxing.ZXingScannerView

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginBarcodeFragment : Fragment(), LoginView, ZXingScannerView.ResultHandler {

    companion object {
        const val TAG = "Barcode-reader"
        const val REQUEST_CAMERA_PERMISSION = 2
    }

    /**
     * Both constructors call configureViewFinder, so the scanner gets a square white-bordered
     * frame without a laser line however it is created.
     */
    class CustomViewFinderView : ViewFinderView {

        constructor(context: Context) : super(context) {
            configureViewFinder()
        }

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
            configureViewFinder()
        }

        private fun configureViewFinder() {
            this.setLaserEnabled(false)
            this.setSquareViewFinder(true)
            this.setBorderColor(Color.WHITE)
        }
    }

    val viewModel: LoginViewModel by viewModel()

    val loginService: AppStateManager by inject()

    lateinit var binding: ToolbarLayoutBinding

    var scanner: ZXingScannerView? = null

    /**
     * This needs binding to be inflated already, because it adds the scanner to contentFrame. It
     * is called from onCreateView or after the permission is granted.
     */
    fun setupCamera() {
        // The anonymous subclass makes the scanner draw CustomViewFinderView. The context!! throws
        // if the library passes a null context.
        this.scanner = object : ZXingScannerView(context) {
            override fun createViewFinderView(context: Context?): IViewFinder? {
                return CustomViewFinderView(context!!)
            }
        }

        scanner?.setAutoFocus(true)
        scanner?.setAspectTolerance(0.5f)
        // Restricting decoding to QR codes stops other barcode types from reaching handleResult.
        scanner?.setFormats(listOf(BarcodeFormat.QR_CODE))
        binding.contentFrame.addView(scanner)
    }

    override fun connectivityCheck(): Boolean {
        val activity = this.activity
        // When the fragment has no activity, this returns true, so the login attempt goes ahead
        // instead of showing the connection popup.
        return if (activity != null) NetworkUtils.isNetworkConnected(activity) else true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login_barcode, container, false)
        // Paired with the detach in onDestroyView, so a view rebuilt from the back stack is attached.
        viewModel.attach(this)

        // Ask camera permissions
        val activity = this.activity!!
        // Without permission, scanner stays null, so onResume and onPause do nothing until
        // onRequestPermissionsResult builds it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission()
        } else {
            setupCamera()
        }

        // Configure toolbar
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        binding.toolbar.setNavigationOnClickListener {
            findNavController().navigateUp()
        }

        // The observer is tied to viewLifecycleOwner, so it is dropped when the view is destroyed.
        // States not listed here show nothing.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                LoginViewModel.State.SUCCESS -> endSuccessfulLogin()
                LoginViewModel.State.ERROR_EMAIL_VALIDATION -> {
                    showPopup(
                            title = R.string.login_dialog_title_email_not_verified,
                            message = R.string.login_dialog_message_email_not_verified
                    )
                }
                LoginViewModel.State.ERROR_UNAUTHORIZED -> {
                    showPopup(
                            title = R.string.error_title_login,
                            message = R.string.error_message_wrong_login
                    )
                }
                LoginViewModel.State.ERROR_NETWORK -> {
                    showPopup(
                            title = R.string.error_no_connection_title,
                            message = R.string.error_no_connection_message
                    )
                }
                LoginViewModel.State.ERROR_UNSUPPORTED_DEVICE -> {
                    showPopup(
                            title = R.string.error_unsupported_device_title,
                            message = R.string.error_unsupported_device_subtitle
                    )
                }
                LoginViewModel.State.ERROR_UNSUPPORTED_PHONE -> {
                    showPopup(
                            title = R.string.login_bluetooh_error_title,
                            message = R.string.login_bluetooh_error_message
                    )
                }
                LoginViewModel.State.ERROR_GENERIC -> {
                    showPopup(
                            title = R.string.error_generic_title,
                            message = R.string.error_message_login_server
                    )
                }
                else -> {}
            }
        }

        return binding.root
    }

    override fun endSuccessfulLogin() {
        // updateState runs in lifecycleScope, so it is cancelled if the fragment is destroyed
        // first.
        lifecycleScope.launch {
            loginService.updateState()
        }
    }

    override fun onDestroyView() {
        viewModel.detach()
        super.onDestroyView()
    }

    /**
     * Any parse failure lands in the catch. A null result makes fromJson return null. A non-object
     * JSON value makes asJsonObject throw. A missing email or password key leaves a null element.
     */
    override fun handleResult(rawResult: Result?) {
        try {
            // The QR code carries a JSON object with the login credentials
            val parser = Gson().fromJson(rawResult?.text, JsonElement::class.java)
            val obj = parser.asJsonObject

            val email: String = obj["email"].asString
            val password: String = obj["password"].asString

            // The credentials are written into the view model's fields before login, and login
            // reads them from there.
            viewModel.email.set(email)
            viewModel.password.set(password)

            // With no connection, the login is skipped and scanning stays stopped until this
            // popup's button is pressed.
            if (!connectivityCheck()) {
                showPopup(
                        title = R.string.error_title_login,
                        message = R.string.error_message_login_connection
                )
                return
            }

            // When login returns false, scanning restarts right away. Otherwise the camera waits,
            // and the outcome arrives through the state observer.
            if (!viewModel.login(true)) {
                onResume()
            }
        } catch (e: Exception) {
            LoggerUtils.logWarning("Unable to read the QR Code", e)
            // The popup's button restarts scanning once it is dismissed.
            showPopup(
                    title = R.string.error_title_login,
                    message = R.string.error_message_login_wrong_qr
            )
        }
    }

    override fun onPause() {
        super.onPause()
        scanner?.stopCamera()
    }

    override fun showPopup(title: Int, message: Int) {
        // A zero title or message id shows nothing. runOnUiThread lets this be called from a
        // background thread, and nothing happens when no activity is attached.
        if (title != 0 && message != 0) {
            this.activity?.runOnUiThread { showDialog(title, message) }
        }
    }

    /**
     * Every popup's button calls onResume directly, which re-registers the result handler and
     * restarts the camera so another code can be scanned. When no context is attached, no dialog
     * is shown.
     */
    private fun showDialog(title: Int, message: Int) {
        context?.let {
            MaterialAlertDialogBuilder(it)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.global_action_got_it) { _, _ ->
                        onResume()
                    }
                    .show()

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CAMERA_PERMISSION -> {
                // An empty grantResults is treated as a denial. On a grant, the scanner is built
                // here and then started through onResume, because the onResume that ran earlier
                // found scanner still null.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupCamera()
                    onResume()
                } else {
                    LoggerUtils.logWarning("Camera - Permission Denied")
                    // The denial dialog's enable button asks for the permission again, while
                    // cancel leaves the screen without a camera.
                    this.activity?.let {
                        MaterialAlertDialogBuilder(it)
                                .setTitle(R.string.login_qrcode_camera_permission_title)
                                .setMessage(R.string.login_qrcode_camera_permission_content)
                                .setPositiveButton(R.string.global_action_enable) { _, _ ->
                                    requestCameraPermission()
                                }.setNegativeButton(R.string.global_action_cancel, null)
                                .show()
                    }
                }
            }
            else -> {
                // Unknown request codes are logged and passed to super a second time.
                LoggerUtils.logWarning("Got unexpected permission result: $requestCode")
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The handler is set on every resume, so scanning also continues after a result has been
        // handled.
        scanner?.setResultHandler(this)
        scanner?.startCamera()
    }

    fun requestCameraPermission() {
        // Calling the fragment's requestPermissions sends the answer to this fragment's
        // onRequestPermissionsResult under REQUEST_CAMERA_PERMISSION.
        requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
    }
}
