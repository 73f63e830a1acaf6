/*
 * Hosts the web UI bundled in the app's assets inside a full-screen WebView and links it to native
 * Android features. onCreate registers the activity with the application object, starts a
 * background handler thread, sizes the status-bar strip and the WebView, loads index.html with a
 * login or main route and an optional port query, and requests any denied permissions. Each
 * finished asset page is matched to a page constant that recolours the status-bar strip and the
 * root background. Links that leave the asset UI become phone-call or browser intents. Picked
 * portrait images return through onActivityResult and are resolved and scaled on the handler
 * thread, and the resulting URL goes to the application object.
 */
package com.quatero.hedumeeting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.quatero.hedumeeting.util.DisplayUtility;
import com.quatero.hedumeeting.util.FileUtility;
import com.quatero.hedumeeting.util.ImageUtility;
import com.quatero.hedumeeting.util.PHSize;
import com.quatero.hedumeeting.util.StatusBarUtility;
import com.quatero.hedumeeting.util.StringUtility;

import java.io.File;

public class WebViewActivity extends AppCompatActivity {
    private final String mTAG = "WebViewActivity";

    /**
     * Request codes for startActivityForResult; onActivityResult branches on the first two.
     */
    private static final int START_PICK_IMAGE_REQUEST_CODE = 1101;
    private static final int START_PICK_AND_CROP_IMAGE_REQUEST_CODE = 1102;
    private static final int START_SEND_EMAIL_REQUEST_CODE = 1110;
    /**
     * Output file handed to the crop picker. onActivityResult and getImagePath both depend on this
     * exact path string to find the cropped image.
     */
    private static final String ORIGIN_PORTRAIT_IMAGE_FILE_FULL_PATH = "/sdcard/polySDK/orgPortrait.jpg";

    /**
     * Page identifiers that parseNavUrl picks from the current asset URL. Only their distinctness
     * matters: changeStatusBarStyleByWebPage and tryReloadMainPage compare them.
     */
    private static final int PHWV_PAGE_LOGIN = 10;
    private static final int PHWV_PAGE_SERVERURL = 11;
    private static final int PHWV_PAGE_MAIN = 20;
    private static final int PHWV_PAGE_JOIN = 30;
    private static final int PHWV_PAGE_CREATE = 40;
    private static final int PHWV_PAGE_APPOINTMENT = 50;
    private static final int PHWV_PAGE_SCHEDULE = 60;
    private static final int PHWV_PAGE_CONTACTS = 70;
    private static final int PHWV_PAGE_SETTINGS = 80;
    private static final int PHWV_PAGE_MEETING_DETAIL = 90;

    RelativeLayout mMainLayout = null;
    private RelativeLayout mTopView = null;
    private WebView mWebView = null;
    private WebSettings mWebSettings = null;

    /**
     * The background thread and its handler process image results. initInnerEventHandler creates
     * them once and onDestroy tears them down.
     */
    private HandlerThread mHandlerThread = null;
    private InnerEventHandler mInnerEventHandler = null;
    private String mCurNavUrl = "";
    /**
     * Holds the current page constant. It stays 0 until the first asset page finishes loading, so
     * tryReloadMainPage treats that state like any page other than login or main and reloads.
     */
    private int mPageContent = 0;

