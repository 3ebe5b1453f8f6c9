package com.norsalix.game.colorfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.items.PictureItemView;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.art.model.PicturePaths;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.video.MediaStorage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

/**
 * J10: a picture painted to the end opens from its tile on the replay screen, which replays the
 * cells in the order they were painted and ends on the full picture; sharing exports the PNG and
 * hands its content URI on; saving the video writes the MP4 when the device has an encoder.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private static final int R_ = 0xFFFF0000, G_ = 0xFF00FF00, B_ = 0xFF0000FF;
    private static final String ID = "circle.png";
    private static final String AUTHORITY = "content://com.norsalix.art.coloring.color.by.number.fileprovider/images/";

    @Test
    public void finishedPictureReplaysAndShares() throws Exception {
        AppTestSupport.waitForStartup();
        // six cells wide, with a cell in each corner (transparent pixels are no cells)
        int[][] rows = new int[6][6];
        rows[0][0] = R_;
        rows[0][5] = B_;
        rows[5][0] = B_;
        rows[5][5] = G_;
        AppTestSupport.writePicture(ID, rows);
        int[][] order = {{5, 5}, {0, 0}, {5, 0}, {0, 5}};

        // paint every cell as the pen does, then save as the drawing screen does when it closes
        PictureLevel picture = PictureManager.getInstance().findItem(ID);
        ArtProvider data = picture.getPictureData();
        AppTestSupport.idleUntil(data::isLoaded);
        for (int[] cell : order) {
            data.setCell(cell[0], cell[1], data.getColorAt(cell[0], cell[1]));
        }
        assertTrue(picture.isFinished());
        data.save();
        File sequence = new File(PicturePaths.getSequenceFilePath(picture));
        AppTestSupport.idleUntil(() -> sequence.length() == order.length * 8);
        data.release();

        // the finished tile opens the replay screen
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        View tile = LayoutInflater.from(home).inflate(R.layout.pictureitem, null);
        new PictureItemView(home, tile).bind(picture,
                new PageLauncher.DrawSourceExtra(PageLauncher.DrawSourceExtra.SourceType.MY_ART_SOURCE, ""));
        AppTestSupport.idleUntil(() -> ((ImageView) tile.findViewById(R.id.picture_item_bg)).getDrawable() != null);
        tile.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), opened.getComponent().getClassName());

        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, opened).setup().get();
        AppTestSupport.idleUntil(() -> record.findViewById(R.id.record_view) != null);
        View replay = record.findViewById(R.id.btn_replay);
        int[] origin = new int[2];
        float size = DisplayUtils.getScreenWidth() / 6f;
        // one cell more every 20 ms, in painting order, over the grey picture; when the replay
        // has ended the last row and column show too (the picture spans the screen's width)
        for (int step = 1; step <= order.length; step++) {
            Bitmap shown = screen(record);
            record.findViewById(R.id.record_view).getLocationInWindow(origin);
            for (int i = 0; i < order.length; i++) {
                int x = order[i][0], y = order[i][1];
                int pixel = shown.getPixel(origin[0] + (int) ((x + 0.5f) * size), origin[1] + (int) ((y + 0.5f) * size));
                int target = data.getColorAt(x, y);
                assertEquals("step " + step + " cell " + i, i < step, near(target, pixel));
            }
            assertEquals(step == order.length, replay.getVisibility() == View.VISIBLE);
            AppTestSupport.advance(20);
        }

        // "more" exports the finished picture and offers it to any app
        record.findViewById(R.id.btn_others).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(record).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(record).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(Uri.parse(AUTHORITY + ID), share.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap image = BitmapFactory.decodeFile(MediaStorage.imagePathFor(ID));
        int side = image.getWidth();
        assertEquals(side, image.getHeight());
        for (int[] cell : order) {
            assertTrue(near(data.getColorAt(cell[0], cell[1]),
                    image.getPixel((int) ((cell[0] + 0.5f) * side / 6), (int) ((cell[1] + 0.5f) * side / 6))));
        }

        // the photo app's button asks for the app until it is installed, then hands it the file
        TextView tips = record.findViewById(R.id.record_tips_text);
        record.findViewById(R.id.btn_ins).performClick();
        AppTestSupport.idleUntil(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals("Please install Instagram first.", tips.getText().toString());
        ComponentName app = new ComponentName("com.instagram.android", "com.instagram.android.Share");
        shadowOf(record.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/png");
        shadowOf(record.getPackageManager()).addIntentFilterForActivity(app, filter);
        record.findViewById(R.id.btn_ins).performClick();
        Intent sent = shadowOf(record).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals(Uri.parse(AUTHORITY + ID), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // with no video encoder the save fails and says so; with one the MP4 is written
        File video = new File(MediaStorage.videoPathFor(ID));
        record.findViewById(R.id.btn_download).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to save video.", ShadowToast.getTextOfLatestToast());
        String name = "test.avc.encoder";
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
        // the codec list is read once; reset makes it read again with the encoder in it
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar}).build())
                .build());
        // a stand-in codec: four bytes out for each frame in
        ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(640 * 640 * 3 / 2, 64, (in, out) -> {
            out.putInt(in.remaining());
            in.position(in.limit());
        }));
        record.findViewById(R.id.btn_download).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppTestSupport.idleUntil(() -> "Video saved successfully".equals(tips.getText().toString()));
        assertTrue(video.length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a picture the app does not know closes the screen
        Intent unknown = new Intent(home, RecordActivity.class).putExtra("PICTURE_ID", "missing.png");
        assertTrue(Robolectric.buildActivity(RecordActivity.class, unknown).setup().get().isFinishing());
    }

    /** Cells are scaled up with filtering, so a cell's colour comes back near its own. */
    private static boolean near(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) > 24) {
                return false;
            }
        }
        return true;
    }

    /** The screen as the window draws it. */
    private static Bitmap screen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int width = DisplayUtils.getScreenWidth(), height = DisplayUtils.getScreenHeight();
        decor.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }
}
