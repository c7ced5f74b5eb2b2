/*
 * Exercises image loading through QXLoadManager against a MockWebServer, local files and a failing
 * address, then the image, security, date, number and device utilities, and the app's dialog,
 * list-dialog, empty-view, toast and link widgets. Native graphics mode is on, so decoded and
 * drawn bitmaps carry real pixels, and tests compare centre and edge colours of what each
 * ImageView shows. The helpers build solid 40×40 squares, PNG-encode them and read back the shown
 * bitmap, and image loads are awaited with Pages.waitFor.
 */
package com.jaltetix.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.SpannableString;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetix.wifi.model.QXLoadManager;
import com.jaltetix.wifi.model.load.QXMatisseGlideEngine;
import com.jaltetix.wifi.ui.setting.AboutActivity;
import com.jaltetix.wifi.utils.QXDateUtils;
import com.jaltetix.wifi.utils.QXImageUtils;
import com.jaltetix.wifi.utils.QXSecUtils;
import com.jaltetix.wifi.utils.QXStorageUtils;
import com.jaltetix.wifi.utils.QXUtils;
import com.jaltetix.wifi.widget.QXDialog;
import com.jaltetix.wifi.widget.QXEmptyView;
import com.jaltetix.wifi.widget.QXLinkedMovementMethod;
import com.jaltetix.wifi.widget.QXListDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * Jobs 19-20: image loading, the utilities and the widgets.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ImagesUtilsWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;

    @Before
    public void setUp() {
        // Each test gets a freshly started About page, used as the context and as the window that
        // image views and dialogs attach to.
        host = Pages.start(AboutActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        Pages.resetGlide();
    }

    /**
     * A 40×40 bitmap filled with one colour, so any inner pixel such as (20, 20) has that colour.
     */
    private static Bitmap square(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * PNG is lossless and ignores the quality 100, so the served bytes decode back to the exact
     * colour.
     */
    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Returns null while the view has no drawable or a non-bitmap one, which is why the waitFor
     * conditions test for null first.
     */
    private static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void imagesLoadWithTheAppUserAgentAndFallBackToTheErrorPicture() throws Exception {
        MockWebServer server = new MockWebServer();
        // The server answers one request with the red PNG, and that request is later read back for
        // its User-Agent.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(square(Color.RED)))));
        server.start();
        final ImageView view = new ImageView(host);
        // Image views are attached to the host's window at 40×40, the size of the served square.
        host.addContentView(view, new LinearLayout.LayoutParams(40, 40));
        QXLoadManager.displayImage(host, view, server.url("/a.png").toString(), R.mipmap.icon_empty, R.mipmap.ic_launcher);
        // Waits, with the 20000 limit given to Pages.waitFor, until the centre pixel turns red.
        Pages.waitFor(() -> shown(view) != null && shown(view).getPixel(20, 20) == Color.RED, 20000);
        assertTrue(server.takeRequest().getHeader("User-Agent").startsWith("Netapp/"));
        // The load leaves a tag under R.id.tag_glide on the view.
        assertNotNull(view.getTag(R.id.tag_glide));
        server.shutdown();

        final ImageView broken = new ImageView(host);
        host.addContentView(broken, new LinearLayout.LayoutParams(40, 40));
        // The load from this loopback address is expected to fail, so the view must end on the
        // last resource argument, and its centre pixel is compared with the expected colour.
        QXLoadManager.displayImage(host, broken, "http://127.0.0.1:9/none.png", R.mipmap.icon_empty, R.mipmap.ic_launcher);
        Pages.waitFor(() -> shown(broken) != null
                && shown(broken).getPixel(shown(broken).getWidth() / 2, shown(broken).getHeight() / 2) == Color.rgb(44, 113, 249), 20000);

        final ImageView corner = new ImageView(host);
        host.addContentView(corner, new LinearLayout.LayoutParams(40, 40));
        QXLoadManager.displayCornerRadiusWithImageCenterCrop(host, corner, "http://127.0.0.1:9/none.png", R.mipmap.icon_empty, R.mipmap.ic_launcher, 4, R.color.colorApp);
        // The default picture while loading, the error picture once it failed.
        Bitmap loading = BitmapFactory.decodeResource(app.getResources(), R.mipmap.icon_empty);
        // This runs right after the call with no idling, so the loading picture must already be
        // set synchronously.
        assertEquals(loading.getPixel(loading.getWidth() / 2, loading.getHeight() / 2),
                shown(corner).getPixel(shown(corner).getWidth() / 2, shown(corner).getHeight() / 2));
        Pages.waitFor(() -> shown(corner) != null
                && shown(corner).getPixel(shown(corner).getWidth() / 2, shown(corner).getHeight() / 2) == Color.rgb(44, 113, 249), 20000);
    }

    @Test
    public void roundImagesWithStrokeAndFilesLoadAndCachesClear() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(square(Color.RED)))));
        server.start();
        final ImageView round = new ImageView(host);
        host.addContentView(round, new LinearLayout.LayoutParams(40, 40));
        // A round load with a 4-wide colorApp stroke: the corner pixel is cut to transparent, the
        // centre keeps the served red, and a pixel one row below the top edge lies in the stroke.
        QXLoadManager.displayRoundImageWithStroke(host, round, server.url("/r.png").toString(), R.mipmap.icon_empty, 4, R.color.colorApp);
        Pages.waitFor(() -> shown(round) != null && shown(round).getPixel(20, 20) == Color.RED, 20000);
        assertEquals(Color.TRANSPARENT, shown(round).getPixel(0, 0));
        assertEquals(Color.RED, shown(round).getPixel(20, 20));
        // OR-ing with 0xFF000000 forces alpha to opaque, so a partly transparent edge pixel is
        // compared only by red, green and blue.
        assertEquals(Color.rgb(44, 113, 249), shown(round).getPixel(20, 1) | 0xFF000000);
        server.shutdown();

        File file = new File(app.getCacheDir(), "green.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(square(Color.GREEN)));
        }
        final ImageView local = new ImageView(host);
        host.addContentView(local, new LinearLayout.LayoutParams(40, 40));
        // The missing file is requested first and the real file second on the same view, and the
        // view must end green from the second request.
        QXLoadManager.displayImageFromImageFile(host, local, new File(app.getCacheDir(), "missing.png"));
        QXLoadManager.displayImageFromImageFile(host, local, file);
        Pages.waitFor(() -> shown(local) != null && shown(local).getPixel(5, 5) == Color.GREEN, 20000);

        final ImageView thumb = new ImageView(host);
        host.addContentView(thumb, new LinearLayout.LayoutParams(40, 40));
        // The Matisse engine gets a 40×40 size and a file Uri; the check is only that a bitmap is
        // shown.
        new QXMatisseGlideEngine().loadImage(host, 40, 40, thumb, Uri.fromFile(file));
        Pages.waitFor(() -> shown(thumb) != null, 20000);

        // clearGlideCacheMemory reports true on the main thread and false from another thread; the
        // one-element array carries the result out of the lambda, and join makes it visible before
        // the assertion.
        assertTrue(QXLoadManager.clearGlideCacheMemory());
        final boolean[] offMain = {true};
        Thread other = new Thread(() -> offMain[0] = QXLoadManager.clearGlideCacheMemory());
        other.start();
        other.join();
        assertFalse(offMain[0]);
    }

    @Test
    public void imageUtilsCompressSaveZoomAndEncode() throws Exception {
        Bitmap red = square(Color.RED);
        // zoomBitmap scales to exactly the given size, 40×40 to 20×10, while compressBitmap at
        // quality 50 keeps the 40-pixel width, so it lowers quality, not size.
        Bitmap zoomed = QXImageUtils.zoomBitmap(red, 20, 10);
        assertEquals(20, zoomed.getWidth());
        assertEquals(10, zoomed.getHeight());
        assertEquals(40, QXImageUtils.compressBitmap(red, 50).getWidth());

        String path = new File(app.getFilesDir(), "pics/red.jpg").getPath();
        // The file saved under the pics folder decodes back 40 pixels wide.
        QXImageUtils.saveImageToSD(app, path, red, 80);
        assertEquals(40, BitmapFactory.decodeFile(path).getWidth());

        // bitmapToBase64 output decodes with NO_WRAP into an image of the same 40-pixel height.
        byte[] jpeg = Base64.decode(QXImageUtils.bitmapToBase64(red), Base64.NO_WRAP);
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());

        // compressImage writes its result under QXStorageUtils.getPictureCachePath and returns
        // that path.
        String compressed = QXImageUtils.compressImage(app, path);
        assertTrue(compressed.startsWith(QXStorageUtils.getPictureCachePath(app)));
        assertTrue(new File(compressed).length() > 0);

        File notImage = new File(app.getFilesDir(), "pics/note.jpg");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not an image".getBytes());
        }
        // A file that does not decode as an image gives the empty string instead of a path.
        assertEquals("", QXImageUtils.compressImage(app, notImage.getPath()));
        // The cache folder's place is taken by a file, so the cache file cannot be written.
        File cache = new File(QXStorageUtils.getPictureCachePath(app));
        // The folder's files go first because File.delete removes only an empty folder.
        for (File old : cache.listFiles()) {
            assertTrue(old.delete());
        }
        assertTrue(cache.delete() && cache.createNewFile());
        try {
            assertEquals("", QXImageUtils.compressImage(app, path));
        } finally {
            // Removing the blocking file in finally lets the cache folder be created again
            // afterwards.
            cache.delete();
        }
    }

    @Test
    public void secUtilsEncodeDigestAndEncrypt() throws Exception {
        // Base64 is written without wrapping, empty input gives empty output, and md5 returns 32
        // lowercase hex characters.
        assertEquals("YWJj", QXSecUtils.b64EncodeToStringWithNoWrap("abc"));
        assertEquals("", QXSecUtils.b64EncodeToStringWithNoWrap(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", QXSecUtils.md5("abc"));
        // The ciphertext is checked by decrypting with AES/CBC/PKCS5Padding using the upper-cased
        // key and IV, which shows that aes upper-cases both and returns Base64 without line
        // breaks.
        String encrypted = QXSecUtils.aes("hello", "abcdefghijklmnop", "1234567890abcdef");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("ABCDEFGHIJKLMNOP".getBytes(), "AES"),
                new IvParameterSpec("1234567890ABCDEF".getBytes()));
        assertArrayEquals("hello".getBytes(), cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)));
        // Under Turkish rules, upper-casing i gives a dotted capital İ, so a conversion that
        // followed the default locale would change the bytes of the key abcdefghijklmnop; an equal
        // result shows aes does not depend on it.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(encrypted, QXSecUtils.aes("hello", "abcdefghijklmnop", "1234567890abcdef"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void dateAndNumberUtils() {
        TimeZone zone = TimeZone.getDefault();
        // In the Shanghai zone, millisecond 0 is 08:00 on 1 January 1970, so the date is still
        // that day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals("1970年01月01日", QXDateUtils.formatMillisecondToTime(0, "yyyy年MM月dd日"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // formatStringToInteger cuts 12.7 down to 12, while formatStringToLong returns its default
        // 1 for 9.5, and unparsable or empty text gives the defaults.
        assertEquals(12, QXUtils.formatStringToInteger("12.7", 0));
        assertEquals(5, QXUtils.formatStringToInteger("x", 5));
        assertEquals(7L, QXUtils.formatStringToLong("", 7L));
        assertEquals(1L, QXUtils.formatStringToLong("9.5", 1L));
        assertEquals(2.5f, QXUtils.formatStringToFloat("2.5", 0f), 0);
        assertEquals(1.0, QXUtils.formatStringToDouble("?", 1.0), 0);
        // isNumeric accepts a leading zero but rejects letters and the empty string.
        assertTrue(QXUtils.isNumeric("0123"));
        assertFalse(QXUtils.isNumeric("1a"));
        assertFalse(QXUtils.isNumeric(""));
    }

    @Test
    public void deviceUtilsReadDensityNetworkProcessAndServices() {
        float density = app.getResources().getDisplayMetrics().density;
        // dip2px rounds to the nearest pixel: at density 1.5, 10dp gives (int) (15 + 0.5) = 15,
        // and px2dip turns those pixels back into 10.
        assertEquals((int) (10 * density + 0.5f), QXUtils.dip2px(app, 10));
        assertEquals(10, QXUtils.px2dip(app, 10 * density));
        // With a null context, dip2px returns its input unconverted.
        assertEquals(10, QXUtils.dip2px(null, 10));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network maps to the text WiFi and TYPE_WIFI, and no active network
        // maps to the empty text and TYPE_NET_WORK_DISABLED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals("WiFi", QXUtils.getNetworkType(app));
        assertEquals(QXUtils.NET_TYPE.TYPE_WIFI, QXUtils.getNetType(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", QXUtils.getNetworkType(app));
        assertEquals(QXUtils.NET_TYPE.TYPE_NET_WORK_DISABLED, QXUtils.getNetType(app));

        // The current pid resolves to the app's own process, which is named after the package.
        assertEquals(app.getPackageName(), QXUtils.getProcessNameByPid(app, android.os.Process.myPid()));
        // checkServiceIsAlive is false both with the app context and with null.
        assertFalse(QXUtils.checkServiceIsAlive(app));
        assertFalse(QXUtils.checkServiceIsAlive(null));
    }

    @Test
    public void dialogBuilderSetsTextsAndEachButtonReachesItsListener() {
        final List<Integer> clicked = new ArrayList<>();
        DialogInterface.OnClickListener record = (dialog, which) -> clicked.add(which);
        QXDialog dialog = new QXDialog.Builder(host).setTitle("标题").setMessage("内容", Gravity.END)
                .setPositiveButton("确定", record).setNegativeButton("取消", record).setNeutralButton("稍后", record)
                .setCancelAble(false).create();
        dialog.show();
        // The positive button's text is coloured #FF5E00.
        assertEquals(Color.parseColor("#FF5E00"), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        assertTrue(Pages.texts(dialog.getWindow().getDecorView()).contains("内容"));
        TextView message = dialog.findViewById(android.R.id.message);
        // The mask keeps only the horizontal relative bits, so END is compared without the
        // vertical gravity.
        assertEquals(Gravity.END, message.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        // The three buttons are clicked in turn on the same dialog, and the listener must receive
        // each button's own which constant, in click order.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            dialog.getButton(which).performClick();
            Pages.idle(0);
        }
        assertEquals(java.util.Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL), clicked);
        // setCancelAble(false) leaves the dialog not cancelable.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void listDialogShowsItemsAndHandsTheTappedValueOn() {
        final List<String> picked = new ArrayList<>();
        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        // An & in a key splits the row into two texts, 相机 and 拍一张; the listener receives the
        // position and the value, not the key.
        items.put("相机&拍一张", "camera");
        items.put("相册", "album");
        QXListDialog<String> dialog = new QXListDialog<>(host);
        // setTitle returns the dialog, so setItems chains onto it.
        dialog.setTitle("选择").setItems(items, (position, item) -> picked.add(position + ":" + item));
        dialog.show();
        Pages.idle(0);
        assertEquals("选择", ((TextView) dialog.findViewById(R.id.tvViewListDialogTitle)).getText().toString());
        ListView list = dialog.findViewById(R.id.lvListDialogItems);
        // populateItems makes the ListView build its rows under Robolectric, so getChildAt(0)
        // exists.
        shadowOf(list).populateItems();
        assertEquals(java.util.Arrays.asList("相机", "拍一张"), Pages.texts(list.getChildAt(0)));
        shadowOf(list).performItemClick(1);
        assertEquals(java.util.Collections.singletonList("1:album"), picked);
        // Shown again, the dialog is closed by its cancel view.
        dialog.show();
        dialog.findViewById(R.id.tvViewListDialogCancel).performClick();
        assertFalse(dialog.isShowing());

        // More than ten rows on a tall screen: the list is capped at ten rows' height.
        RuntimeEnvironment.setQualifiers("h1200dp");
        // With these 15 added, the map holds 17 rows.
        for (int i = 0; i < 15; i++) {
            items.put("条目" + i, "row" + i);
        }
        QXListDialog<String> tall = new QXListDialog<>(host);
        tall.setItems(items, (position, item) -> picked.add(item));
        tall.show();
        Pages.idle(100);
        ListView rows = tall.findViewById(R.id.lvListDialogItems);
        assertTrue(rows.getHeight() > 0);
        // The cap is ten rows of dip2px(48) each; at density 1.0 that is at most 480 pixels.
        assertTrue(String.valueOf(rows.getHeight()), rows.getHeight() <= QXUtils.dip2px(host, 48) * 10);
    }

    @Test
    public void emptyViewToastAndLinkMovement() {
        QXEmptyView empty = new QXEmptyView(host);
        // setContent writes its text into tvEmptyViewContent.
        empty.setContent("暂无内容");
        assertEquals("暂无内容", ((TextView) empty.findViewById(R.id.tvEmptyViewContent)).getText().toString());

        com.jaltetix.wifi.utils.QXToastUtil.showToast(host, "提示");
        assertEquals("提示", Pages.lastToast());
        // showToast gives the toast's view an animation.
        assertNotNull(ShadowToast.getLatestToast().getView().getAnimation());

        final boolean[] rowClicked = {false};
        // The text sits in a plain LinearLayout inside the clickable row, so a click must pass the
        // listener-less parent to reach the row.
        LinearLayout row = new LinearLayout(host);
        row.setOnClickListener(v -> rowClicked[0] = true);
        LinearLayout parent = new LinearLayout(host);
        TextView text = new TextView(host);
        text.setText(new SpannableString("没有链接"));
        parent.addView(text);
        row.addView(parent);
        host.addContentView(row, new LinearLayout.LayoutParams(300, 100));
        text.setMovementMethod(QXLinkedMovementMethod.getInstance());
        Pages.idle(0);
        long now = SystemClock.uptimeMillis();
        // A down and up at (1, 1) on text without links must reach the row as a click rather than
        // being consumed by the movement method.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(rowClicked[0]);
    }
}