    /**
     * Request code shared by requestPermissions, through PermissionHelper, and
     * onRequestPermissionsResult.
     */
    private final int permissionReqCode = 2311527;
    private PermissionHelper mPermissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(mTAG, "onCreate()");
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ph_webview_layout);

        StatusBarUtility.setTransparent(this);

        mMainLayout = (RelativeLayout)findViewById(R.id.ph_webview_layout_main);

        PolyHsMeetingApp app = (PolyHsMeetingApp)PolyHsMeetingApp.getContext();
        // Registers this activity so the application object can call back into it; onDestroy
        // passes null to undo this.
        app.setWebViewActivity(this);

        // The order matters here. The handler must exist before any image result arrives, and
        // initWebView must find the views and install the clients before loadUrl, so the first
        // page's onPageFinished reaches handleWebPageNavigation.
        initInnerEventHandler();
        initWebView();
        loadUrl();

        mPermissionHelper = new PermissionHelper(getApplicationContext(), permissionReqCode);
        checkPermission();
    }


    /**
     * Forces fontScale back to 1.0 on every call, so the system font-size setting does not enlarge
     * native text; setTextZoom(100) does the same for web text. It changes the returned
     * Configuration in place and calls updateConfiguration only when the scale differs. For
     * example, a scale of 1.3 is reset on the first call, and later calls see 1.0 and skip the
     * update.
     */
    @Override
    public Resources getResources()
    {
        Resources resources = super.getResources();
        if(resources != null)
        {
            Configuration config=resources.getConfiguration();

            if(config != null)
            {
                if(config.fontScale != 1.0f)
                {
                    config.fontScale=1.0f;
                    resources.updateConfiguration(config, resources.getDisplayMetrics());
                }
            }
        }

        return resources;
    }

    /**
     * Requests only the permissions PermissionHelper reports as denied. If none are denied, no
     * dialog appears.
     */
    private void checkPermission() {
        PolyHsMeetingApp app = (PolyHsMeetingApp)PolyHsMeetingApp.getContext();
        String[] deniedPermissions = mPermissionHelper.getDeniedPermissions();
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            requestPermissions(deniedPermissions, mPermissionHelper.mRequestCode);
        }
    }

    /**
     * The result is only logged; no flow waits for the grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionReqCode == requestCode) {
            Log.i(mTAG, "onRequestPermissionsResult");
        }
    }

    /**
     * Pending pick messages are removed before the thread quits, and quitSafely lets a message
     * that is already running finish. The activity is then deregistered from the application
     * object. Finally the WebView is cleared, pointed at about:blank and destroyed.
     */
    @Override
    protected void onDestroy() {
        Log.d(mTAG,"onDestroy()");
        if(mInnerEventHandler != null){
            mInnerEventHandler.removedAllMessage();
            mInnerEventHandler = null;
        }
        if(mHandlerThread != null){
            mHandlerThread.quitSafely();
            mHandlerThread =null;
        }

        PolyHsMeetingApp app = (PolyHsMeetingApp)PolyHsMeetingApp.getContext();
        app.setWebViewActivity(null);

        if(mWebView != null){
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(mTAG,"onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(mTAG, "onResume()");
        PolyHsMeetingApp app = (PolyHsMeetingApp)PolyHsMeetingApp.getContext();
        // A pending join-to-conference event is acted on only here. If the main page is already
        // showing (return 1), the application is told the page is ready. Otherwise
        // tryReloadMainPage starts a reload (0) or leaves the login page alone (-1).
        if(app.getWillJoinToConfEvent() != null)
        {
            if(tryReloadMainPage() == 1)
            {
                app.appInsertWebPageReadyToWebUIEventHandler();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(mTAG, "onPause()");
        PolyHsMeetingApp app = (PolyHsMeetingApp)PolyHsMeetingApp.getContext();
        // Clearing the event on pause means it is handled only by the resume that follows its
        // being set, never replayed after a later pause.
        app.setWillJoinToConfEvent(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent){
        return super.onKeyDown(keyCode,keyEvent);
    }

    /**
     * Sizes the status-bar strip and the WebView from screen measurements. Views missing from the
     * layout make this a no-op.
     */
    private void relayout(){
        if(mTopView != null && mWebView != null){
            int statusBarH_Px = StatusBarUtility.getStatusHeightPx(this);
            PHSize screenSizePx = DisplayUtility.getScreenSize(this);
            PHSize realScreenSizePx = DisplayUtility.getRealScreenSize(this);

            int screenH_Px = screenSizePx.h;
            int realScreenH_Px = realScreenSizePx.h;
            int NavBarH_Px = 0;
            int assumeNavBarH = 0;
            // The navigation bar height is inferred from real height minus usable height minus
            // status bar height, and only when that gap exceeds the status bar height. Then the
            // larger of this value and the system-reported height is used. For example, real 2340,
            // usable 2160 and status 80 give a gap of 180, so the inferred height is 100. A
            // reported 126 wins, and the WebView height becomes 2340-80-126=2134. A gap of 80 or
            // less leaves the nav height at 0.
            if(realScreenH_Px - screenH_Px > statusBarH_Px){
                NavBarH_Px = realScreenH_Px - screenH_Px - statusBarH_Px;

                assumeNavBarH = StatusBarUtility.getNavigationBarHeight(this);
                if(assumeNavBarH >= NavBarH_Px){
                    NavBarH_Px = assumeNavBarH;
                }
            }

            int webViewH_Px = realScreenH_Px - statusBarH_Px - NavBarH_Px;
            Log.d(mTAG,"relayout(), statusBarH_Px:" + statusBarH_Px + ", webViewH_Px:" + webViewH_Px
                    + ", NavBarH_Px:" + NavBarH_Px + ", assumeNavBarH:" + assumeNavBarH
                    + ", screenH_Px:" + screenH_Px + ", realScreenH_Px:" + realScreenH_Px);

            // The top strip takes exactly the status bar height, and the WebView starts right
            // below it through topMargin and ends above the navigation bar through bottomMargin.
            RelativeLayout.LayoutParams topParam = (RelativeLayout.LayoutParams)mTopView.getLayoutParams();
            topParam.height = statusBarH_Px;
            mTopView.setLayoutParams(topParam);

            RelativeLayout.LayoutParams mainParam = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
            mainParam.topMargin = statusBarH_Px;
            mainParam.bottomMargin = NavBarH_Px;
            mainParam.height = webViewH_Px;
            mWebView.setLayoutParams(mainParam);
        }
    }

    /**
     * Must run after setContentView because it looks up views from the inflated layout.
     */
    private void initWebView() {
        mTopView = (RelativeLayout)findViewById(R.id.ph_webview2_layout_top);
        mWebView = (WebView)findViewById(R.id.ph_webview2);

        relayout();

        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        // Text zoom is fixed at 100% so page text ignores system font scaling, matching the native
        // side in getResources.
        mWebSettings.setTextZoom(100);
        // Cached copies are used even when stale, and the network only when nothing is cached.
        // This is why refreshPrivate clears the cache to get a real reload.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");

        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(mTAG, "WebViewClient.onPageStarted(), url:" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(mTAG, "WebViewClient.onPageFinished(), url:" + url);
                // Only asset UI pages drive status-bar styling. The hash route in the URL, such as
                // #/main, is what parseNavUrl matches.
                if(url.contains("file:///android_asset/web")){
                    handleWebPageNavigation(url);
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String url = request.getUrl().toString();
                Log.d(mTAG, "shouldOverrideUrlLoading(), " + url);

                // anything outside the bundled web UI is handled natively
                if(!url.contains("file:///android_asset/web")){
                    handleRedirectUrl(url);
                    return true;
                }

                // False lets the WebView load asset URLs normally.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // reject connections with invalid certificates
                sslErrorHandler.cancel();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d("","newProgress："+ newProgress);
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d("","onReceivedTitle："+ title);
            }
        });
    }

    /**
     * Picks #/main when a stored login name is non-blank and no re-login is required, otherwise
     * #/login. The re-login flag is reset after it is read, so it forces the login page only once.
     * The port goes after the hash: port 8080 gives index.html#/main?port=8080, and port 0 adds no
     * query.
     */
    private void loadUrl()
    {
        String indexHtmlUrl = "file:///android_asset/web/index.html";

        PolyHsMeetingApp app = (PolyHsMeetingApp)PolyHsMeetingApp.getContext();
        boolean bHadLogined = !StringUtility.isBlank(app.getLoginedSPName());
        boolean needReloginAuth = app.getNeedReLoginAuth();
        if(bHadLogined && !needReloginAuth){
            indexHtmlUrl += "#/main";
        }else{
            indexHtmlUrl += "#/login";
        }
        app.setNeedReLoginAuth(false);

        int wsPort = app.getUsedWSPort();
        if(wsPort != 0){
            indexHtmlUrl += ("?port=" + wsPort);
        }

        mWebView.loadUrl(indexHtmlUrl);
    }

    /**
     * With a non-zero port, the route fragment is wrapped with the index.html prefix and a port
     * suffix: "#/login" with port 9000 becomes index.html#/login?port=9000. With port 0 the
     * argument is loaded as given.
     */
    private void loadPageUrl(String pageUrl)
    {
        String indexHtmlUrl = pageUrl;

        PolyHsMeetingApp app = (PolyHsMeetingApp)PolyHsMeetingApp.getContext();
        int wsPort = app.getUsedWSPort();
        if(wsPort != 0){
            indexHtmlUrl = ("file:///android_asset/web/index.html" + indexHtmlUrl + "?port=" + wsPort);
        }

        mWebView.loadUrl(indexHtmlUrl);
    }

    private void handleWebPageNavigation(String navUrl)
    {
        // Blank URLs are ignored, leaving the recorded page and styling unchanged.
        if(StringUtility.isBlank(navUrl)) {
            return;
        }

        mCurNavUrl = navUrl;
        parseNavUrl(mCurNavUrl);

        changeStatusBarStyleByWebPage(mPageContent);
    }

    /**
     * Substring checks run in this order and the first match wins, so a URL containing both
     * "login" and "main" maps to the login page. A URL that matches nothing leaves mPageContent at
     * its previous value.
     */
    private void parseNavUrl(String navUrl)
    {
        if(navUrl.contains("login")){
            mPageContent = PHWV_PAGE_LOGIN;
            return;
        }

        if(navUrl.contains("serverURL")){
            mPageContent = PHWV_PAGE_SERVERURL;
            return;
        }

        if(navUrl.contains("main")){
            mPageContent = PHWV_PAGE_MAIN;
            return;
        }

        if(navUrl.contains("join")){
            mPageContent = PHWV_PAGE_JOIN;
            return;
        }

        if(navUrl.contains("create")){
            mPageContent = PHWV_PAGE_CREATE;
            return;
        }

        if(navUrl.contains("appointment")){
            mPageContent = PHWV_PAGE_APPOINTMENT;
            return;
        }

        if(navUrl.contains("schedule")){
            mPageContent = PHWV_PAGE_SCHEDULE;
            return;
        }

        if(navUrl.contains("contacts")){
            mPageContent = PHWV_PAGE_CONTACTS;
            return;
        }

        if(navUrl.contains("settings")){
            mPageContent = PHWV_PAGE_SETTINGS;
            return;
        }

        if(navUrl.contains("meetingdetail")){
            mPageContent = PHWV_PAGE_MEETING_DETAIL;
            return;
        }
    }

    /**
     * The first switch colours the status-bar strip per page. Pages without a case, such as the
     * server URL page or 0, leave the strip's colour unchanged. The second switch makes the root
     * background dark only for join and create, and white for every other value.
     */
    private void changeStatusBarStyleByWebPage(int webPage)
    {
        switch(webPage){
            case PHWV_PAGE_LOGIN:
                mTopView.setBackgroundResource(R.color.ph_status_bar_white2_color);
                break;

            case PHWV_PAGE_APPOINTMENT:
            case PHWV_PAGE_SCHEDULE:
            case PHWV_PAGE_CONTACTS:
            case PHWV_PAGE_SETTINGS:
            case PHWV_PAGE_MEETING_DETAIL:
                mTopView.setBackgroundResource(R.color.ph_status_bar_white_color);
                break;

            case PHWV_PAGE_MAIN:
                mTopView.setBackgroundResource(R.color.ph_status_bar_blue_color);
                break;

            case PHWV_PAGE_JOIN:
            case PHWV_PAGE_CREATE:
                mTopView.setBackgroundResource(R.color.ph_status_bar_dark_color);
                break;
        }

        if(mMainLayout != null){
            switch(webPage){
                case PHWV_PAGE_JOIN:
                case PHWV_PAGE_CREATE:
                    mMainLayout.setBackgroundResource(R.color.ph_status_bar_dark_color);
                    break;
                default:
                    mMainLayout.setBackgroundResource(R.color.ph_status_bar_white_color);
                    break;
            }
        }
    }

    /**
     * Only the callto: and goto: prefixes are acted on. Any other external URL is dropped, because
     * shouldOverrideUrlLoading has already returned true for it.
     */
    private void handleRedirectUrl(String redirectUrl)
    {
        if(StringUtility.isBlank(redirectUrl)) {
            return;
        }

        if(redirectUrl.startsWith("callto:")){
            handleCallToUrl(redirectUrl);
            return;
        }
        if(redirectUrl.startsWith("goto:")){
            handleGoToUrl(redirectUrl);
            return;
        }
    }

    private void handleCallToUrl(String callToRul)
    {
        // Splitting on the prefix gives an empty first element and the number second:
        // "callto:12345" gives "tel:12345". A bare "callto:" yields one element and a repeated
        // marker yields three, so both return here.
        String[] parts = callToRul.split("callto:");
        if(parts == null || parts.length != 2 || StringUtility.isBlank(parts[1])){
            return;
        }

        String telUrl = "tel:" + parts[1];
        Log.d(mTAG, "handleCallToUrl(), telUrl:" + telUrl);

        Intent intent = new Intent();
        // ACTION_CALL places the call directly rather than opening the dialer. It needs the
        // CALL_PHONE permission to be granted; without it the dialer opens with the number.
        intent.setAction(checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
        intent.setData(Uri.parse(telUrl));

        startActivity(intent);
    }

    private void handleGoToUrl(String goToUrl)
    {
        String[] parts = goToUrl.split("goto:");
        if(parts == null || parts.length != 2 || StringUtility.isBlank(parts[1])){
            return;
        }

        String httpUrl = parts[1];
        if(!httpUrl.startsWith("http")){
            httpUrl = "https://" + httpUrl;
        }

        Log.d(mTAG, "handleGoToUrl(), httpUrl:" + httpUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(httpUrl));

        startActivity(intent);
    }

    private void reloadLoginPagePrivate()
    {
        // WebView calls must run on the UI thread. A URL that differs only in its fragment may
        // just navigate within the loaded document, and reload makes the page load again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String pageUrl = "#/login";
                loadPageUrl(pageUrl);
                mWebView.reload();
            }
        });
    }

    /**
     * Posted to the UI thread so any thread can call it.
     */
    public void refresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPrivate();
            }
        });
    }

    /**
     * Cache and history are cleared first because LOAD_CACHE_ELSE_NETWORK would otherwise serve
     * cached files. loadUrl then recomputes the route, so a cleared login lands on the login page.
     */
    private void refreshPrivate(){
        if(mWebView != null){
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");

            loadUrl();
        }
    }

    /**
     * Recomputes the route like refreshPrivate but keeps the cache, on the UI thread.
     */
    private void reloadUrlWithoutCleanCache(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(mTAG,"reloadUrlWithoutCleanCache().......");
                loadUrl();
            }
        });
    }

    /**
     * Returns -1 on the login page and does nothing, 1 if the main page is already shown, or 0
     * after queuing a reload on the UI thread. Returning 0 does not mean the reload has finished.
     */
    public int tryReloadMainPage()
    {
        if(mPageContent == PHWV_PAGE_LOGIN){
            Log.d(mTAG, "tryReloadMainPage(), current page is login, do nothing!");
            return -1;
        }
        if(mPageContent == PHWV_PAGE_MAIN){
            Log.d(mTAG, "tryReloadMainPage(), current page is main");
            return 1;
        }

        Log.d(mTAG, "tryReloadMainPage(), will do it!");
        reloadUrlWithoutCleanCache();
        return 0;
    }

    /**
     * Both flows pass a Uri to the background handler, so path resolution and scaling run off the
     * UI thread. Cancelled results and other codes are ignored. The plain pick needs the returned
     * data, while the crop flow ignores it and reads the fixed output file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == START_PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            if(data != null){
                Uri imageUri = data.getData();
                Log.d(mTAG,"onActivityResult(), START_PICK_IMAGE_REQUEST_CODE\nImage URI="+ imageUri.toString());
                mInnerEventHandler.sendPickImgMessage(imageUri);
            }
            return;
        }
        if (requestCode == START_PICK_AND_CROP_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            // the cropped image was written to the output file given to the picker
            Uri imageUri = Uri.fromFile(new File(ORIGIN_PORTRAIT_IMAGE_FILE_FULL_PATH));
            mInnerEventHandler.sendPickImgMessage(imageUri);
            return;
        }
    }

    private void initInnerEventHandler()
    {
        // The guard makes repeated calls create only one thread and handler.
        if (mHandlerThread == null && mInnerEventHandler == null) {
            mHandlerThread = new HandlerThread("WebViewActivity.InnerEventHandler");
            mHandlerThread.start();
            mInnerEventHandler = new InnerEventHandler(mHandlerThread.getLooper());
        }
    }

    /**
     * Processes messages on the looper it is built with, here the background thread. As an inner
     * class it reaches the activity and its constants.
     */
    public class InnerEventHandler extends Handler {
        private static final int EVENT_PICK_IMAGE_RESAULT = 3001;

        /**
         * Pick results are the only message type this handler sends, so this clears all of its
         * pending work.
         */
        public void removedAllMessage(){
            removeMessages(EVENT_PICK_IMAGE_RESAULT);
        }

        /**
         * The no-argument form binds to the calling thread's looper.
         */
        public InnerEventHandler() {
            super();
        }

        public InnerEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_PICK_IMAGE_RESAULT:
                    doPickImgResult((Uri)msg.obj);
                    break;
                default:
                    break;
            }
        }

        public void sendPickImgMessage(Uri uriData){
            // The Uri travels in msg.obj, and handleMessage casts it back.
            sendMessage(obtainMessage(EVENT_PICK_IMAGE_RESAULT, uriData));
        }

        /**
         * The scale target is prepared first, which empties the portrait folder, and then the
         * source path is resolved. ImageUtility writes a 240x240 version and returns a URL that
         * goes to the application object. A blank source path means nothing is sent.
         */
        private void doPickImgResult(Uri pickImgUri)
        {
            if(pickImgUri == null){
                return;
            }

            Log.d(mTAG,"doPickImgResult(), uri=" + pickImgUri.toString());

            PolyHsMeetingApp app = (PolyHsMeetingApp) PolyHsMeetingApp.getContext();

            // The crop output lives in the parent folder, not in the Portrait folder, so the
            // cleanup inside this call does not delete it.
            String scaleFileFullPathName = tryToCreateScaleImagePath();
            String orgImagePath = getImagePath(WebViewActivity.this, pickImgUri);
            if(!StringUtility.isBlank(orgImagePath)){
                Log.d(mTAG, "InnerEventHandler.doPickImgResult(), orgImagePath=" + orgImagePath);

                String portraitUrl = ImageUtility.createPersonalPhotoURL(orgImagePath,240, 240, scaleFileFullPathName);
                Log.d(mTAG, "InnerEventHandler.doPickImgResult(), portraitUrl=" + portraitUrl);

                app.webUIPickPortraitRes(portraitUrl);
            }
        }

        /**
         * The crop output is recognised by its path inside the file Uri. Any other Uri is looked
         * up through the MediaStore DATA column and the first row is used. The result is an empty
         * string when the cursor is null, has no rows or the query throws, and the cursor is
         * closed in every case.
         */
        private String getImagePath(Context context, Uri uri) {
            if(uri.toString().contains(ORIGIN_PORTRAIT_IMAGE_FILE_FULL_PATH)){
                return ORIGIN_PORTRAIT_IMAGE_FILE_FULL_PATH;
            }

            String realPath = "";
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null)// cursor == null 防止android游标返回空值出现崩溃的现象说明，
                // 游标有可能返回的是空值，也就是 null 所以我们要小心对待，不能确定为空的情况下就不要用，
                // 我们通过 if 判断语句进行判断，如果游标为空了，我们就不做处理。
                {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                        realPath = cursor.getString(column_index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }

            return realPath;
        }

        /**
         * Creates the folder and empties it, so only the newest scaled portrait remains, named
         * with the current millisecond time plus ".png". If creating or cleaning the folder fails,
         * a fixed fallback path is returned.
         */
        private String tryToCreateScaleImagePath()
        {
            String portraitFileName = System.currentTimeMillis()+".png";
            String fullGeneratePortraitPath = "/sdcard/polySDK/Portrait";

            boolean bOk = FileUtility.makeDirs(fullGeneratePortraitPath);
            if(bOk){
                bOk = FileUtility.cleanAllInTheDir(fullGeneratePortraitPath);
            }

            String fullFileName;
            if(bOk){
                fullFileName= fullGeneratePortraitPath + "/" + portraitFileName;
            }else {
                fullFileName= "/sdcard/polySDK/portrait.png";
            }

            Log.d(mTAG,"tryToCreateScaleImagePath(), scaleImagePath=" + fullFileName);
            return fullFileName;
        }
    }

    /**
     * The public entry point always uses the crop-and-pick flow.
     */
    public void pickPortraitPhoto()
    {
        startChooseAndCropImage();
    }

    /**
     * Plain gallery pick; onActivityResult handles its result in the first branch.
     */
    private void starChooseImage()
    {
        Intent starIntent=new Intent(Intent. ACTION_PICK);
        starIntent.setType ("image/*");
        startActivityForResult(starIntent, START_PICK_IMAGE_REQUEST_CODE);
    }

    private void startChooseAndCropImage()
    {
        // These crop extras are read only by gallery apps that support cropping. "output" names
        // the file that onActivityResult then reads back.
        Intent starIntent=new Intent(Intent. ACTION_PICK);
        starIntent.setType ("image/*");
        starIntent.putExtra("crop", "true");
        starIntent.putExtra("aspectX", 1);
        starIntent.putExtra("aspectY", 1);
        starIntent.putExtra("output",Uri.fromFile(new File(ORIGIN_PORTRAIT_IMAGE_FILE_FULL_PATH)));
        starIntent.putExtra("outputFormat","JPEG");
        startActivityForResult(starIntent, START_PICK_AND_CROP_IMAGE_REQUEST_CODE);
    }

    /**
     * A payload that does not decode to conference info sends no email.
     */
    public void startSendEmail(WebUIEvent webUIEvent)
    {
        WebUIEventConfInfo confInfo = webUIEvent.decode2ConfInfo();
        if(confInfo != null){
            startEmail("会议邀请", StringUtility.getFormativeConfInfoContent(confInfo), StringUtility.getFormativeConfInfoContentWithHtmlLink(confInfo), true);
        }
    }

    /**
     * All three strings must be non-blank. In HTML mode both plain and HTML bodies are attached,
     * so mail apps that ignore EXTRA_HTML_TEXT still get the text, and the chooser lets the user
     * pick the app.
     */
    private void startEmail(String title, String context, String htmlContext, boolean bHtmlFormat)
    {
        if(StringUtility.isBlank(title) || StringUtility.isBlank(context) || StringUtility.isBlank(htmlContext)){
            Log.e(mTAG, "startEmail(), input parames Error!");
            return;
        }

        Intent data=new Intent(Intent.ACTION_SEND);
        data.putExtra(Intent.EXTRA_SUBJECT, title);
        if(!bHtmlFormat){
            data.setType("text/plain");
            data.putExtra(Intent.EXTRA_TEXT, context);
        }else{
            data.setType("text/html");
            data.putExtra(Intent.EXTRA_TEXT, context);
            data.putExtra(Intent.EXTRA_HTML_TEXT, htmlContext);
        }

        startActivity(Intent.createChooser(data, getResources().getString(R.string.please_select_an_email_app)));
    }

}
