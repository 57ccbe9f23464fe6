/*
 * Shows one creation full screen inside the preview pager: a zoomable still image or a looping
 * video, together with the title, author, credit line, extra info and comment count. newInstance
 * packs the item's fields into arguments and onCreate copies them into fields. onCreateView then
 * looks up every view, and onActivityCreated picks video or image by the mp4 extension before
 * binding text and listeners, so that order must hold. Links open a browser through ACTION_VIEW
 * intents and only log when starting the activity fails. The videoLoaded and mediaError flags
 * decide whether a tap resumes playback or loads the stream again.
 */
package app.creations;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.obvotra.components.activities.MLApplication;
import com.obvotra.components.views.ProgressWheel;
import com.obvotra.components.views.TouchImageView;

import java.util.Locale;

import app.image.GlideHelper;
import app.net.ServerSelector;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

public class PreviewFragment extends Fragment{

    private ProgressWheel progress;
    private ImageView playButton;
    private VideoView videoView;
    String currentPath;
    /**
     * Set by the error listener and not reset in this class. It stops the looping restart and
     * makes the next startVideo load the URI again.
     */
    private boolean mediaError;
    /**
     * True once a URI has been handed to videoView, which lets startVideo resume instead of
     * loading again.
     */
    private boolean videoLoaded;

    View previewBox;
    View playLink;
    LinearLayout infoLayout;
    TextView titleView;
    TextView userView;
    private TouchImageView creationImage;
    TextView createdByView;
    TextView infoView;
    private ImageView effectIcon;
    /**
     * Candidates returned by getIconView; bindDetails makes the chosen one visible.
     */
    ImageView photomontagerIcon, zalrotixIcon, photofacerIcon, superbannerIcon, pixanimatorIcon, paintleIcon, amazonIcon, playIcon;
    TextView commentCountView;
    View commentLink;

    /**
     * Copies of the creation fields, filled by readArguments in onCreate.
     */
    private String app, author, ext, creationId, link, other, previewUrl, title, url, comments, userId;

    /**
     * Keys written here must match the ones readArguments reads, e.g. the creation id goes in
     * under "id" and the preview path under "preview".
     */
    static PreviewFragment newInstance(CreationItem creation) {
        PreviewFragment f = new PreviewFragment();

        // Supply creation info as an argument.
        Bundle args = new Bundle();
        args.putString("app", creation.app);
        args.putString("author", creation.author);
        args.putString("ext", creation.ext);
        args.putString("id", creation.creationId);
        args.putString("link", creation.link);
        args.putString("other", creation.other);
        args.putString("preview", creation.previewPath);
        args.putString("title", creation.title);
        args.putString("url", creation.url);
        args.putString("comments", creation.comments);
        args.putString("user_id", creation.userId);

        f.setArguments(args);

        return f;
    }

