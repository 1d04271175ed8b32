/*
 * Shows one article inside a swipeable pager. onCreate stores the page position in a
 * PageViewModel. When the view is built, it observes that position and loads the matching article
 * from the host DetailArticleActivity's reduced list. Loading fills the header, wires every button
 * and fetches the page with Jsoup on a background thread; the reduced HTML then goes to a
 * ClickableWebView on the UI thread. Flags set by that fetch decide whether a refresh button or an
 * error-mail button appears. A nested WebChromeClient swaps the activity content to a full-screen
 * video container and back, sharing Utility.videoIsPlaying with onConfigurationChanged so rotation
 * during video does not rebuild the page.
 */
package com.BelnoVia.belnovia.ViewPager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.BelnoVia.belnovia.BuildConfig;
import com.BelnoVia.belnovia.End_activities.DisplayImage;
import com.BelnoVia.belnovia.Others.Functions.ReadArticle;
import com.BelnoVia.belnovia.Others.Listeners.OnWebViewClicked;
import com.BelnoVia.belnovia.Others.Objects.ARTICLE;
import com.BelnoVia.belnovia.Others.Utility;
import com.BelnoVia.belnovia.Others.Views.ClickableWebView;
import com.BelnoVia.belnovia.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DetailArticleFragment extends Fragment implements OnWebViewClicked {

    /**
     * Bundle key that carries the pager position from newInstance to onCreate.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private PageViewModel pageViewModel;
    private Activity mainAct;
    private String urlArticle, nomSource;
    private ClickableWebView webView;
    private FloatingActionButton buttonActualiser, buttonSendMail;
    /**
     * True while this article's title is in the stored saved list; it decides whether the save
     * button removes or adds.
     */
    private boolean dejaSave = false;
    private List<ARTICLE> save = new ArrayList<>();
    /**
     * ERRORstate is raised by a failed fetch or by the content checks; error_connection is raised
     * only by an IOException and picks the refresh button over the mail button.
     */
    private boolean ERRORstate = false, error_connection = false;
    /**
     * Goes into the error-report mail body, so it keeps this default text until a fetch error
     * replaces it.
     */
    private String ERRORtext = "No data associated with this error";
    private ConstraintLayout layoutArticleDetail;
    /**
     * The activity's pager view, hidden and reinstalled as the activity content around full-screen
     * video.
     */
    private View mContentView;
    /**
     * Non-null only while a web video is shown full screen; both show and hide use it as the
     * guard.
     */
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Orientation captured when video enters full screen, compared on exit to decide whether to
     * replay a skipped configuration change.
     */
    private int initialOrientation;

    /**
     * Putting the position in the arguments rather than a field lets it survive fragment
     * recreation, since onCreate reads it back from there.
     */
    public static DetailArticleFragment newInstance(int index) {
        DetailArticleFragment fragment = new DetailArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached because the background fetch later posts its UI work through this activity;
        // requireActivity throws if the fragment is not attached.
        mainAct = requireActivity();
        // Scoped to this fragment, so each pager page keeps its own position.
        pageViewModel = ViewModelProviders.of(this).get(PageViewModel.class);
        // Falls back to position 1 when no arguments were set.
        int index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        pageViewModel.setIndex(index);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.lay_detail_article, container, false);
        // The observer runs each time a new view lifecycle starts, including after the
        // detach/attach in onConfigurationChanged, so the page reloads then. The cast requires the
        // host to be DetailArticleActivity, and the position indexes its reduced list.
        pageViewModel.getIndex().observe(getViewLifecycleOwner(), integer -> loadDetailArticlePage(root, ((DetailArticleActivity) mainAct).CurrentListPagerREDUCED.get(integer), getContext()));
        return root;
    }

    /**
     * Fills the header from the article, starts the page fetch, then installs the save, share,
     * menu, refresh, mail and tip-banner handlers; every handler captures this article's title and
     * link.
     */
    private void loadDetailArticlePage(View root, ARTICLE article, Context context) {

        String imageLink = Utility.getImageLinkOriginal(article.imageLink);
        String titlePrecedent = article.titlePrecedent;

        // A stored text size of "-2" is reset to "1" before the page is rendered.
        if (Utility.getDataVar(context, "tailletexte").equals("-2")) {
            Utility.setDataVar(context, "tailletexte", "1");
        }

        urlArticle = article.link;
        Log.d("URL === ", urlArticle);
        // The source name is taken from the untrimmed link, before the trimming below.
        nomSource = Utility.getNomSourceFromArticleLink(urlArticle);

        // Keep only the https link up to and including ".html"
        if (urlArticle.contains("01net")) {
            // indexOf gives the start of ".html", so adding 5, its length, keeps the extension and
            // drops anything after it; if either marker is missing, indexOf returns -1 and
            // substring throws.
            int urlStart = urlArticle.indexOf("https");
            int urlEnd = urlArticle.indexOf(".html");
            urlArticle = urlArticle.substring(urlStart, urlEnd + 5);
        }

        String dateArticle = article.date;
        // Looked up on the activity, not on root, because full-screen video replaces the whole
        // activity content.
        mContentView = mainAct.findViewById(R.id.view_pager);
        buttonActualiser = root.findViewById(R.id.fabREFRESH);
        layoutArticleDetail = root.findViewById(R.id.layoutArticleDetail);
        buttonSendMail = root.findViewById(R.id.fabMAIL);
        webView = root.findViewById(R.id.webview);
        // JavaScript and gesture-free playback allow embedded media in articles; the transparent
        // background lets the layout colour show through.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Taps on images inside the page come back through onClick below.
        webView.setOnWebViewClickListener(this);
        webView.setWebChromeClient(new MyWebChromeClient());
        ImageView imageView = root.findViewById(R.id.imageViewTopDetail);
        TextView textViewTitle = root.findViewById(R.id.textViewTitle);
        TextView textViewSource = root.findViewById(R.id.textViewSource);
        FloatingActionButton buttonOption = root.findViewById(R.id.fabTROISPOINTS);
        FloatingActionButton buttonShare = root.findViewById(R.id.fabSHARE);
        FloatingActionButton buttonSave = root.findViewById(R.id.fabSAVE);

        Utility.loadImageWithGlide(context, imageView, imageLink);
        // Justification only exists from API 26, so older devices keep the default alignment.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            textViewTitle.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        textViewTitle.setText(titlePrecedent);
        textViewSource.setText(nomSource);

        if (urlArticle != null) {
            getWebsite(urlArticle, context);
        }

        imageView.setOnClickListener(v -> {
            Intent intent = new Intent(context, DisplayImage.class);
            intent.putExtra("urlimage", imageLink);
            context.startActivity(intent);
        });

        // Saved entries are matched by title, ignoring case, and the first match tints the button
        // and sets dejaSave.
        save = Utility.getDataList(context, "SavedArticles");
        for (ARTICLE articlesave : save) {
            if (articlesave.titlePrecedent.equalsIgnoreCase(titlePrecedent)) {
                buttonSave.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                dejaSave = true;
                break;
            }
        }

        Utility.deleteOldArticles(context);

        //*************** Dialog Tip **********************
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // The same editor serves the donation buttons and the one-time banner flag below.
        SharedPreferences.Editor editor = prefs.edit();
        LinearLayout banner = root.findViewById(R.id.banner);
        Button bannerleftButton = root.findViewById(R.id.bannerLeftButton);
        Button bannerrightButton = root.findViewById(R.id.bannerRightButton);

        // The left button only hides the banner; it writes no preference.
        bannerleftButton.setOnClickListener(v -> banner.setVisibility(View.GONE));

        bannerrightButton.setOnClickListener(v -> {

            final Dialog tipDialog = new Dialog(context);
            tipDialog.setContentView(R.layout.dialog_tip);
            ImageButton buttonTipeee = tipDialog.findViewById(R.id.button_tipeee);
            ImageButton buttonPayPal = tipDialog.findViewById(R.id.button_paypal);

            buttonTipeee.setOnClickListener(v2 -> {
                // Each donation choice writes its own negative launch count to the "apprater"
                // preferences, -100 here and -130 for the other, before opening the link.
                editor.putLong("launch_count", -100).apply();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tipeee.com/sample-page")));
                tipDialog.dismiss();
                banner.setVisibility(View.GONE);
            });

            buttonPayPal.setOnClickListener(v2 -> {
                editor.putLong("launch_count", -130).apply();
                // The two donation links differ only in currency: EUR when Utility.isFrench, USD
                // otherwise.
                if (Utility.isFrench()) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations@mail.example&lc=US&item_name=AppyGeek&no_note=0&cn=&currency_code=EUR&bn=PP-DonationsBF:btn_donateCC_LG.gif:NonHosted")));

                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations@mail.example&lc=US&item_name=AppyGeek&no_note=0&cn=&currency_code=USD&bn=PP-DonationsBF:btn_donateCC_LG.gif:NonHosted")));
                }
                tipDialog.dismiss();
                banner.setVisibility(View.GONE);
            });

            tipDialog.show();
        });

        // The flag is cleared as soon as the banner is shown, so it appears once per time the flag
        // is set.
        if (prefs.getBoolean("showtipbanner", false)) {
            banner.setVisibility(View.VISIBLE);
            editor.putBoolean("showtipbanner", false).apply();
        }
        //*************** Dialog Tip **********************

        buttonOption.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.getMenuInflater().inflate(R.menu.detailarticle_option_menu, popupMenu.getMenu());
            // Only "open in browser" returns true; refresh breaks out and returns false. Refresh
            // clears ERRORstate so the new fetch is not judged by the previous failure.
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_detailarticle_ouvrirdansnav:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlArticle)));
                        return true;
                    case R.id.menu_detailarticle_rafraichir:
                        ERRORstate = false;
                        if (urlArticle != null) {
                            getWebsite(urlArticle, context);
                        }
                        break;
                }
                return false;
            });
            popupMenu.show();
        });

        buttonSave.setOnClickListener(v -> {
            // Read again: another page of the pager may have saved or removed an article since.
            save = Utility.getDataList(context, "SavedArticles");
            // Removal drops only the first entry whose title matches case-insensitively; adding
            // stores the trimmed link and date. Either way the whole list is written back.
            if (dejaSave) {
                buttonSave.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorNearWhite)));

                for (Iterator<ARTICLE> iterator = save.iterator(); iterator.hasNext(); ) {
                    ARTICLE saved = iterator.next();
                    if (saved.titlePrecedent.equalsIgnoreCase(titlePrecedent)) {
                        iterator.remove();
                        break;
                    }
                }
                dejaSave = false;
            } else {
                buttonSave.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                save.add(new ARTICLE(imageLink, titlePrecedent, urlArticle, dateArticle, null, null, false, false));
                dejaSave = true;
            }
            Utility.setDataList(save, requireContext(), "SavedArticles");
        });

        buttonShare.setOnClickListener(v -> {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Shared text is the title, a blank line, the link, then the source credit line built
            // from string resources.
            String publiepar = " :\n\n" + urlArticle + "\n\n" + getString(R.string.publiepar) + " " + nomSource + getString(R.string.lusurappygeek);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Appy Geek");
            shareIntent.putExtra(Intent.EXTRA_TEXT, titlePrecedent + publiepar);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.partagerlelien) + " " + urlArticle));

        });

        // The button hides itself and only reappears if this fetch fails again with a connection
        // error.
        buttonActualiser.setOnClickListener(v -> {
            ERRORstate = false;
            if (urlArticle != null) {
                getWebsite(urlArticle, context);
            }
            buttonActualiser.setVisibility(View.GONE);
        });

        buttonSendMail.setOnClickListener(v -> {
            // The report gathers app version and build, source, link and the last error text,
            // leaving the user's message at the end.
            String body = "App version : " + BuildConfig.VERSION_NAME + " (build " + BuildConfig.VERSION_CODE + ")" + "\n\n" +
                    "Source : " + nomSource + "\n\n" +
                    "URL : " + urlArticle + "\n\n" +
                    "Error : " + ERRORtext + "\n\n\n" +
                    "Message : ";
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare "mailto:" limits the chooser to mail apps.
            mailIntent.setData(Uri.parse("mailto:"));
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mailcontact)});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.error_detail_article));
            mailIntent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(mailIntent, "Email via ..."));
        });
    }

    @Override
    public void onClick(String data) {
        Intent intent = new Intent(getContext(), DisplayImage.class);
        intent.putExtra("urlimage", data);
        requireContext().startActivity(intent);
    }

    /**
     * Fetches and parses the page off the main thread, then reduces it, applies the error checks
     * and loads the result into the web view on the UI thread.
     */
    private void getWebsite(final String url, Context context) {

        // A one-slot array because the lambda cannot reassign a captured local; the thread fills
        // the slot and the UI runnable reads it.
        final StringBuilder[] contentArticle = {new StringBuilder()};
        new Thread(() -> {
            try {
                Document docSource;
                // Links containing these two markers are downloaded with ReadArticle.getHtml and
                // then parsed; all others go straight through Jsoup.connect with a browser user
                // agent and referrer.
                if (url.contains("edn.com") || url.contains("omgubuntu")) {
                    docSource = Jsoup.parse(ReadArticle.getHtml(url));
                } else {
                    docSource = Jsoup.connect(url).userAgent("Mozilla").referrer("http://www.qwant.com").get();
                }
                contentArticle[0] = ReadArticle.getContentSite(context, docSource, url);
            } catch (IOException e) {
                // On IOException the builder is still empty, so the connection message becomes the
                // content, and error_connection later selects the refresh button.
                error_connection = true;
                ERRORstate = true;
                ERRORtext = context.getString(R.string.problemconnection);
                ERRORtext = ERRORtext + "<br><br>Error : " + e.getMessage() + "\n";
                contentArticle[0].append(ERRORtext);
            }

            // The web view and buttons may only be touched on the main thread, so all further work
            // is posted there.
            mainAct.runOnUiThread(() -> {
                String newcontent = ReadArticle.reductContent(contentArticle[0].toString(), url, nomSource);
                // A reduced result under 50 characters counts as an empty page; for example, 30
                // characters replace ERRORtext with the empty-page message. This check also runs
                // after a connection failure, while error_connection still selects the refresh
                // button.
                if (newcontent.length() < 50) {
                    ERRORstate = true;
                    ERRORtext = context.getString(R.string.problememptypage);
                } else if (!Utility.isSourceValid_byName(nomSource)) {
                    ERRORstate = true;
                    ERRORtext = context.getString(R.string.problemsourceunknown);
                }
                if (ERRORstate) {
                    // On any error the whole page is replaced by a single heading with the
                    // message.
                    newcontent = "<H3>" + ERRORtext + "</H3>";
                    if (error_connection) buttonActualiser.setVisibility(View.VISIBLE);
                    else buttonSendMail.setVisibility(View.VISIBLE);
                }

                String mime = "text/html";
                String encoding = "UTF-8";

                newcontent = ReadArticle.convertToStandardHTML(context, newcontent);
                // A fixed https base URL is given so relative links and embeds in the reduced HTML
                // resolve against an https origin.
                webView.loadDataWithBaseURL("https://www.twitter.com", newcontent, mime, encoding, null);
            });

        }).start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Skipped while video is full screen so the custom view is not torn down. Padding is 144
        // dp per side in landscape; at density 2.0, 144 × 2 + 0.5 = 288.5 truncates to 288 px. It
        // reads the current configuration, not newConfig, then detaches and reattaches the
        // fragment to rebuild its view.
        if (!Utility.videoIsPlaying) {
            int side = (int) (144 * getResources().getDisplayMetrics().density + 0.5f);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutArticleDetail.setPadding(side, 0, side, 0);
            } else {
                layoutArticleDetail.setPadding(0, 0, 0, 0);
            }
            requireActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handles the web view's full-screen video by moving the video into a container that becomes
     * the whole activity content, then restoring the pager.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Set before anything else so a rotation while the video is shown skips the rebuild in
            // onConfigurationChanged.
            Utility.videoIsPlaying = true;
            initialOrientation = mainAct.getResources().getConfiguration().orientation;
            FrameLayout.LayoutParams fullscreencontainerlayout = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // A second show request while one video is already shown is refused at once through
            // its callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The pager is hidden and the video is wrapped in a black full-screen container that
            // becomes the activity content, with orientation unlocked.
            mContentView.setVisibility(View.GONE);
            mCustomViewContainer = new FrameLayout(requireContext());
            mCustomViewContainer.setLayoutParams(fullscreencontainerlayout);
            mCustomViewContainer.setBackgroundResource(android.R.color.black);
            view.setLayoutParams(fullscreencontainerlayout);
            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
            mainAct.setContentView(mCustomViewContainer);
            mainAct.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mainAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        @Override
        public void onHideCustomView() {
            // Does nothing when no video is shown, so repeated hide calls are harmless.
            if (mCustomView == null) {
                return;
            }

            Utility.videoIsPlaying = false;
            // The stored "orientation" setting decides what follows: "true" leaves rotation free,
            // anything else forces portrait.
            if (Utility.getDataVar(requireContext(), "orientation").equals("true")) {
                mainAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // The video is detached and its callback notified before the pager comes back.
            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomView = null;
            mCustomViewCallback.onCustomViewHidden();
            mainAct.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mContentView.setVisibility(View.VISIBLE);
            // The pager must leave its old parent before setContentView, which rejects a view that
            // already has a parent.
            if (mContentView.getParent() != null) {
                ((ViewGroup) mContentView.getParent()).removeView(mContentView);

            }
            mainAct.setContentView(mContentView);

            // If the device turned during playback and rotation is allowed, the skipped
            // configuration change is replayed here to set padding and rebuild.
            if (initialOrientation != requireContext().getResources().getConfiguration().orientation &&
                    Utility.getDataVar(requireContext(), "orientation").equals("true")) {
                onConfigurationChanged(new Configuration());
            }
        }
    }
}
