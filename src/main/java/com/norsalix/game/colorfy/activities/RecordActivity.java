/*
 * Replays the recorded painting of one picture, chosen by the PICTURE_ID extra, and offers saving
 * the video and sharing an exported image. onCreate resolves the picture and either builds the UI
 * at once or defers setupUi until the art data reports it has loaded. setupUi must run before any
 * click, since it inflates the layout, finds the views and attaches the shared click listener.
 * Saving and sharing go through MediaStorage's async exports behind a progress dialog. Two flags
 * remember a successful video save and a ready share image, so later taps skip the export.
 * onResume and the load callback restart the replay, and onDestroy releases the view and the art
 * data.
 */
package com.norsalix.game.colorfy.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.analytics.AppLogger;
import com.talsaria.analytics.ClickLogger;
import com.talsaria.localization.Localization;
import com.talsaria.util.ToastView;
import com.ihs.app.analytics.EventTracker;
import com.ihs.app.framework.activity.BaseActivity;
import com.ihs.commons.config.AppConfig;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.dialog.VideoProgressDialog;
import com.norsalix.game.colorfy.platform.support.util.FileProviderHelper;
import com.norsalix.game.colorfy.framework.analytics.PictureStats;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.TaskQueue;
import com.norsalix.game.colorfy.painting.view.RecordView;
import com.norsalix.game.colorfy.video.ExportCallback;
import com.norsalix.game.colorfy.video.MediaStorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RecordActivity extends BaseActivity {
    private static final String TAG = "e";

    private RecordView recordView;
    private ImageView backButton;
    private ImageView replayButton;
    private ImageView downloadButton;
    private ImageView instagramButton;
    private ImageView otherButton;

    private VideoProgressDialog progressDialog;

    private PictureLevel picture;

    /**
     * Set from the last save result; when true, later download taps show a tip instead of
     * exporting again.
     */
    private boolean videoDownloaded = false;
    /**
     * Shared by both share buttons, so one successful bitmap export serves both share targets.
     */
    private boolean shareFileReady = false;

    private TaskQueue.TaskListener dataLoadedListener = null;

    private PageLauncher.DrawSourceExtra showDrawSource;

    private ToastView tipsToast;
    /**
     * Config value in seconds, defaulting to 3 and converted to milliseconds: 3 becomes 3000.
     */
    private int tipsDurationMs = AppConfig.getInt(3, new String[]{"Application", "tips_duration"}) * 1000;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String pictureId = intent.getStringExtra("PICTURE_ID");
        showDrawSource = (PageLauncher.DrawSourceExtra) intent.getSerializableExtra("show_draw_source");

        picture = PictureManager.getInstance().findItem(pictureId);
        // an id the app does not know has nothing to replay
        if (picture == null) {
            finish();
            return;
        }
        // When the resolved picture has the default picture's image path, the method only logs and
        // returns. The activity is left without a content view and without the analytics log
        // below.
        if (picture.getImagePath().equals(PictureManager.getInstance().getDefaultPicture().getImagePath())) {
            AppLogger.log("record_get_default_meta");
            return;
        }
        ArtProvider pictureData = picture.getPictureData();
        // onResume runs after onCreate while recordView is still null, so its resetRecord does
        // nothing. The deferred callback therefore calls resetRecord itself once the UI exists.
        if (!pictureData.isLoaded()) {
            dataLoadedListener = new TaskQueue.TaskListener() {
                @Override
                public void onFinished() {
                    setupUi();
                    resetRecord();
                }
            };
            pictureData.setUpdateListener(dataLoadedListener);
        } else {
            setupUi();
        }

        // Logs two topics, one from the launch source and one from the picture's open reason
        // combined with that source.
        com.norsalix.game.colorfy.framework.analytics.EventLogger.logPictureClickTopics(new String[]{PictureStats.topicForPicture(showDrawSource), PictureStats.topicForEvent(picture.getOpenReason(), showDrawSource)});
    }

    /**
     * Order matters: the layout must be set before findViews, and the views must be found before
     * bindRecordView and setClickListeners use them.
     */
    private void setupUi() {
        setContentView(R.layout.activity_record);

        findViews();

        bindRecordView();

        setClickListeners();
    }

    private void findViews() {
        recordView = findViewById(R.id.record_view);
        backButton = findViewById(R.id.btn_back);
        replayButton = findViewById(R.id.btn_replay);
        downloadButton = findViewById(R.id.btn_download);
        instagramButton = findViewById(R.id.btn_ins);
        otherButton = findViewById(R.id.btn_others);
        progressDialog = new VideoProgressDialog(this, R.style.VideoProgressDialog);
        tipsToast = findViewById(R.id.record_tips_text);
        // Keeps the tip 70 narrower than the reported screen width.
        tipsToast.setMaxWidth(DisplayUtils.getScreenWidth() - 70);
    }

    private void bindRecordView() {
        recordView.setPictureData(picture.getImagePath());
        // The replay button stays hidden during a replay and is shown only when the record view
        // reports that it has finished.
        recordView.setRecordCompleteListener(new RecordView.RecordCompleteListener() {
            @Override
            public void onRecordComplete() {
                replayButton.setVisibility(View.VISIBLE);
            }
        });
        com.norsalix.game.colorfy.framework.analytics.EventLogger.logSharePageShow(showDrawSource, picture, true);

        ((TextView)findViewById(R.id.instagram_text)).setText(Localization.getInstance().getString("400007", "Instagram"));
        ((TextView)findViewById(R.id.save_image_text)).setText(Localization.getInstance().getString("400008", "Save Image"));
        ((TextView)findViewById(R.id.more_text)).setText(Localization.getInstance().getString("400009", "More"));
    }

    private void setClickListeners() {
        backButton.setOnClickListener(clickListener);
        replayButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        instagramButton.setOnClickListener(clickListener);
        otherButton.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all five buttons and tells them apart by identity against the button
     * fields. As a field it already exists when setClickListeners attaches it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                ClickLogger.logClick("share_cancel");
                finish();
            } else if (view == replayButton) {
                replayButton.setVisibility(View.INVISIBLE);
                recordView.startReplay();
            } else if (view == downloadButton) {
                ClickLogger.logClick("share_save");
                if (videoDownloaded) {
                    showTips("500090", "Video has already been downloaded.");
                } else {
                    progressDialog.show();
                    MediaStorage.saveVideoAsync(picture, new ExportCallback() {
                        @Override
                        public void onResult(MediaStorage.MediaType type, boolean succeeded) {
                            dismissProgress();
                            videoDownloaded = succeeded;
                            if (succeeded) {
                                showTips("500090", "Video saved successfully");
                            } else {
                                DisplayUtils.showToast("Failed to save video.", Toast.LENGTH_SHORT);
                            }
                        }
                    });

                    // Closes the dialog after 10000 ms even if the export callback has not
                    // arrived. The callback also dismisses it, so the dialog closes on whichever
                    // comes first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    }, 10000);
                }
            } else if (view == instagramButton) {
                ClickLogger.logClick("share_insragram");
                if (shareFileReady) {
                    shareToInstagram();
                } else {
                    progressDialog.show();
                    // The share is attempted whatever the export result; shareToInstagram checks
                    // for the file and shows a failure toast if it is missing.
                    MediaStorage.saveBitmapAsync(picture, new ExportCallback() {
                        @Override
                        public void onResult(MediaStorage.MediaType type, boolean succeeded) {
                            dismissProgress();
                            shareFileReady = succeeded;
                            shareToInstagram();
                        }
                    });
                }
            } else if (view == otherButton) {
                ClickLogger.logClick("share_other");
                if (shareFileReady) {
                    shareToOthers();
                } else {
                    progressDialog.show();
                    // As with the other share button, sharing follows the export regardless of
                    // success and relies on the file check in shareToOthers.
                    MediaStorage.saveBitmapAsync(picture, new ExportCallback() {
                        @Override
                        public void onResult(MediaStorage.MediaType type, boolean succeeded) {
                            dismissProgress();
                            shareFileReady = succeeded;
                            shareToOthers();
                        }
                    });
                }
            }

        }
    };

    /**
     * Looks up the localized text for key, falling back to defaultStr, and shows it in the tip
     * view inside the layout.
     */
    private void showTips(String key, String defaultStr) {
        String str = Localization.getInstance().getString(key, defaultStr);
        tipsToast.showMessage(str);
    }

    private void shareToInstagram() {
        // Shares the image file exported for the picture's image path, exposed as a content URI
        // through the file provider helper.
        String path = MediaStorage.imagePathFor(picture.getImagePath());
        File file = new File(path);
        if (file.exists()) {

            Uri imageUri = Uri.parse("http://instagram.com");
            Uri uri = FileProviderHelper.getUriForFile(this, file);
            Intent intent = new Intent(Intent.ACTION_SEND, imageUri);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // setPackage limits the intent to one app. When that app is missing, resolveActivity
            // returns null and the install tip is shown instead of startActivity throwing.
            intent.setPackage("com.instagram.android");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                // Replay stops once another app takes over the screen.
                recordView.stopReplay();
            } else {
                showTips("500092", "Please install Instagram first.");
            }

        } else {
            DisplayUtils.showToast("Failed to get image.", Toast.LENGTH_SHORT);
        }
    }

    private void shareToOthers() {
        Map<String, String> properties = new HashMap<>();
        properties.put("pic_classification", com.norsalix.game.colorfy.framework.analytics.EventLogger.getPictureClassification(picture));
        // The click is logged with the picture's classification before the file check, so it is
        // recorded even when the image is missing.
        EventTracker.logEvent("picture_share_button_click", properties);

        String path = MediaStorage.imagePathFor(picture.getImagePath());
        File file = new File(path);
        if (file.exists()) {
            Uri imageUri = FileProviderHelper.getUriForFile(this, file);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/png");

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, Localization.getInstance().getString("500086", "I just drew this amazing picture for you! Please come and draw with me: https://play.google.com/store/apps/details?id=com.example.coloringapp"));

            Intent chooser = Intent.createChooser(shareIntent, Localization.getInstance().getString("400006", "Share"));
            // Lets the receiving app read the content URI passed in EXTRA_STREAM.
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(chooser);
            recordView.stopReplay();

        } else {
            DisplayUtils.showToast("Failed to get image.", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetRecord();

        PageTracker.setCurrentPage(PageTracker.PageType.SHARE);
    }

    /**
     * Guarded because the views exist only after setupUi. Restarts the replay and hides the replay
     * button until the record-complete callback shows it again.
     */
    private void resetRecord() {
        if (recordView != null) {
            recordView.startReplay();
            replayButton.setVisibility(View.GONE);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each cleanup step checks for null because onCreate may return before setupUi or before
        // picture is set. Any exception is logged with its message instead of propagating.
        try {
            dismissProgress();
            if (recordView != null) {
                recordView.release();
            }
            if (picture != null) {
                picture.getPictureData().release();
            }
            if (tipsToast != null) {
                tipsToast.dismiss();
            }
        } catch (Exception e) {
            AppLogger.log("record_destroy_" + e.getMessage());
        }

    }
}