    /**
     * Shows the play overlay, makes taps on the preview box toggle between pause and play, clears
     * videoLoaded so the first startVideo loads the URI, and starts playback at once.
     */
    private void setupVideoPlayer() {
        playButton.setVisibility(View.VISIBLE);
        previewBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying())
                    pauseVideo();
                else
                    startVideo();
            }
        });
        videoLoaded = false;
        startVideo();
    }

    /**
     * Maps an app id, ignoring case, to the matching AppConfig constant that the play link opens
     * as a URI; an unknown id gives an empty string.
     */
    private String getAppColor(String a){
        if (a.equalsIgnoreCase("photomontager"))
            return AppConfig.PHOTOMONTAGER_PACKAGE;
        if (a.equalsIgnoreCase("zalrotix"))
            return AppConfig.ZALROTIX_PACKAGE;
        if (a.equalsIgnoreCase("photofacer"))
            return AppConfig.PHOTOFACER_PACKAGE;
        if (a.equalsIgnoreCase("superbanner"))
            return AppConfig.SUPERBANNER_PACKAGE;
        if (a.equalsIgnoreCase("pixanimator"))
            return AppConfig.PIXANIMATOR_PACKAGE;
        if (a.equalsIgnoreCase("paintle"))
            return AppConfig.PAINTLE_PACKAGE;
        return "";
    }

    /**
     * Replaces a known id with its display spelling, e.g. "PAINTLE" becomes Paintle, and keeps any
     * other id as it is. Returns the made_with text, a space and the underlined name.
     */
    private CharSequence buildCreditText(String a){
        String appName ;
        if (a.equalsIgnoreCase("photomontager"))
          appName = "PhotoMontager";
        else if (a.equalsIgnoreCase("zalrotix"))
            appName = "ZalroTix";
        else if (a.equalsIgnoreCase("photofacer"))
            appName = "PhotoFacer";
        else if (a.equalsIgnoreCase("superbanner"))
            appName = "SuperBanner";
        else if (a.equalsIgnoreCase("pixanimator"))
            appName = "PixAnimator";
        else if (a.equalsIgnoreCase("paintle"))
            appName = "Paintle";
        else
            appName = a;
        SpannableString appNameSpannable = new SpannableString(appName);
        SpannableString starts = new SpannableString(getString(StringResources.made_with) + " ");
        appNameSpannable.setSpan(new UnderlineSpan(), 0, appNameSpannable.length(), 0);
        return TextUtils.concat(starts,appNameSpannable);

    }

    /**
     * Six known ids each get their own icon view; any other id, including an empty one, falls back
     * to playIcon.
     */
    private ImageView getIconView(String a){
        if (a.equalsIgnoreCase("photomontager"))
            return photomontagerIcon;
        if (a.equalsIgnoreCase("zalrotix"))
            return zalrotixIcon;
        if (a.equalsIgnoreCase("photofacer"))
            return photofacerIcon;
        if (a.equalsIgnoreCase("superbanner"))
            return superbannerIcon;
        if (a.equalsIgnoreCase("pixanimator"))
            return pixanimatorIcon;
        if (a.equalsIgnoreCase("paintle"))
            return paintleIcon;
        else
            return playIcon;

    }

    /**
     * Every field falls back to an empty string when there are no arguments, but a key missing
     * from existing arguments still yields null from getString.
     */
    private void readArguments(){
        app = getArguments() != null ? getArguments().getString("app") : "";
        author = getArguments() != null ? getArguments().getString("author") : "";
        ext = getArguments() != null ? getArguments().getString("ext") : "";
        creationId = getArguments() != null ? getArguments().getString("id") : "";
        link = getArguments() != null ? getArguments().getString("link") : "";
        other = getArguments() != null ? getArguments().getString("other") : "";
        previewUrl = getArguments() != null ? getArguments().getString("preview") : "";
        title = getArguments() != null ? getArguments().getString("title") : "";
        url = getArguments() != null ? getArguments().getString("url") : "";
        comments = getArguments() != null ? getArguments().getString("comments") : "";
        userId = getArguments() != null ? getArguments().getString("user_id") : "";
    }

    /**
     * Picks the still image: lg_<id>.jpg for mp4 creations and orig_<id>.jpg for everything else,
     * both under /feature on the CDN.
     */
    private String getMediaPath(String creationId, String ext) {
        if (ext.equals("mp4"))
            return ServerSelector.getCdnServer(getActivity()) + "/feature/lg_" + creationId + ".jpg";
        else
            return ServerSelector.getCdnServer(getActivity()) + "/feature/orig_" + creationId + ".jpg";
    }

    /**
     * Fills the info panel once the views exist. The title and the comment link share
     * openListener, which opens the creation page on the assets server.
     */
    private void bindDetails() {
        View.OnClickListener openListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(ServerSelector.getAssetsServer(getActivity()) + "/creations/" + creationId));
                    startActivity(browserIntent);
                } catch (Exception pe) {
                    AppUtils.logError("link", "Cannot open link");
                }
            }
        };

        // English shows " by author", with the by string lowercased in the default locale, while
        // other languages show " (author)". Title and author are underlined so they read as links.
        SpannableString titleClick = new SpannableString(title);
        SpannableString byClick = new SpannableString(" "+getString(StringResources.by).toLowerCase(Locale.getDefault()) + " ");
        SpannableString authorClick = new SpannableString(author);
        SpannableString obraceClick = new SpannableString(" (");
        SpannableString cbraceClick = new SpannableString(")");
        titleClick.setSpan(new UnderlineSpan(), 0, titleClick.length(), 0);
        authorClick.setSpan(new UnderlineSpan(), 0, authorClick.length(), 0);

        if (AppUtils.getLanguageCode(getActivity()).equals("en")){
            userView.setText(TextUtils.concat(byClick,authorClick));
        }
        else{
            userView.setText(TextUtils.concat(obraceClick, authorClick, cbraceClick));
        }
        titleView.setText(titleClick);
        titleView.setOnClickListener(openListener);
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("http://creations.example/user-creations.php?user_id="+userId));
                    startActivity(browserIntent);

                } catch (Exception pe) {
                    AppUtils.logError("link", "Cannot open link");
                }
            }
        });

        // Stacks the info panel vertically when the display is at most 480 dp wide, converted to
        // pixels, and lays it out side by side otherwise; onConfigurationChanged repeats the same
        // test.
        if (AppUtils.getDisplayWidth(getActivity().getWindowManager().getDefaultDisplay()) <= AppUtils.dpToPxFloat(getActivity(),480))
            infoLayout.setOrientation(LinearLayout.VERTICAL);
        else
            infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        createdByView.setText(buildCreditText(app));
        // Only the matching icon is made visible; the other icons keep whatever visibility the
        // layout gives them.
        effectIcon = getIconView(app);
        effectIcon.setVisibility(View.VISIBLE);
        // Opens the getAppColor value for the creation's app as a URI, and logs a market error
        // when starting the activity fails.
        playLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(getAppColor(app)));
                    startActivity(browserIntent);

                } catch (Exception pe) {
                    AppUtils.logError("market", "Error launching market app");
                }
            }
        });

        // Missing or empty extra text hides the info line completely rather than leaving a blank
        // row.
        if (other == null || other.equals(""))
            infoView.setVisibility(View.GONE);
        else {
            infoView.setText(other);
            infoView.setVisibility(View.VISIBLE);
        }
        commentLink.setOnClickListener(openListener);

        // The count text is parsed as a decimal integer, so "3" shows the badge with 3 and "0"
        // hides it.
        if (Integer.parseInt(comments) > 0) {
            commentCountView.setText(comments);
            commentCountView.setVisibility(View.VISIBLE);
        }else
            commentCountView.setVisibility(View.GONE);


    }

    /**
     * Shows the progress wheel, loads the still from getMediaPath into the zoomable image, and
     * hides the wheel in the callback passed to loadUrlWithCallback.
     */
    private void loadImage() {
        AppUtils.logDebug("load image", "mImage "+ creationImage);
        AppUtils.logDebug("load image", "previewProgress "+ progress);
        progress.setVisibility(View.VISIBLE);

        currentPath = getMediaPath(creationId, ext);
        AppUtils.logDebug("preview", "creation " + currentPath);
        if (currentPath != null)
            GlideHelper.loadUrlWithCallback(getActivity(), currentPath, creationImage, 0, new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Handles three cases. If the video is already playing, nothing happens; if it is loaded and
     * no error was recorded, playback resumes. Otherwise, on the first call or after an error, it
     * sets the orig_<id>.mp4 URI, marks the video as loaded and installs the listeners.
     */
    protected void startVideo() {
        if (videoView.isPlaying())
            return;
        playButton.setVisibility(View.GONE);
        // After an error a tap loads the stream again instead of resuming it.
        if (videoLoaded && !mediaError) {
            videoView.start();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        String videoPath = getVideoPath(creationId);
        videoView.setVideoURI(Uri.parse(videoPath));
        videoLoaded = true;
        videoView.start();
        // With no media controller, playback is driven by taps on the preview box.
        videoView.setMediaController(null);
        // Once the clip is prepared, hides the wheel and turns on looping; start is called again
        // only when the player is not already running.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progress.setVisibility(View.GONE);
                mp.setLooping(true);
                // close the progress bar and play the video
                if (!mp.isPlaying())
                    mp.start();
            }
        });

        // Restarts a stopped clip on completion unless an error was recorded, so a failing stream
        // is not restarted over and over.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!mp.isPlaying()) {
                    if (!mediaError){
                        mp.start();
                    }
                }
            }
        });

        // Returning false lets MediaPlayer go on to call the completion listener, which sees
        // mediaError and does not restart. The flag also makes the next tap load the stream again.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AppUtils.logError("videoview", "not supported video format");
                mediaError = true;
                return false;
            }
        });

    }

    /**
     * Pauses and shows the play overlay again. The next tap goes through startVideo, which resumes
     * because videoLoaded is still set.
     */
    protected void pauseVideo() {
        // pause playback
        videoView.pause();
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after onCreate and onCreateView, so the argument fields and views are ready. An
     * IllegalStateException thrown during setup is logged instead of propagating.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            AppUtils.logDebug("PreviewFragment", "onCreate");

            //checks if video or not
            if (ext.equals("mp4")){
                setupVideoPlayer();
            }
            else {
                loadImage();
            }
            bindDetails();
        } catch (IllegalStateException e) {
            AppUtils.logError("PreviewFragment", ""+e);
        }

    }

    /**
     * Waits 200 ms before reading the display width again and repeating the 480 dp orientation
     * test from bindDetails.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        infoLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.getDisplayWidth(getActivity().getWindowManager().getDefaultDisplay()) <= AppUtils.dpToPxFloat(getActivity(),480))
                    infoLayout.setOrientation(LinearLayout.VERTICAL);
                else
                    infoLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
        }, 200);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the arguments here so ext and creationId are set before onActivityCreated uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /**
     * Without a container no view is built, and every view field stays null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        ViewGroup rootView = (ViewGroup) inflater
                .inflate(LayoutIds.user_creation_preview, container, false);

        playButton = (ImageView) rootView.findViewById(ViewIds.usercreationpreview_play);
        progress = (ProgressWheel) rootView.findViewById(ViewIds.usercreationpreview_progress);
        videoView = (VideoView) rootView.findViewById(ViewIds.usercreationpreview_video);

        previewBox =  rootView.findViewById(ViewIds.usercreation_preview_box);
        infoLayout = (LinearLayout) rootView.findViewById(ViewIds.usercreationpreview_creationlayout);
        titleView = (TextView) rootView.findViewById(ViewIds.usercreationpreview_creationtitle);
        userView = (TextView) rootView.findViewById(ViewIds.usercreationpreview_creationuser);
        creationImage = (TouchImageView)rootView.findViewById(ViewIds.usercreation_imageview);
        createdByView = (TextView) rootView.findViewById(ViewIds.usercreationpreview_createdby);
        playLink = rootView.findViewById(ViewIds.usercreationpreview_created_playlink);
        infoView = (TextView) rootView.findViewById(ViewIds.usercreationpreview_creationinfo);
        photomontagerIcon = (ImageView) rootView.findViewById(ViewIds.usercreation_icon_photomontager);
        zalrotixIcon = (ImageView) rootView.findViewById(ViewIds.usercreation_icon_zalrotix);
        photofacerIcon = (ImageView) rootView.findViewById(ViewIds.usercreation_icon_photofacer);
        superbannerIcon = (ImageView) rootView.findViewById(ViewIds.usercreation_icon_superbanner);
        pixanimatorIcon = (ImageView) rootView.findViewById(ViewIds.usercreation_icon_pixanimator);
        paintleIcon = (ImageView) rootView.findViewById(ViewIds.usercreation_icon_paintle);
        amazonIcon = (ImageView) rootView.findViewById(ViewIds.usercreation_amazon);
        playIcon = (ImageView) rootView.findViewById(ViewIds.usercreation_playicon);
        commentCountView = (TextView) rootView.findViewById(ViewIds.usercreation_commentnumber);
        commentLink = rootView.findViewById(ViewIds.usercreationpreview_created_commentlink);

        return rootView;
    }

    /**
     * When refWatchEnabled is set, the destroyed fragment is handed to the watcher that
     * MLApplication provides.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (AppConfig.refWatchEnabled)
            MLApplication.getWatcher(getActivity()).watch(this);
    }

    /**
     * The stream sits on the CDN at /feature/orig_<id>.mp4, next to the stills.
     */
    private String getVideoPath(String creationId) {
        return ServerSelector.getCdnServer(getActivity()) + "/feature/orig_" + creationId + ".mp4";
    }

}
