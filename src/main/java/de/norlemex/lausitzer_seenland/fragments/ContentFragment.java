/*
 * Shows one item's detail page in a PrepWebView. setupView reads a headline, the item and an
 * optional URL from Data. With a URL, that page is loaded directly; otherwise DetailUrlLoader
 * builds an HTML page from the item's content off the UI thread and loads it with the item's image
 * directory as base. Links pass through UrlOverrideEvent, which records statistics for calls,
 * mails, files, web sites, maps, jobs and events, and opens map routes in the maps app. Back
 * navigation rebuilds the generated page when the previous entry is blank or a data URL.
 */
package de.norlemex.lausitzer_seenland.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.requisites.GPS;
import android.requisites.Log;
import android.requisites.Util;
import android.requisites.data_mng.BaseAppData;
import android.requisites.data_mng.BaseAppData.ACTION_TYPE;
import android.requisites.data_mng.BaseItem;
import android.requisites.event.BaseEvent;
import android.requisites.fragments.BaseFragment;
import android.requisites.views.PrepWebView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.R;
import de.norlemex.lausitzer_seenland.fragments.data.ContentItem;
import de.norlemex.lausitzer_seenland.fragments.data.EventList;
import de.norlemex.lausitzer_seenland.fragments.data.JobList;
import de.norlemex.lausitzer_seenland.fragments.data.LBList;
import de.norlemex.lausitzer_seenland.fragments.data.LauterList;
import de.norlemex.lausitzer_seenland.fragments.data.NewsList;
import de.norlemex.lausitzer_seenland.fragments.data.WohnenList;
import de.norlemex.lausitzer_seenland.helper.ImageChange;

public class ContentFragment extends BaseFragment {

    private String Headline;
    private BaseItem Item;
    private String AltUrl = null;
    private ImageChange ImageChangeInst;

    public ContentFragment() {
        // The branch id is read from the fragment manager when the fragment is constructed, so the
        // fragment belongs to the branch that is current at that moment.
        super(MainActivity.get().getSodosFM().getCurrentBranchId(), R.layout.fragment_contentview);
    }

    //Override Methods
    @Override
    public String getHeadline() {return Item.getTitle();}

    @Override
    public void onPause() {
        super.onPause();
        ImageChangeInst.cancel(false);
        ImageChangeInst = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.execAsyncTask(ImageChangeInst = new ImageChange(this.getActivity().findViewById(R.id.fragment_contentview_webview)),true);
    }

    @Override
    protected void setupView() {
        // Data holds the headline at index 0, the item at 1 and, when present, an alternative URL
        // at 2. With empty Data these fields keep their previous values.
        if (Data.size() > 0) {
            Headline = Data.get(0).toString();
            Item = (BaseItem)Data.get(1);
            if (Data.size() > 2) AltUrl = Data.get(2).toString();
        }

        MainActivity.get().getHeadFrag().setHeadline(Headline);
        createView();
    }

    @Override
    protected boolean back() {
        boolean result = false;
        PrepWebView pwv = (PrepWebView) this.getActivity().findViewById(R.id.fragment_contentview_webview);
        if (pwv.canGoBack()) {
            // Going back to about:blank or a data URL would not show the item content, so
            // backCheck rebuilds the page and goBack is skipped.
            if (!backCheck(pwv.getPreviousUrl())) {
                pwv.goBack();
            }
        }
        else result = true;

        return result;
    }

    //Methods
    private void createView() {
        PrepWebView pwv = (PrepWebView) this.getActivity().findViewById(R.id.fragment_contentview_webview);
        pwv.setLoader((ProgressBar) this.getActivity().findViewById(R.id.fragment_head_loader));
        pwv.setVerticalScrollBarEnabled(false);
        pwv.setOpenUrlsInView(true);
        pwv.setSaveDownloadReferences(true);

        final WebSettings settings = pwv.getSettings();
        settings.setUseWideViewPort(false);

        pwv.setEventOverrideUrl(new UrlOverrideEvent());

        // Only the generated page needs BackCheckEvent; an alternative URL is loaded as a root
        // page without it.
        if (AltUrl == null) {
            pwv.setEventPageStart(new BackCheckEvent());

            Util.execAsyncTask(new DetailUrlLoader(), true);
        }
        else pwv.loadUrlRoot(AltUrl);
    }

