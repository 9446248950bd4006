/*
 * Drives the Discover menu and the hair try-on pages under Robolectric: trying hairs on the model
 * and on one's own photo from the camera or gallery, the nine-cell grids and their confirm page,
 * and downloadable hair packs. Tests open pages by tapping and opening the recorded intent, then
 * wait on the main looper with idleUntil. They check what views draw, the files the app writes
 * under its files folder and UrlConst.unZipDir, and the uploads that reach the server's upload
 * folder. setUp resets statics that outlive a test and registers an accelerometer for shaking, and
 * tearDown deletes unpacked packs. Some tests serve their own HTTP answers from local sockets to
 * cover slow, stopped or malformed pack downloads.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.app.choumei.hairstyle.bean.MoreHairsCategoryEntity;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.crouton.Crouton;
import com.app.choumei.hairstyle.util.Md5FileNameGenerator;
import com.app.choumei.hairstyle.view.MainActivity;
import com.app.choumei.hairstyle.view.discover.DiscoverActivity;
import com.app.choumei.hairstyle.view.discover.changehair.AdjustPhotoShapeActivity;
import com.app.choumei.hairstyle.view.discover.changehair.ChangeHairActivity;
import com.app.choumei.hairstyle.view.discover.changehair.ChooseSystemModelActivity;
import com.app.choumei.hairstyle.view.discover.changehair.HairTryFinalActivity;
import com.app.choumei.hairstyle.view.discover.changehair.OneKeyChangeActivity;
import com.app.choumei.hairstyle.view.discover.changehair.OneKeyChangeConfirmedActivity;
import com.app.choumei.hairstyle.view.discover.changehair.OneKeyChangeFinalActivity;
import com.app.choumei.hairstyle.view.discover.changehair.ShareListChooseActivity;
import com.app.choumei.hairstyle.view.discover.changehair.ViewMoreHairsDetailActivity;
import com.app.choumei.hairstyle.view.discover.changehair.ViewMoreHairsNewActivity;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.app.choumei.hairstyle.widget.SingleMultiTouchImageView;
import com.app.choumei.hairstyle.widget.SingleMultiTouchImageView.Img;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** The Discover menu, trying hairs on the model and on one's own photo, the nine-grid, hair packs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HairTryTest extends AppTestBase {

	/**
	 * The application context, set before each test and used for resources, files, sensors and the
	 * content resolver.
	 */
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the host's native graphics start on this thread, before the pages' loader threads need them
		android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).recycle();
		// what earlier tests left in the app's statics: the crouton queue, the model
		Crouton.cancelAllCroutons();
		// Drains the main looper after cancelling the croutons, so no leftover crouton work runs
		// during the test.
		idle();
		// The model's sex flag and the user's model picture are static. Setting them here means
		// each test starts on the female model unless it sets otherwise.
		LocalBusiness.currentMale = "Female";
		UrlConst.currentUserModelPic = "";
		// the phone's accelerometer, which ShakeListener listens to
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer, getDefaultSensor would find none and shake() would have
		// nothing to send readings from.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@After
	public void tearDown() {
		// deleteTree copes with a folder that does not exist (listFiles gives null), so tests that
		// downloaded nothing leave nothing to delete.
		deleteTree(new File(UrlConst.unZipDir));
	}

	// ------------------------------------------------------------------ one test per job

	@Test
	public void discoverRowsOpenTheirPagesAndLoginRowsAskFirst() {
		// The change-hair row opens its page without login. The hair collection row, with no one
		// logged in, shows a dialog and starts nothing.
		DiscoverActivity discover = discoverTab();
		discover.findViewById(R.id.layout_hair_change).performClick();
		assertEquals(ChangeHairActivity.class.getName(), next(discover).getComponent().getClassName());
		discover.findViewById(R.id.layout_collection_hair).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(next(discover));
	}

	@Test
	public void modelTryOnPlacesTwoHairsMovesOneShakesAndChoosesTheMaleModel() throws Exception {
		ChangeHairActivity page = openChangeHair();
		View model = page.findViewById(R.id.somebody);
		// colour() reads the drawable's pixel at (0, 0). Since each model picture is one colour,
		// the model view's centre pixel must match it.
		assertEquals("the female model at once", colour(R.drawable.modelfirst), pixel(model, model.getWidth() / 2, model.getHeight() / 2));
		page.findViewById(R.id.top_right_btn).performClick();
		assertEquals("the male model", colour(R.drawable.modelsecond), pixel(model, model.getWidth() / 2, model.getHeight() / 2));
		SingleMultiTouchImageView hair = (SingleMultiTouchImageView) page.findViewById(R.id.free_hair_iv);
		// Waits for the hair the page places on opening, so the later placed calls can tell a new
		// hair from it.
		Img opening = placed(hair, null);

		hairRow(page, 0).findViewById(R.id.hairview_itemRoundIv).performClick();
		Img a = placed(hair, opening);
		hairRow(page, 1).findViewById(R.id.hairview_itemRoundIv).performClick();
		Img b = placed(hair, a);
		// Each hair row places a new Img. The first two hairs must differ in centre x by more than
		// 0.5 px.
		assertNotEquals("female02 sits elsewhere than female01", a.getCenterX(), b.getCenterX(), 0.5f);

		float x = b.getCenterX(), y = b.getCenterY();
		// The drag moves by (40, 25), and the centre must follow within 1 px. For example, a
		// centre at (180, 200) ends at (220, 225).
		drag(hair, x, y, 40, 25);
		assertEquals(x + 40, hair.getmImage().getCenterX(), 1f);
		assertEquals(y + 25, hair.getmImage().getCenterY(), 1f);

		Img moved = hair.getmImage();
		// A shake places a hair other than the moved one. The file checked is in hairshake/, named
		// by the MD5 generator from "112-36.png".
		shake();
		placed(hair, moved);
		assertTrue("the first hair of hairshake/ copied and shown",
				new File(app.getFilesDir(), "hairshake/" + Md5FileNameGenerator.generator("112-36.png")).exists());

		// The take-photo dialog's model button opens the model chooser. Grid item 1 switches the
		// flag to "Male" and returns to the try-on page with the male drawable's id as a string
		// extra.
		page.findViewById(R.id.takephoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_model).performClick();
		Intent choose = next(page);
		assertEquals(ChooseSystemModelActivity.class.getName(), choose.getComponent().getClassName());
		ChooseSystemModelActivity models = open(ChooseSystemModelActivity.class, choose);
		GridView grid = (GridView) models.findViewById(R.id.gridview);
		idle();
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("Male", LocalBusiness.currentMale);
		Intent back = next(models);
		assertEquals(ChangeHairActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(String.valueOf(R.drawable.modelsecond), back.getStringExtra(ChangeHairActivity.MODEL_TAKE_URI));
		ChangeHairActivity male = open(ChangeHairActivity.class, back);
		SingleMultiTouchImageView maleHair = (SingleMultiTouchImageView) male.findViewById(R.id.free_hair_iv);
		placed(maleHair, maleHair.getmImage());
		// The male page's opening hair is copied into hairshake_male, which then holds exactly one
		// file.
		assertEquals("the male model's opening hair", 1, new File(app.getFilesDir(), "hairshake_male").list().length);
	}

	@Test
	public void galleryPhotoAdjustedThenTwoHairsTriedSavedUploadedAndShared() throws Exception {
		ChangeHairActivity page = openChangeHair();
		page.findViewById(R.id.takephoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_photo).performClick();
		// The pick is read with getNextStartedActivityForResult because receiveResult needs that
		// intent to send the answer back to the page.
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("the phone's own pictures", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// the camera app put the picture in the media store; the gallery answers with its Uri
		Uri picked = galleryPicture();
		// The answer carries only the content Uri. The page copies the picture to a file, whose
		// path goes to the adjust page and must not be empty.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent adjustIntent = next(page);
		assertTrue(new File(adjustIntent.getStringExtra("imgPath")).length() > 0);

		HairTryFinalActivity tryOn = adjustAndTry(adjustIntent);
		SingleMultiTouchImageView hair = (SingleMultiTouchImageView) tryOn.findViewById(R.id.free_hair_iv);
		Img a = hair.getmImage();
		hairRow(tryOn, 2).findViewById(R.id.hairview_itemRoundIv).performClick();
		placed(hair, a);

		// Upload names and the gallery row count are taken before saving, so the checks below see
		// only what the save added.
		List<String> before = uploads();
		int pictures = pictures();
		// Clearing earlier intents lets peekNext wait for the share page alone.
		shadowOf(tryOn).clearNextStartedActivities();
		tryOn.findViewById(R.id.top_right_tv).performClick();
		idleUntil(() -> peekNext() != null);
		Intent share = next(tryOn);
		assertEquals(ShareListChooseActivity.class.getName(), share.getComponent().getClassName());
		File saved = new File(share.getStringExtra(UrlConst.SHARE_PHOTO_PATH));
		assertTrue(saved.length() > 0);
		List<String> now = uploads();
		// Removing the names that existed before leaves exactly the new upload, whose bytes must
		// equal the saved file's.
		now.removeAll(before);
		assertEquals(1, now.size());
		assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(new File(uploadDir(), now.get(0)).toPath()));
		assertEquals("in the gallery", pictures + 1, pictures());
		// Opens the share chooser and taps its WeChat entry; nothing is checked after the tap.
		open(ShareListChooseActivity.class, share).findViewById(R.id.wxchat).performClick();
	}

	@Test
	public void oneKeyChangeFillsNineCellsThenConfirmedGridIsUploadedAndSaved() throws Exception {
		// No intent from a page is needed: the adjust page takes only imgPath.
		HairTryFinalActivity tryOn = adjustAndTry(new Intent().putExtra("imgPath", photoFile().getAbsolutePath()));
		tryOn.findViewById(R.id.try_go_btn).performClick();
		Intent gridIntent = next(tryOn);
		OneKeyChangeFinalActivity grid = open(OneKeyChangeFinalActivity.class, gridIntent);
		idleUntil(() -> grid.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		assertEquals(View.GONE, grid.findViewById(R.id.loading_layout).getVisibility());
		// The nine cells are files named HeadPortraitDir + i + "tf_onekey" for i from 0 to 8, and
		// each must have content.
		for (int i = 0; i < 9; i++) {
			assertTrue("cell " + i, new File(UrlConst.HeadPortraitDir + i + "tf_onekey").length() > 0);
		}
		confirmedGridIsUploadedSavedAndShared(grid, 1);
	}

	@Test
	public void modelNineGridFillsRefreshesACellAndAllThenConfirmedGridIsUploadedSavedAndShared() throws Exception {
		ChangeHairActivity page = openChangeHair();
		SingleMultiTouchImageView hair = (SingleMultiTouchImageView) page.findViewById(R.id.free_hair_iv);
		placed(hair, null);
		page.findViewById(R.id.try_go_btn).performClick();
		OneKeyChangeActivity grid = open(OneKeyChangeActivity.class, next(page));
		View loading = grid.findViewById(R.id.loading_layout);
		idleUntil(() -> loading.getVisibility() == View.GONE);
		MyImageView[] cells = new MyImageView[9];
		for (int i = 0; i < 9; i++) {
			// The cells are found by name, img1 to img9, through getIdentifier.
			cells[i] = (MyImageView) grid.findViewById(app.getResources().getIdentifier("img" + (i + 1), "id", app.getPackageName()));
			assertNotNull("cell " + i, cells[i].bitmap);
		}
		// A cell's bitmap is compared by reference. Tapping cell 5 (index 4) must replace it with
		// a new one, and "change all" must replace cell 1's.
		android.graphics.Bitmap fifth = cells[4].bitmap;
		cells[4].performClick();
		idleUntil(() -> cells[4].bitmap != fifth);
		assertNotEquals("the cell tried anew", fifth, cells[4].bitmap);
		android.graphics.Bitmap first = cells[0].bitmap;
		grid.findViewById(R.id.change_allIv).performClick();
		assertEquals(View.VISIBLE, loading.getVisibility());
		idleUntil(() -> loading.getVisibility() == View.GONE);
		assertNotEquals("the grid tried anew", first, cells[0].bitmap);
		// The model grid confirms with Type 0, while the one-key grid on the photo above uses 1.
		confirmedGridIsUploadedSavedAndShared(grid, 0);
	}

	@Test
	public void packIsDownloadedListedOpenedTriedAndDeleted() throws Exception {
		GridView museum = museum();
		ViewMoreHairsNewActivity more = (ViewMoreHairsNewActivity) museum.getContext();
		// The first pack in the museum's list. Its download button changes to the "downloaded"
		// text once the pack is unpacked.
		MoreHairsCategoryEntity pack = (MoreHairsCategoryEntity) museum.getAdapter().getItem(0);
		TextView dl = (TextView) museum.getChildAt(0).findViewById(R.id.morehairs_dlTv);
		dl.performClick();
		idleUntil(() -> app.getString(R.string.hairs_museum_down_loaded).contentEquals(dl.getText()));
		assertEquals(app.getString(R.string.hairs_museum_down_loaded), dl.getText().toString());
		// Exactly one folder is in unZipDir, and it holds the info file under its MD5-generated
		// name.
		File[] packs = new File(UrlConst.unZipDir).listFiles();
		assertEquals(1, packs.length);
		assertTrue(new File(packs[0], Md5FileNameGenerator.generator("imageinfo.txt")).isFile());

		more.findViewById(R.id.btn_download).performClick();
		idle();
		GridView downloaded = (GridView) more.findViewById(R.id.hair_museum_downloaded_gridview);
		idleUntil(() -> downloaded.getChildCount() > 0);
		assertEquals(1, downloaded.getAdapter().getCount());
		// The cover is pressed with touch events rather than performClick, and this opens the
		// pack's detail page.
		tap(downloaded.getChildAt(0).findViewById(R.id.morehairs_categoryIv));
		Intent detailIntent = next(more);
		assertEquals(ViewMoreHairsDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		ViewMoreHairsDetailActivity detail = open(ViewMoreHairsDetailActivity.class, detailIntent);
		GridView hairs = (GridView) detail.findViewById(R.id.moreHairDetailGridView);
		// The detail grid lists as many hairs as the pack's totalnum says.
		assertEquals(Integer.parseInt(pack.getTotalnum()), hairs.getAdapter().getCount());

		// back on the model page the pack is a category of its own, and its hairs are tried from its folder
		ChangeHairActivity page = openChangeHair();
		// The model page's slide menu gains a view tagged with the pack's category id. Tapping it
		// lists the pack's hairs.
		page.findViewById(R.id.slideMenu).findViewWithTag(pack.getCategory_id()).performClick();
		SingleMultiTouchImageView hair = (SingleMultiTouchImageView) page.findViewById(R.id.free_hair_iv);
		Img opening = placed(hair, null);
		hairRow(page, 0).findViewById(R.id.hairview_itemRoundIv).performClick();
		Img packHair = placed(hair, opening);
		float x = packHair.getCenterX(), y = packHair.getCenterY();
		// The pack hair's centre lies inside the opening hair's area, and its pixel there has
		// alpha 0xff, so it is drawn opaque.
		assertTrue("on the model's head, where the built-in hair sat", opening.containsPoint(x, y));
		assertEquals("drawn there", 0xff, pixel(hair, x, y) >>> 24);

		// Deleting through the confirm dialog removes the pack's folder and its entry in the
		// downloaded grid.
		downloaded.getChildAt(0).findViewById(R.id.morehairs_deleteTv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_right_dialog).performClick();
		idle();
		assertFalse(packs[0].exists());
		assertEquals(0, downloaded.getAdapter().getCount());
	}

	// ------------------------------------------------------------------ rules and error paths

	/** A row drawn again while its pack downloads starts no second download, and a cancelled one is not started again. */
	@Test
	public void aRedrawnRowNeitherRepeatsNorRestartsItsDownload() throws Exception {
		GridView museum = museum();
		MoreHairsCategoryEntity pack = (MoreHairsCategoryEntity) museum.getAdapter().getItem(0);
		// A loopback socket on a free port with a backlog of 50. The thread accepts every
		// connection and keeps it without answering, so a download stays in progress.
		ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		List<Socket> asked = Collections.synchronizedList(new ArrayList<Socket>());
		new Thread(() -> {
			try {
				while (true) {
					asked.add(slow.accept()); // accepted and never answered, as a download that takes long
				}
			} catch (IOException e) {
				// closed at the end
			}
		}).start();
		pack.setDownurl("http://127.0.0.1:" + slow.getLocalPort() + "/hairpack/slow.zip");
		View row = museum.getChildAt(0);
		TextView dl = (TextView) row.findViewById(R.id.morehairs_dlTv);
		dl.performClick();
		// Exactly one connection means the click started one download.
		idleUntil(() -> asked.size() == 1);
		// getView with the same convertView is what a list redraw does. It must not start a second
		// download.
		museum.getAdapter().getView(0, row, museum); // drawn again while the pack loads

		row.findViewById(R.id.morehair_cancleDlIv).performClick();
		// After the cancel, each held socket gets a 404 and is closed, so the download thread ends
		// instead of waiting forever.
		for (Socket s : asked) {
			s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
			s.close();
		}
		idleUntil(() -> dl.getVisibility() == View.VISIBLE);
		// A redraw after the cancel, then 500 ms of real time for any new download to connect. The
		// socket count must still be 1.
		museum.getAdapter().getView(0, row, museum);
		Thread.sleep(500);
		idle();
		assertEquals("one download of the pack", 1, asked.size());
		assertEquals(View.VISIBLE, dl.getVisibility());
		assertEquals(app.getString(R.string.morehairs_download), dl.getText().toString());
		// Closing the server socket makes accept throw, which ends the accepting thread.
		slow.close();
	}

	/** A pack whose zip server has stopped answering: the code's error message, no pack left, the button back. */
	@Test
	public void downloadFromStoppedServerShowsErrorAndLeavesNoPack() throws Exception {
		MoreHairsCategoryEntity pack = (MoreHairsCategoryEntity) museum().getAdapter().getItem(0);
		// Started and stopped at once, so the URL names a port where nothing answers any more.
		StubServer gone = StubServer.start(0);
		pack.setDownurl(gone.baseUrl() + "hairpack/" + pack.getCategory_id() + ".zip");
		gone.stop();
		ViewMoreHairsDetailActivity detail = open(ViewMoreHairsDetailActivity.class, new Intent().putExtra("DetailInfo", pack));
		TextView dl = (TextView) detail.findViewById(R.id.morehairs_detailDownLoadTv);
		dl.performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.downloaderror), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, dl.getVisibility());
		assertTrue(dl.isClickable());
		String[] left = new File(UrlConst.unZipDir).list();
		// list() gives null when unZipDir is missing, so both a missing folder and an empty one
		// count as no pack left.
		assertTrue(left == null || left.length == 0);
	}

	/** The camera writes where it was told and may answer without data; a gallery answer without a picture is refused. */
	@Test
	public void cameraAnswerWithoutDataUsesItsFileAndEmptyGalleryAnswerShowsFailure() throws Exception {
		ChangeHairActivity page = openChangeHair();
		page.findViewById(R.id.takephoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is simulated by copying a photo to the path it was told to use. The answer
		// has null data, and the adjust page must get that same path.
		Files.copy(photoFile().toPath(), new File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		Intent adjust = next(page);
		assertEquals(AdjustPhotoShapeActivity.class.getName(), adjust.getComponent().getClassName());
		assertEquals(out.getPath(), adjust.getStringExtra("imgPath"));

		page.findViewById(R.id.takephoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_photo).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		// Clearing the recorded intents makes the later next() return null unless the empty
		// gallery answer started a page.
		shadowOf(page).clearNextStartedActivities();
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent());
		View decor = page.getWindow().getDecorView();
		// The failure message is added to the window's decor as a view, found by id, and is waited
		// for because it appears later.
		idleUntil(() -> decor.findViewById(R.id.message) != null);
		assertNull(next(page));
		TextView told = (TextView) decor.findViewById(R.id.message);
		assertEquals(app.getString(R.string.open_local_picfail), told.getText().toString());
	}

	/** A pack zip with an entry that climbs out of the pack's folder is refused before anything is unpacked. */
	@Test
	public void packZipWithEntryOutsideItsFolderIsRefused() throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// A zip with a valid info entry followed by "../evil.txt". Unpacked into unZipDir/<id>/,
		// that entry would land at unZipDir/evil.txt, the first file checked below.
		java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
		zip.putNextEntry(new java.util.zip.ZipEntry(Md5FileNameGenerator.generator("imageinfo.txt")));
		zip.write("{\"name\":\"x\",\"cover\":\"c.png\",\"totalnum\":1,\"imglist\":{}}".getBytes("UTF-8"));
		zip.putNextEntry(new java.util.zip.ZipEntry("../evil.txt"));
		zip.write("x".getBytes("UTF-8"));
		zip.close();
		// The JDK's HttpServer on a free loopback port answers every path with the zip's bytes.
		com.sun.net.httpserver.HttpServer host = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		host.createContext("/", ex -> {
			ex.sendResponseHeaders(200, bytes.size());
			ex.getResponseBody().write(bytes.toByteArray());
			ex.close();
		});
		host.start();
		try {
			MoreHairsCategoryEntity pack = (MoreHairsCategoryEntity) museum().getAdapter().getItem(0);
			pack.setDownurl("http://127.0.0.1:" + host.getAddress().getPort() + "/" + pack.getCategory_id() + ".zip");
			ViewMoreHairsDetailActivity detail = open(ViewMoreHairsDetailActivity.class, new Intent().putExtra("DetailInfo", pack));
			detail.findViewById(R.id.morehairs_detailDownLoadTv).performClick();
			idleUntil(() -> ShadowToast.getLatestToast() != null);
			assertEquals(app.getString(R.string.downloaderror), ShadowToast.getTextOfLatestToast());
			assertFalse(new File(UrlConst.unZipDir, "evil.txt").exists());
			assertFalse(new File(UrlConst.unZipDir, pack.getCategory_id()).exists());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			host.stop(0);
		}
	}

	/** Deleting a downloaded pack whose info names its cover inside a folder of the pack removes the whole pack. */
	@Test
	public void deletingAPackWhoseCoverSitsInAFolderRemovesThePack() throws Exception {
		// A pack folder written by hand, holding only an info file whose cover path includes a
		// folder. Deleting it must still remove the whole folder.
		File pack = new File(UrlConst.unZipDir, "curly");
		pack.mkdirs();
		Files.write(new File(pack, Md5FileNameGenerator.generator("imageinfo.txt")).toPath(),
				"{\"name\":\"curly\",\"cover\":\"img/cover.png\",\"totalnum\":0,\"imglist\":{}}".getBytes("UTF-8"));
		ViewMoreHairsNewActivity more = (ViewMoreHairsNewActivity) museum().getContext();
		more.findViewById(R.id.btn_download).performClick();
		GridView downloaded = (GridView) more.findViewById(R.id.hair_museum_downloaded_gridview);
		idleUntil(() -> downloaded.getChildCount() > 0);
		downloaded.getChildAt(0).findViewById(R.id.morehairs_deleteTv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_right_dialog).performClick();
		idle();
		assertFalse(pack.exists());
	}

	/** The try-on page's shake takes its hair from the folder of the chosen model (hairshake_male for the male model). */
	@Test
	public void shakeOnOwnPhotoWithMaleModelShowsAMaleHair() throws Exception {
		// Set before the try-on page opens, so its shake folder is hairshake_male.
		LocalBusiness.currentMale = "Male";
		adjustAndTry(new Intent().putExtra("imgPath", photoFile().getAbsolutePath()));
		assertTrue(new File(app.getFilesDir(), "hairshake_male").list().length > 0);
	}

	// ------------------------------------------------------------------ helpers

	private DiscoverActivity discoverTab() {
		// Opens a new MainActivity each time and returns the Discover tab's child activity, held
		// by the manager under "Module4".
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.layout_tab_discover).performClick();
		idle();
		return (DiscoverActivity) main.getLocalActivityManager().getActivity("Module4");
	}

	/** The hair museum: the model page's "more hairs", its first page once the list has come. */
	private GridView museum() {
		ChangeHairActivity page = openChangeHair();
		page.findViewById(R.id.open_more_screen).performClick();
		// Opens the museum page from the model page's "more" button, then waits until the museum
		// grid has at least one row.
		ViewMoreHairsNewActivity more = open(ViewMoreHairsNewActivity.class, next(page));
		GridView museum = (GridView) more.findViewById(R.id.hair_museum_gridview);
		idleUntil(() -> museum.getChildCount() > 0);
		assertTrue("the museum lists the packs", museum.getChildCount() > 0);
		return museum;
	}

	/** Discover tab, the "change hair" row. */
	private ChangeHairActivity openChangeHair() {
		DiscoverActivity discover = discoverTab();
		discover.findViewById(R.id.layout_hair_change).performClick();
		ChangeHairActivity page = open(ChangeHairActivity.class, next(discover));
		idle();
		return page;
	}

	/** The photo page with the picture, its "next" button, then the try-on page. */
	private HairTryFinalActivity adjustAndTry(Intent adjustIntent) {
		// Intents built in the tests have no component, so the class is set here before the adjust
		// page is opened.
		adjustIntent.setClass(app, AdjustPhotoShapeActivity.class);
		AdjustPhotoShapeActivity adjust = open(AdjustPhotoShapeActivity.class, adjustIntent);
		idle();
		adjust.findViewById(R.id.nextStep).performClick();
		Intent tryIntent = next(adjust);
		assertEquals(HairTryFinalActivity.class.getName(), tryIntent.getComponent().getClassName());
		HairTryFinalActivity tryOn = open(HairTryFinalActivity.class, tryIntent);
		SingleMultiTouchImageView hair = (SingleMultiTouchImageView) tryOn.findViewById(R.id.free_hair_iv);
		// Waiting for the first hair means callers can compare later hairs with it.
		placed(hair, hair.getmImage()); // the page's first hair, 600 ms after it opens
		return tryOn;
	}

	/** The grid's "next": its confirm page (Type as the grid gives it) uploads the grid, saves it to the gallery and shares it. */
	private void confirmedGridIsUploadedSavedAndShared(Activity grid, int type) {
		List<String> before = uploads();
		grid.findViewById(R.id.top_right_tv).performClick();
		Intent confirm = next(grid);
		assertEquals(OneKeyChangeConfirmedActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(type, confirm.getIntExtra("Type", -1));
		OneKeyChangeConfirmedActivity done = open(OneKeyChangeConfirmedActivity.class, confirm);
		// the page shares once the upload's answer has reached it
		idleUntil(() -> !TextUtils.isEmpty((String) ReflectionHelpers.getField(done, "shareImageUrl")));
		// The confirm page's upload adds exactly one file to the upload folder.
		assertEquals(before.size() + 1, uploads().size());
		idle();
		done.findViewById(R.id.onekey_change_saveIv).performClick();
		// The save toast uses its own layout, so its text is read from the toast_desc view.
		TextView said = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_desc);
		assertEquals("百变保存成功", said.getText().toString());
		done.findViewById(R.id.onekey_change_shareIv).performClick();
		assertTrue("the share menu", ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** The colour of a built-in picture (the models are of one colour each). */
	private int colour(int res) {
		return android.graphics.BitmapFactory.decodeResource(app.getResources(), res).getPixel(0, 0);
	}

	/** The colour the view draws at the point. */
	private static int pixel(View v, float x, float y) {
		// The view is drawn into a bitmap of its own size and the pixel is read there. x and y are
		// cut to whole pixels, and the view must already have a non-zero size.
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(shot));
		return shot.getPixel((int) x, (int) y);
	}

	/** The page the last tap started (earlier ones are dropped). */
	private static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		shadowOf(a).clearNextStartedActivities();
		return i;
	}

	private static Intent peekNext() {
		// Reads from the application's shadow without removing the intent, so next() can still
		// take it afterwards.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** The row of the hair list at the position, once the list has laid it out. */
	private static View hairRow(Activity page, int position) {
		ViewGroup list = (ViewGroup) page.findViewById(R.id.listview);
		// Waits until the list has a row at this position, because rows appear only after the hair
		// list loads.
		idleUntil(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	/** The hair the view shows once one other than prev is placed. */
	private static Img placed(SingleMultiTouchImageView hair, Img prev) {
		// Also requires a drawable, so a hair whose picture is still loading is not returned. The
		// asserts tell "no hair" apart from "the same hair" when the wait times out.
		idleUntil(() -> hair.getmImage() != null && hair.getmImage() != prev && hair.getmImage().getDrawable() != null);
		assertNotNull("a hair placed", hair.getmImage());
		assertNotEquals("a new hair placed", prev, hair.getmImage());
		return hair.getmImage();
	}

	private static void drag(View v, float x, float y, float dx, float dy) {
		// Down, a move to halfway, a move to the end, and up, spread over 150 ms, so the view sees
		// a drag rather than a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at (5, 5), inside the view's own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Two accelerometer readings far apart, as a shaken phone gives. */
	private void shake() {
		SensorManager m = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = m.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(m).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.8f }).build());
		// The looper's clock and real time both move on by 120 ms between the two readings.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
		sleep(120);
		// Relative to the first reading, x and y each jump by 60: a change of about 84.9 in the
		// x-y plane (the square root of 60² + 60²).
		shadowOf(m).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 60, 60, 9.8f }).build());
		idle();
	}

	/** A picture in the phone's Pictures folder, as the camera app leaves it. */
	private File photoFile() throws Exception {
		// A new file name from nanoTime under DCIM on external storage. The picture is 300 by 400
		// with a filled oval, written as a JPEG.
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File f = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
		BufferedImage img = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new Color(230, 200, 180));
		g.fillOval(60, 80, 180, 240);
		g.dispose();
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** A picture the camera app saved in the media store, and its Uri there. */
	private Uri galleryPicture() throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.nanoTime() + ".jpg");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserts a media-store row first, then writes the picture's bytes through the Uri the
		// insert returned.
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		java.io.OutputStream out = app.getContentResolver().openOutputStream(uri);
		out.write(Files.readAllBytes(photoFile().toPath()));
		out.close();
		return uri;
	}

	private int pictures() {
		// Counts the rows in the media store's image table, and the caller compares the count
		// before and after a save.
		android.database.Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static File uploadDir() {
		// Uploads of try-on pictures are checked in the "choumeitry" folder under the store's
		// upload folder.
		return new File(server.store().uploads, "choumeitry");
	}

	private static List<String> uploads() {
		String[] names = uploadDir().list();
		// Returns an empty list when the folder does not exist yet. The list is a new copy, so
		// callers can call removeAll on it.
		return names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
	}

	private static void deleteTree(File f) {
		// Children are deleted before their folder, because a folder that still holds files cannot
		// be deleted.
		File[] kids = f.listFiles();
		for (int i = 0; kids != null && i < kids.length; i++) {
			deleteTree(kids[i]);
		}
		f.delete();
	}

	/** Runs the main looper, its clock moving on (Picasso and the pages post with delays), until cond holds; 10 s at most. */

	private static void sleep(long ms) {
		// If interrupted, sleep returns early and sets the thread's interrupt flag again, so the
		// interrupt is not lost.
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
