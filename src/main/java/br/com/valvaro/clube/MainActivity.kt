/*
 * Shows a fixed web app in a WebView and connects the page's location requests to Android's
 * runtime location permissions. onCreate sets up the WebView and then loads the site. The chrome
 * client answers a location prompt at once when it can. Otherwise it stores the origin and
 * callback in two fields and launches a permission request, whose result handler answers and
 * clears them. Back presses move through the page history before leaving the activity.
 */
package br.com.valvaro.clube

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class MainActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    /**
     * Set only while a permission request is in progress, together with callbackGeolocalizacao.
     */
    private var origemGeolocalizacao: String? = null
    private var callbackGeolocalizacao: GeolocationPermissions.Callback? = null

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private val pedirPermissaoLocalizacao: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { concedidas ->
            val origem = origemGeolocalizacao
            val callback = callbackGeolocalizacao
            if (origem != null && callback != null) {
                // Either permission counts as granted, so a user who allows only approximate
                // location still gets geolocation.
                val concedeu = concedidas[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
                    concedidas[Manifest.permission.ACCESS_COARSE_LOCATION] == true
                // The last argument, false, means the WebView does not remember the answer and
                // asks again next time.
                callback.invoke(origem, concedeu, false)
            }
            // Cleared even if no request was pending, so a later result cannot reuse an old
            // callback.
            origemGeolocalizacao = null
            callbackGeolocalizacao = null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.webView)
        configurarWebView()
        webView.loadUrl(URL_APP)
    }

    private fun configurarWebView() {
        val configuracao = webView.settings
        configuracao.javaScriptEnabled = true
        configuracao.domStorageEnabled = true
        configuracao.setGeolocationEnabled(true)
        configuracao.mediaPlaybackRequiresUserGesture = false
        configuracao.userAgentString = "${configuracao.userAgentString} ExemploApp/1.0"

        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback,
            ) {
                // Only the app's own site gets the location.
                if (origin.trimEnd('/') != URL_APP.trimEnd('/')) {
                    // Any other origin is refused without showing the system dialog.
                    callback.invoke(origin, false, false)
                    return
                }
                // Only fine location is checked, so a user who granted only coarse location sees
                // the request again.
                val jaConcedida = ContextCompat.checkSelfPermission(
                    this@MainActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                ) == PackageManager.PERMISSION_GRANTED
                if (jaConcedida) {
                    callback.invoke(origin, true, false)
                    return
                }

                // Stored before launch because the result handler reads these fields to answer the
                // page.
                origemGeolocalizacao = origin
                callbackGeolocalizacao = callback
                pedirPermissaoLocalizacao.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                    ),
                )
            }
        }
    }

    override fun onBackPressed() {
        // Back first goes through the WebView's history and only closes the activity when there is
        // nothing left.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val URL_APP = "https://app.exemplo.example/"
    }
}