    /**
     * The media type comes from comparing the item id with app values. For example, an id equal to
     * the value for EVENT_ID gets EventList.StatMediaType, and an id that matches none gets -1.
     */
    private void makeHwxRequest(int action) {
        int statMediaId;
        if (Item.ID == BaseAppData.AppValueI("EVENT_ID")) statMediaId = EventList.StatMediaType;
        else if (Item.ID == BaseAppData.AppValueI("WOHNEN_ID")) {statMediaId = WohnenList.StatMediaType;}
        else if (Item.ID == BaseAppData.AppValueI("JOB_ID")) {statMediaId = JobList.StatMediaType;}
        else if (Item.ID == BaseAppData.AppValueI("NEWS_ID")) {statMediaId = NewsList.StatMediaType;}
        else if (Item.ID == BaseAppData.AppValueI("LAUTER_ID")) {statMediaId = LauterList.StatMediaType;}
        else if (Item.ID == BaseAppData.AppValueI("LB_ID")) {statMediaId = LBList.StatMediaType;}
        else statMediaId = -1;

        // The screen name is the item title plus a suffix for the action; a call on an item titled
        // "Hafen" gives "Hafen - Telephone". Any other action returns without sending anything.
        String screen = Item.getTitle();
        if (action == ACTION_TYPE._Call.index()) screen += " - Telephone";
        else if (action == ACTION_TYPE._EMail.index()) screen += " - EMail";
        else if (action == ACTION_TYPE._WebSite.index()) screen += " - Website";
        else return;

        MainActivity.get().sendRequestInfo(screen,statMediaId,Item.getId(),action);

    }

    //Interface Method for Back-Navigation
    private boolean backCheck(String url) {
        boolean result = false;
        // These two URLs stand for the generated page, so a new loader rebuilds it; the true
        // result tells back() not to call goBack.
        if (url.equals("about:blank") || url.contains("data:text/html")) {
            Util.execAsyncTask(new DetailUrlLoader(), true);
            result = true;
        }
        return result;
    }

    //Nested Classes
    private class DetailUrlLoader extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            // The head loader is shown directly, not through HeadFragment.setLoader, so the loader
            // use count does not change; createView gave the web view the same bar.
            getActivity().findViewById(R.id.fragment_head_loader).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The page head links a local stylesheet and scripts. Its script points images that
            // fail to load at the item's image directory, marks empty required form fields and
            // otherwise posts the form by ajax, showing the reply in a status box, and starts the
            // gallery slider.
            String contUrl = "<html><head><meta charset='utf-8'><link href='file:///android_asset/style.css' rel='stylesheet' type='text/css' /><script type='text/javascript' src='file:///android_asset/jquery-1.11.0.min.js'></script><script type='text/javascript' src='file:///android_asset/jquery-migrate-1.2.1.min.js'></script><script type='text/javascript' src='file:///android_asset/slick.min.js'></script><script type='text/javascript'>jQuery(document).ready(function($) { $('img').each(function() { $(this).error(function() { $(this).attr('src', '"+Item.getImageDirectory()+"' + '/' + $(this).attr('src')); }); }); $('form').submit(function() { var required = $('[required]'); var error = false; for (var i = 0; i <= (required.length - 1); i++) { if (required[i].value == '') { required[i].style.borderColor = '#C60300'; error = true; } else { required[i].style.borderColor = '#cdcdcd'; } } if (error) { return false; } else { $.ajax({ url: $(this).attr('action'), data : $(this).serialize(), type: $(this).attr('method'), dataType: 'html', beforeSend: function() { if (!$('div#formStatus').length) { $('body').append('<div id=\"formStatus\"></div>'); } }, success: function(response) { $('#all').fadeOut('slow').delay(4000).fadeIn('slow', function() { $('form').trigger('reset'); }); $('#formStatus').html(response).fadeIn('slow').delay(4000).fadeOut('slow'); }, error: function(xhr, status, err) { } }); } return false; }); $('#slickSliderGallery').slick({ dots: false, adaptiveHeight: true, infinite: true, speed: 300, slidesToShow: 1, slidesToScroll: 1, autoplay: true, autoplaySpeed: 5000 }); });</script><script>document.addEventListener('touchstart', function() { }, true);</script></head><body><div id='all'>";

