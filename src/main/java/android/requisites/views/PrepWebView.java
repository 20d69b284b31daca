/*
 * A WebView wrapper with JavaScript, geolocation and wide viewport enabled, whose own clients
 * route link clicks and page events. Each navigation first goes to an optional override callback.
 * If that allows it, PDF links become DownloadManager downloads into the public downloads folder,
 * tel:, mailto: and http(s) links become intents or in-view loads, and anything else is dropped.
 * Page start and finish show and hide an optional progress bar and fire optional callbacks. A flag
 * set by the root-load methods clears the back history once the next page finishes. Download ids
 * can be collected in a static list shared by every instance.
 */
package android.requisites.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Environment;
import android.requisites.DataLoader;
import android.requisites.Log;
import android.requisites.Util;
import android.requisites.event.BaseEvent;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class PrepWebView extends WebView{
    private final String TAG="PrepWebView";

    private static List<DownloadReference> DownloadReferences=null;

    private ProgressBar LoaderDisplay=null;

    private BaseEvent.Event2R<Boolean, WebView, String> OverrideUrlEvent=null;
    private BaseEvent.Event2<WebView, String> PageStartEvent=null;
    private BaseEvent.Event2<WebView, String> PageFinishEvent=null;
    private boolean ClearHistory=false;
    private boolean OpenUrlsInView=true;
    private boolean SaveDownloadReferences=false;

    public PrepWebView(Context context) {
        super(context);
        setup();
    }

    public PrepWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public static List<DownloadReference> getDownloadReferences() {
        return DownloadReferences;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setup(){
        // A fully transparent background lets the views behind the web view show through.
        setBackgroundColor(0x00000000);
        WebSettings instStngs = getSettings();
        instStngs.setGeolocationEnabled(true);
        instStngs.setUseWideViewPort(true);
        instStngs.setJavaScriptCanOpenWindowsAutomatically(true);
        instStngs.setJavaScriptEnabled(true);

        setWebViewClient(new PrepWebViewClient());
        setWebChromeClient(new PrepChromeClient());
    }

    public void setLoader(ProgressBar loader){
        LoaderDisplay=loader;
    }

    public void setEventOverrideUrl(BaseEvent.Event2R<Boolean, WebView, String> evt){
        OverrideUrlEvent=evt;
    }

    public void setEventPageStart(BaseEvent.Event2<WebView, String> evt){
        PageStartEvent=evt;
    }

    public void setEventPageFinish(BaseEvent.Event2<WebView, String> evt){
        PageFinishEvent=evt;
    }

    public void setClearHistory(){
        ClearHistory=true;
    }
    public void setOpenUrlsInView(boolean enable){
        OpenUrlsInView=enable;
    }

    public void setSaveDownloadReferences(boolean enable){
        // The list is static, so one enabling call starts collecting downloads from every
        // instance, and a later disable leaves the list in place.
        SaveDownloadReferences=enable;
        if(enable && DownloadReferences==null)
            DownloadReferences=new ArrayList<>();
    }

    /**
     * History is cleared only after this page finishes loading, which makes it the first entry and
     * leaves nothing to go back to.
     */
    public void loadUrlRoot(String url){
        ClearHistory=true;
        loadUrl(url);
    }

    public void loadDataWithBaseURLRoot(String baseUrl, String data,String mimeType, String encoding, String historyUrl){
        ClearHistory=true;
        loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public String getPreviousUrl(){
        String prevUrl="";
        WebBackForwardList wbfl=copyBackForwardList();

        // An index of 0 means there is no earlier page, and an empty string is returned.
        if(wbfl.getCurrentIndex()>0){
            WebHistoryItem histItem=wbfl.getItemAtIndex(wbfl.getCurrentIndex()-1);
            prevUrl=histItem.getUrl();
        }

        return prevUrl;
    }

    private class PrepWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                Log.i(TAG, "shouldOverrideUrlLoading: " + url);
                // A null callback counts as allowing the link. A callback returning false leaves
                // it unhandled, and the method still returns true, so the WebView does not load it
                // either.
                if (OverrideUrlEvent == null || OverrideUrlEvent.doStuff(view, url)) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    // Only the MIME type mapped from the URL's extension is checked, so a PDF
                    // served from a URL without a .pdf extension is not downloaded here.
                    if (extension != null) {
                        try {
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            Log.i(PrepWebView.this.getClass().getSimpleName(), "shouldOverrideUrlLoading - mimeType: " + mimeType);
                            if (mimeType != null && mimeType.toLowerCase().contains("pdf")) {
                                String fileName = url.substring(url.lastIndexOf( '/' ) + 1);
                                DownloadManager dlMgr = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                request.setDescription(getContext().getPackageName());
                                if(Util.version(11)) request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                Uri dlUri=Uri.fromFile(DataLoader.fileCreateExternal(Environment.DIRECTORY_DOWNLOADS, fileName, false, false));
                                request.setDestinationUri(dlUri);

                                Long dlRef=dlMgr.enqueue(request);
                                if(SaveDownloadReferences){
                                    // The saved pair links the DownloadManager id to the target
                                    // file, so callers can find the file once that download
                                    // finishes.
                                    DownloadReferences.add(new DownloadReference(dlRef, dlUri));
                                }

                                // Returning here skips the scheme handling below. After an
                                // exception in this block the URL falls through to that handling
                                // instead.
                                return true;
                            }
                        }
                        catch (Exception exc){
                            Log.e(TAG, "Exception", exc);
                        }
                    }

                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        // With OpenUrlsInView off, web links go to an external app through
                        // ACTION_VIEW rather than replacing the current page.
                        if (OpenUrlsInView) {
                            view.loadUrl(url);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(intent);
                        }
                    } else if (url.startsWith("mailto:")) {
                        MailTo mt = MailTo.parse(url);
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                        i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                        // CC is put only when the mailto has one; otherwise a null extra is
                        // stored.
                        i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
                        i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                        view.getContext().startActivity(i);
                    }
                }
            }
            catch (Exception exc){
                Log.e(TAG,"webView.shouldOverrideUrlLoading",exc);
            }
            // Returning true for every URL means the WebView never navigates by itself. In-view
            // loads happen only through the explicit loadUrl above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "onPageStarted: " + url);
            if(PageStartEvent!=null)
                PageStartEvent.doStuff(view, url);
            if(LoaderDisplay!=null)
                LoaderDisplay.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished: "+url);
            // The flag is reset before clearing so that only the first finished page after a root
            // load removes history.
            if(ClearHistory){
                ClearHistory=false;
                clearHistory();
            }
            if(PageFinishEvent!=null)
                PageFinishEvent.doStuff(view, url);
            if(LoaderDisplay!=null)
                LoaderDisplay.setVisibility(View.INVISIBLE);
        }
    }

    private final class PrepChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // The user is asked for each origin. False means the answer is not retained.
            new AlertDialog.Builder(getContext()).setMessage(origin + " möchte Ihren Standort verwenden.").setCancelable(false)
                    .setPositiveButton("Erlauben", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) { callback.invoke(origin, true, false); }
                    })
                    .setNegativeButton("Ablehnen", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) { callback.invoke(origin, false, false); }
                    }).show();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.v(TAG, message + " - webview");
            new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true).show();
            // The alert is confirmed at once, so the page's script continues while the dialog is
            // still showing.
            result.confirm();
            return true;
        }
    }

    /**
     * An inner (non-static) class, so each instance keeps a reference to the PrepWebView that
     * created it.
     */
    public class DownloadReference{
        public Long ReferenceId;
        public Uri ReferenceData;

        public DownloadReference(Long refId, Uri refData){
            ReferenceId=refId;
            ReferenceData=refData;
        }
    }
}
