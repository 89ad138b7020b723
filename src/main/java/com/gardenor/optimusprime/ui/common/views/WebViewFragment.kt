/*
 * Shows a web page inside a fragment, rewriting its URLs so the site can tell the request comes
 * from the Android app and, on cinema pages, which member is logged in. The title, URL and
 * back-navigation flag travel in the fragment arguments, written by the factory and read back in
 * onCreate and configureWebViewFragment. The views inflated in onCreateView must exist before
 * onActivityCreated sets up the WebView, the dialog handling and the first load, in that order.
 * GenericWebViewClient adds the same parameters to links followed inside the page and drives the
 * pull-to-refresh spinner.
 */
package com.gardenor.optimusprime.ui.common.views

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.utils.BundleManager
import com.gardenor.optimusprime.utils.UserManager

import java.util.Locale

open class WebViewFragment : Fragment() {
    companion object {
        /**
         * The three values go into the argument bundle, so they are restored with the fragment
         * rather than held in fields.
         */
        fun instance(title: String, url: String, canGoBackOnWebsite: Boolean) = WebViewFragment().also { fragment ->
            BundleManager().attachUrl(url).attachTitle(title).attachBoolean(canGoBackOnWebsite).into(fragment)
        }
    }

    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var webview: WebView
    lateinit var url: String

    /**
     * Subclasses can override this pair; an empty key turns off the device check in
     * performInitialLoad and in the client.
     */
    open var ANDROID_PARAM = Pair("device","android")

    val TOKEN_API_CGR = "token_clubcgr="