            // The item content is fetched on the background thread, then the page is closed around
            // it.
            contUrl += Item.getContent(getContext());

            contUrl += "</div><!-- #all --></body></html>";

            return contUrl;
        }

        @Override
        protected void onPostExecute(String detailUrl) {
            // A result that arrives after the user has moved to another fragment is dropped.
            if(MainActivity.get().getSodosFM().isCurrentFragment(ContentFragment.this)) {
                PrepWebView pwv = (PrepWebView) getActivity().findViewById(R.id.fragment_contentview_webview);
                // The image directory is the base URL, so relative image paths in the content
                // resolve against it.
                pwv.loadDataWithBaseURLRoot(Item.getImageDirectory(),detailUrl, "text/html", "UTF-8", null);
            }
        }
    }

    private class BackCheckEvent extends BaseEvent.Event2<WebView,String> {
        @Override
        public void doStuff(WebView view, String link) {
            // Runs on each page start; reaching a blank or data page rebuilds the generated
            // content, and backCheck's result is not used here.
            backCheck(link);
        }
    }

    private class UrlOverrideEvent extends BaseEvent.Event2R<Boolean,WebView,String>{
        @Override
        public Boolean doStuff(WebView view, String url) {
            MainActivity act = MainActivity.get();
            Log.i(ContentFragment.this.getClass().getSimpleName(),"UrlOverrideEvent.doStuff - url: " + url);

            // The branches are tested in order, so a URL that matches several tests takes the
            // first. Map, job and event links leave this false, as does "-"; the value is returned
            // to PrepWebView.
            Boolean handled = false;

            // Only items with coordinates react to maproute links. The route starts at the current
            // location when GPS has one; otherwise only the target is shown.
            if (Item.getMapCoords() != null && url.contains("maproute")) {
                act.sendRequestInfo(Item.getTitle() + " - Maps");

                String mapCoordsStr = Item.getMapCoords().getLatitude() + "," + Item.getMapCoords().getLongitude();
                String uri = "http://maps.google.com/maps?";
                if (GPS.locAvailable()) uri += "saddr=" + BaseAppData.getAppLocStr(true) + " (Your location)&daddr=" + mapCoordsStr + " (" + Item.getTitle() + ")";
                else uri += "q=" + mapCoordsStr + " (" + Item.getTitle() + ")";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // The intent is limited to the maps package, so when that app is missing
                // isIntentAvailable fails and no activity is started.
                intent.setPackage("com.google.android.apps.maps");
                if (Util.isIntentAvailable(getContext(), intent, "Keine passende App dafür gefunden")) startActivity(intent);

            }
            else if ((url.contains("job") || url.contains("event")) && url.matches(".*_\\d+")) {
                // Job and event links end in _<id>, the digits after the last underscore. For
                // example, "job_42" gives 42. These links are recorded and return false. Other
                // links with these words are handled as the links they are.
                int itemId = Integer.parseInt(url.substring(url.lastIndexOf("_") + 1));
                if (url.contains("job")) {
                    act.sendRequestInfo(Item.getTitle() + " - job");
                    ((ContentItem)Item).setServiceClicked(0,itemId);
                }
                else if (url.contains("event")) {
                    act.sendRequestInfo(Item.getTitle() + " - event");
                    ((ContentItem)Item).setServiceClicked(1,itemId);
                }
            }
            else if (url.contains("tel:")) {
                // tel: and mailto: links, pdf and mp4 files, and http or https links are recorded
                // and return true.
                makeHwxRequest(ACTION_TYPE._Call.index());
                handled = true;
            }
            else if (url.contains("mailto:")) {
                makeHwxRequest(ACTION_TYPE._EMail.index());
                handled = true;
            }
            else if (url.endsWith(".pdf") || url.endsWith(".mp4")) {
                act.sendRequestInfo(Item.getTitle() + " - File");
                handled = true;
            }
            else if (url.contains("http:") || url.contains("https:")) {
                makeHwxRequest(ACTION_TYPE._WebSite.index());
                handled = true;
            }
            else if (url.equals("-")) handled = false;
            else handled = true;

            return handled;
        }
    }
}
