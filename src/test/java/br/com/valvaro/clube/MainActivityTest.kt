/*
 * Robolectric tests for MainActivity. The activity loads the site in a WebView with a custom user
 * agent. When the page asks for location, the activity opens the system permission screen and
 * passes its result to the page's callback. Back walks the WebView history before the activity
 * closes. JUnit builds a fresh instance for each test, so every test starts with a new activity.
 */
package br.com.valvaro.clube

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.*
import android.webkit.GeolocationPermissions
import android.webkit.WebView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() takes the activity to resumed, so the site is already loading when a test begins.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webView)!!
    private val permissoes = arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
    /**
     * Collects each allow or deny the page receives, in order, for the final check in localizacao.
     */
    private val respostas = mutableListOf<Boolean>()
    private val site = "https://app.exemplo.example/"

    // The page asks for location; returns the permission screen that this started, if any.
    private fun pedir(origem: String): Intent? {
        shadowOf(webView).webChromeClient.onGeolocationPermissionsShowPrompt(
            origem,
            GeolocationPermissions.Callback { o, permitido, reter ->
                assertFalse(reter)
                assertEquals(origem, o)
                respostas += permitido
            },
        )
        // Null when no permission screen was started, as when the permission is already held.
        return shadowOf(activity).nextStartedActivityForResult?.intent
    }

    // Answers the permission screen as the system does.
    private fun responder(tela: Intent, fina: Int, aproximada: Int) {
        // Results follow the same order as permissoes, fine first and then coarse.
        val resultado = Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, permissoes)
            .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(fina, aproximada))
        shadowOf(activity).receiveResult(tela, Activity.RESULT_OK, resultado)
    }

    @Test
    fun abreOAppNaWebView() {
        assertEquals(site, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertFalse(webView.settings.mediaPlaybackRequiresUserGesture)
        assertTrue(webView.settings.userAgentString.endsWith(" ExemploApp/1.0"))
    }

    @Test
    fun localizacao() {
        val tela = pedir(site)!!
        assertArrayEquals(permissoes, tela.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES))
        responder(tela, PERMISSION_GRANTED, PERMISSION_DENIED)
        responder(tela, PERMISSION_GRANTED, PERMISSION_DENIED) // a late result reaches no callback
        // Coarse alone is enough, so this request is answered true.
        responder(pedir(site)!!, PERMISSION_DENIED, PERMISSION_GRANTED)
        responder(pedir(site)!!, PERMISSION_DENIED, PERMISSION_DENIED)
        // Already granted: allowed with no request.
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION)
        assertNull(pedir(site))
        // A foreign origin is answered false with no screen, even though the permission is held.
        assertNull(pedir("https://outro.example/")) // another site
        assertEquals(listOf(true, true, false, true, false), respostas)
    }

    @Test
    fun voltarPercorreOHistoricoAntesDeFechar() {
        shadowOf(webView).pushEntryToHistory("a")
        shadowOf(webView).pushEntryToHistory("b")
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        // Only the first entry is left, so back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