    override fun onCreate(savedInstanceState: Bundle?) {
        url = BundleManager().from(arguments).extractUrl()
        url = Uri.parse(url).buildUpon().appendQueryParameter(ANDROID_PARAM.first,ANDROID_PARAM.second).build().toString()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_webview, container, false)
        webview = view.findViewById(R.id.webview)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The client and settings are set before performInitialLoad, so the first page already
        // uses them.
        configureWebViewFragment(savedInstanceState)
        configureJavascriptPopups()
        performInitialLoad()
    }

    fun configureWebViewFragment(savedInstanceState: Bundle?) {
        val title = BundleManager().from(arguments).extractTitle()
        val canGoBackOnWebsite = BundleManager().from(arguments).extractBoolean()
        requireActivity().title = title
        webview.webViewClient = GenericWebViewClient(swipeRefresh, webview)
        swipeRefresh.setOnRefreshListener { webview.reload() }
        // The spinner shows at once and is cleared only by GenericWebViewClient.onPageFinished.
        swipeRefresh.isRefreshing = true
        webview.settings.javaScriptEnabled = true
        webview.settings.builtInZoomControls = true
        webview.settings.displayZoomControls = false
        webview.settings.allowFileAccess = true
        webview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webview.settings.domStorageEnabled = true
        val userAgentString = webview.settings.userAgentString
        // Adds a fixed suffix to the platform's default user agent, so the server can recognise
        // the app.
        webview.settings.userAgentString = "$userAgentString BoxOffice-${"starlight".uppercase(Locale.ROOT)}/6.1.1"
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Page history is used only when the argument flag allows it; otherwise back
                // closes the whole activity, not just this fragment.
                if(webview.canGoBack() && canGoBackOnWebsite){
                    webview.goBack()
                } else{
                    requireActivity().finish()
                }
            }
        })
    }

    open fun performInitialLoad() {
        try {
            var uri = Uri.parse(url)
             if(ANDROID_PARAM.first.isNotEmpty()){
                 // Leaves the URL as it is if it already names a device or contains "source=app";
                 // since onCreate appended the parameter, the first test normally skips this.
                 if(uri.getQueryParameter(ANDROID_PARAM.first).isNullOrBlank() && !uri.toString().contains("source=app")){
                     uri = uri.buildUpon().appendQueryParameter(ANDROID_PARAM.first,ANDROID_PARAM.second).build()
                 }
             }
            if(uri.toString().contains("cgrcinemas") && UserManager(webview.context).isConnected()){
                val token = UserManager(webview.context).getSessionId()
                uri = uri.buildUpon().appendQueryParameter("token",token).build()
                webview.loadUrl(uri.toString())
            }
            else {
                // Another site, or no member logged in: the session id is not handed on
                webview.loadUrl(uri.toString())
            }
        } catch (e: Exception) {
            // Any failure while parsing or loading shows a generic message instead of crashing.
            e.printStackTrace()
            Toast.makeText(requireContext(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Utilisé pour personnaliser les pop-up JS
     */
    private fun configureJavascriptPopups() {
        // Shows page alert and confirm dialogs as app dialogs with the app's style.
        webview.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                AlertDialog.Builder(requireContext(), R.style.AlertDialog).apply {
                    setTitle(context.getString(android.R.string.dialog_alert_title))
                    setMessage(message)
                    setPositiveButton(android.R.string.ok) { dialog, which ->
                        result?.confirm()
                        dialog.dismiss()
                    }
                }.show()
                // Returning true tells the WebView the app handles the dialog, so the page waits
                // until result is confirmed or cancelled.
                return true
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                AlertDialog.Builder(requireContext(), R.style.AlertDialog).apply {
                    setTitle(context.getString(android.R.string.dialog_alert_title))
                    setMessage(message)
                    setPositiveButton(android.R.string.ok) { dialog, which ->
                        result?.confirm()
                        dialog.dismiss()
                    }
                    setNegativeButton(android.R.string.cancel) { dialog, _ ->
                        result?.cancel()
                        dialog.dismiss()
                    }
                }.show()
                return true
            }

            // Prompts use the default behaviour.
            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
                return super.onJsPrompt(view, url, message, defaultValue, result)
            }
        }
    }

    /**
     * Keeps the swipe layout and WebView it was built with, so it can reload URLs itself and drive
     * the spinner.
     */
    open class GenericWebViewClient(val swipeRefresh: SwipeRefreshLayout,
                                   val webview: WebView) : WebViewClient() {
        open var ANDROID_PARAM = Pair("device","android")
        private val TOKEN_PARAM = "token"

        /**
         * Returning true means this method has started a new load itself; false lets the WebView
         * load the request unchanged.
         */
        open fun overrideUrlLoading(view: WebView?, webResourceRequest: WebResourceRequest): Boolean {
            swipeRefresh.isRefreshing = true
            try {
                var url = webResourceRequest.url
                if(ANDROID_PARAM.first.isNotEmpty()){
                    if (url.getQueryParameter(ANDROID_PARAM.first).isNullOrBlank()){
                        url = url.buildUpon().appendQueryParameter(ANDROID_PARAM.first,ANDROID_PARAM.second).build()
                    }
                }
                if(isCgrHost(url)){
                    if(UserManager(webview.context).isConnected()){
                        // With a member logged in, the session id is added as "token" and the
                        // rewritten URL is loaded, so the original request is dropped. If that URL
                        // reaches this method again, both parameters are present and it returns
                        // false.
                        if(url.getQueryParameter(TOKEN_PARAM).isNullOrBlank()){
                            val token = UserManager(webview.context).getSessionId()
                            url = url.buildUpon().appendQueryParameter(TOKEN_PARAM,token).build()
                            webview.loadUrl(url.toString())
                            return true
                        }
                    }

                }

                // A logged-in member's token was added above; this reload only adds the device
                if(webResourceRequest.url.toString() != url.toString()){
                        // Reached only when no token was added; it reloads only if the device
                        // parameter changed the URL.
                        webview.loadUrl(url.toString())
                        return true
                }


            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(webview.context, webview.context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show()
            }
            // Also returned after an exception, so the WebView then loads the original request.
            return false
        }

        override fun shouldOverrideUrlLoading(view: WebView?, webResourceRequest: WebResourceRequest): Boolean {
            return overrideUrlLoading(view,webResourceRequest )
        }

        private fun isCgrHost(uri: Uri): Boolean {
            return uri.host.orEmpty().lowercase(Locale.ROOT).contains("cgrcinemas")
        }

        /**
         * Also covers loads that did not go through overrideUrlLoading, such as reload from the
         * swipe gesture.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            swipeRefresh.isRefreshing = true
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            swipeRefresh.isRefreshing = false
            super.onPageFinished(view, url)
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        /**
         * Keeps the default handling of the error and writes the error to the debug log.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
            Log.d("GenericWebViewClient", "webview SSL error: $error")
        }
    }

}
