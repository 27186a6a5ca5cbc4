/*
 * Drives the member's own screens end to end against the backend. It covers the mine tab's data
 * and entries, settings with nickname and avatar, the authentication form with its sex,
 * occupation, title, hospital and region pickers, the upload screen with the app's own camera, and
 * the image viewer's sensor use. An album pick is simulated in three steps: a picture is copied
 * into the cache, an AlbumCursor is registered for a content address, and that address is returned
 * as the activity result. Uploads are then compared byte for byte with what the backend serves.
 * Screens opened for a result are answered back through AccountTest.answer.
 */
package com.galvedex.yxgj;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.galvedex.yxgj.activity.AuthenticationActivity;
import com.galvedex.yxgj.activity.CityActivity;
import com.galvedex.yxgj.activity.CompetitionMyActivity;
import com.galvedex.yxgj.activity.ExchangeVIPActivity;
import com.galvedex.yxgj.activity.FavRecordActivity;
import com.galvedex.yxgj.activity.ImageActivity;
import com.galvedex.yxgj.activity.ImageUpActivity;
import com.galvedex.yxgj.activity.LearnTaskActivity;
import com.galvedex.yxgj.activity.MemberOpenVIPActivity;
import com.galvedex.yxgj.activity.MessageActivity;
import com.galvedex.yxgj.activity.OrderActivity;
import com.galvedex.yxgj.activity.PersonSetActivity;
import com.galvedex.yxgj.activity.StudyRecordActivity;
import com.galvedex.yxgj.camera.CameraView;
import com.galvedex.yxgj.camera.PicPath;
import com.galvedex.yxgj.utils.FileCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.Backend;

import static com.galvedex.yxgj.AccountTest.answer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, nickname, avatar, professional authentication with its pickers, and image upload with the app's camera. */
public class ProfileTest extends Harness {

    @Before
    public void sdCard() {
        // Runs before each test. A mounted state lets the screens write the upload copy under
        // external storage, where copy() points.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The album's answer: a content address that the screens resolve to the picture's file. */
    static class AlbumCursor extends BaseCursor {
        /**
         * The picture's file path, returned for any string read.
         */
        final String path;

        AlbumCursor(String path) {
            this.path = path;
        }

        @Override
        public boolean moveToFirst() {
            // Always true, so this single-row cursor never looks empty and needs no row tracking.
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            // Only the DATA column exists, at index 0. Any other name gets -1, meaning the column
            // is missing.
            return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
        }

        @Override
        public String getString(int column) {
            // Ignores the index, so every string read gives the path.
            return path;
        }

        /**
         * Empty, so closing the cursor has no effect.
         */
        @Override
        public void close() {
        }
    }

    /** Taps the row of the view that shows the text. */
    private static boolean tapRow(View view, String text) {
        // Depth-first search that clicks the first TextView whose text equals the given one.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // The || true returns true even when the view has no click listener, so a matching
            // text always counts as found; performClick() still runs first.
            return view.performClick() || true;
        }
        // The loop checks for ViewGroup on each round, so a plain view has no children to search.
        // The first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapRow(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the screen's picture menu, picks the album and answers with a picture from it. */
    private static File pickFromAlbum(Activity screen, int opener) throws Exception {
        // nanoTime in the name keeps two picks in one test apart, because Files.copy without
        // options fails when the target already exists.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album" + System.nanoTime() + ".png");
        Files.copy(Paths.get("stubs/backend/files/avatar.png"), picture.toPath());
        click(screen, opener);
        // dialog_camera1 is the album entry of the picture popup; dialog_camera2 starts the camera
        // instead.
        popup().findViewById(R.id.dialog_camera1).performClick();
        Intent pick = started(screen);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://gallery/images/" + picture.getName());
        // The cursor is registered for this exact address before the result is delivered, so the
        // screen's query resolves it to the copied file.
        shadowOf(screen.getContentResolver()).setCursor(uri, new AlbumCursor(picture.getPath()));
        // Delivers RESULT_OK with the content address as data, the way an album pick answers.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return picture;
    }

    /** The JPEG copy of a picture that the screens upload. */
    private static File copy() {
        return new File(Environment.getExternalStorageDirectory(), "temp.jpg");
    }

    /** The file the backend serves at the address. */
    private static byte[] served(String url) throws Exception {
        // Fetches through the app's own API base address, so the comparison goes through the
        // backend's HTTP serving. readAllBytes reads to the end of the stream.
        try (InputStream in = new URL(FileCache.apiUrl + url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void tap(ListView list, String name) {
        // indexOf gives -1 when the name is not listed, and getView(-1) then fails. The position
        // is also passed as the row id.
        int i = column(list, R.id.txt_item_name).indexOf(name);
        // A fresh row view is built for the click, so the list does not need to have laid out that
        // row.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Opens a region picker from the hospital screen, taps the region and hands it back. */
    private static void pickRegion(Activity hospitals, int opener, String title, List<String> regions, String region) {
        // The picker opens from the intent the hospital screen started. answer() hands its result
        // back to the hospital screen, and the waits in the caller then see the refiltered list.
        click(hospitals, opener);
        Intent request = started(hospitals);
        Activity picker = open(request);
        assertEquals(title, text(picker, R.id.txt_title));
        ListView list = picker.findViewById(R.id.listview_region_list);
        // Waits for the exact region list, in order, so a partly loaded list is never tapped.
        waitFor("the regions", () -> column(list, R.id.txt_item_name).equals(regions));
        tap(list, region);
        answer(hospitals, request, picker);
    }

    @Test
    public void mineTabShowsTheMemberAndEachEntryOpensItsScreen() {
        // Member 2's backend row is edited in place before signing in, so the tab shows the added
        // hospital name.
        JsonObject member = backend.find("members", 2);
        member.addProperty("hospitalName", "南方医院");
        Activity index = mineTab("13800000002");
        assertEquals("南方医院", text(index, R.id.txt_unit_mine));
        assertEquals("已认证", text(index, R.id.txt_authentication_mine_status));
        assertEquals("药学会员", text(index, R.id.txt_grade_mine_tag));
        assertEquals("会员续费", text(index, R.id.txt_center_mine));
        // The expected end date is rebuilt from the stored endDateTime millis, formatted in the
        // machine's default zone.
        assertEquals("会员到期:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Backend.num(member, "endDateTime"))),
                text(index, R.id.txt_grade_expire_mine));

        // The two arrays are parallel: entry i must start screens[i]. The settings row and the
        // avatar both open PersonSetActivity.
        int[] entries = {R.id.lin_set_mine, R.id.image_mine_profile_image, R.id.lin_authentication_mine, R.id.lin_study_record_mine,
                R.id.lin_collect_mine, R.id.lin_competition_mine, R.id.lin_order_mine, R.id.lin_learn_task_mine,
                R.id.lin_changevip_mine, R.id.txt_center_mine, R.id.image_message_mine};
        Class<?>[] screens = {PersonSetActivity.class, PersonSetActivity.class, AuthenticationActivity.class, StudyRecordActivity.class,
                FavRecordActivity.class, CompetitionMyActivity.class, OrderActivity.class, LearnTaskActivity.class,
                ExchangeVIPActivity.class, MemberOpenVIPActivity.class, MessageActivity.class};
        // Each click only starts an intent. None of these screens is opened, so index stays the
        // current activity throughout the loop.
        for (int i = 0; i < entries.length; i++) {
            click(index, entries[i]);
            assertEquals(screens[i].getName(), started(index).getComponent().getClassName());
        }

        click(index, R.id.lin_changevip_mine);
        Intent exchange = started(index);
        // The stored member is downgraded before the result arrives, so the reload after result
        // code 1 shows up as the non-member texts.
        member.addProperty("grade", 0);
        shadowOf(index).receiveResult(exchange, 1, new Intent().putExtra("result", "ok"));
        waitFor("the reloaded member", () -> "您还不是会员".equals(text(index, R.id.txt_grade_mine_tag)));
        assertEquals("立即加入", text(index, R.id.txt_center_mine));
    }

    /** Signs in, and opens the settings from the Mine tab. */
    private static Activity settings() {
        Activity index = mineTab("13800000001");
        click(index, R.id.lin_set_mine);
        return next(index);
    }

    @Test
    public void nicknameIsStoredAndShownBack() {
        Activity set = settings();
        // Starts from the stored nickname. Below, a single space is refused as an empty name.
        assertEquals("张药师", text(set, R.id.txt_personset_nickname));
        click(set, R.id.lin_personset_nickname);
        Intent request = started(set);
        Activity nickname = open(request);
        assertEquals("张药师", text(nickname, R.id.edit_person_nickname));
        type(nickname, R.id.edit_person_nickname, " ");
        click(nickname, R.id.btn_person_nickname_commit);
        toast("昵称不能为空");
        type(nickname, R.id.edit_person_nickname, "张主任");
        click(nickname, R.id.btn_person_nickname_commit);
        alert("修改昵称成功!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The nickname screen has to finish before its result is handed back with answer().
        waitFor("the answer", nickname::isFinishing);
        answer(set, request, nickname);
        assertEquals("张主任", text(set, R.id.txt_personset_nickname));
        // The new name is stored in the member's firstName field.
        assertEquals("张主任", Backend.str(backend.find("members", 1), "firstName"));
        click(set, R.id.lin_left);
        // Leaving settings by the back row returns the new name under the firstname extra.
        assertEquals("张主任", shadowOf(set).getResultIntent().getStringExtra("firstname"));
    }

    @Test
    public void avatarFromTheAlbumOrTheCameraIsUploadedAndSetOnTheMember() throws Exception {
        Activity set = settings();
        // The album pick uploads the picture and sets avatarUrl to an address under /files/upload.
        File picture = pickFromAlbum(set, R.id.rela_personset_head);
        alert("更新头像成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String avatar = Backend.str(backend.find("members", 1), "avatarUrl");
        assertTrue(avatar.startsWith("/files/upload"));
        // The picked original is left unchanged. What the backend serves matches the JPEG copy,
        // not the original PNG.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/avatar.png")), Files.readAllBytes(picture.toPath()));
        assertArrayEquals(Files.readAllBytes(copy().toPath()), served(avatar));

        click(set, R.id.rela_personset_head);
        popup().findViewById(R.id.dialog_camera2).performClick();
        Intent camera = started(set);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with a 40×30 bitmap in the data extra, with no file path involved.
        shadowOf(set).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Waits for a different avatarUrl, because the second upload replaces the first address.
        waitFor("the new avatar", () -> !avatar.equals(Backend.str(backend.find("members", 1), "avatarUrl")));
        alert("更新头像成功");
    }

    /** The screens open without the camera allowed, ask for it, and the user allows it in the dialog. */
    @Test
    public void pictureMenusOpenOnceTheCameraIsAllowedInTheDialogShownAtStart() {
        // CAMERA is hidden from the app's requested permissions only while the two screens are
        // created, so each one asks for it at start. The original array is restored right after.
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        String[] requested = app.requestedPermissions;
        app.requestedPermissions = Arrays.stream(requested).filter(p -> !Manifest.permission.CAMERA.equals(p)).toArray(String[]::new);
        Activity[] screens = {open(to(PersonSetActivity.class)), open(to(ImageUpActivity.class))};
        app.requestedPermissions = requested;
        int[] openers = {R.id.rela_personset_head, R.id.img_imageup};
        for (int i = 0; i < screens.length; i++) {
            // Both screens ask with request code 1. Answering that code as granted lets the
            // picture menu open.
            assertEquals(1, shadowOf(screens[i]).getLastRequestedPermission().requestCode);
            screens[i].onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
            click(screens[i], openers[i]);
            // The popup must belong to the screen just clicked, not to the first screen.
            assertSame(screens[i], popup().getContext());
            popup().findViewById(R.id.dialog_camera1).performClick();
            assertEquals(Intent.ACTION_PICK, started(screens[i]).getAction());
        }
    }

    /** Uploads an album picture through the image screen the row opens, and hands its address back. */
    private static String upload(Activity auth, int row) throws Exception {
        // Opens the upload screen from the form row, picks an album picture, uploads it and
        // answers the form. The returned file_url is what the member record must hold later.
        click(auth, row);
        Intent request = started(auth);
        Activity imageUp = open(request);
        File picture = pickFromAlbum(imageUp, R.id.img_imageup);
        click(imageUp, R.id.btn_imageup);
        alert("上传成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The picked file itself is unchanged by the upload.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/avatar.png")), Files.readAllBytes(picture.toPath()));
        waitFor("the answer", imageUp::isFinishing);
        answer(auth, request, imageUp);
        return shadowOf(imageUp).getResultIntent().getStringExtra("file_url");
    }

    @Test
    public void authenticationIsStoredForReviewAndTheMineTabSaysSo() throws Exception {
        Activity index = mineTab("13800000001");
        assertEquals("未提交认证", text(index, R.id.txt_authentication_mine_status));
        click(index, R.id.lin_authentication_mine);
        Intent request = started(index);
        Activity auth = open(request);
        // Typing starts only once the member has loaded, because the load fills this field.
        waitFor("the member", () -> "张药师".equals(text(auth, R.id.edit_authentication_name)));
        assertEquals("提交", text(auth, R.id.btn_authentication_commit));
        type(auth, R.id.edit_authentication_name, "张三");

        click(auth, R.id.lin_authentication_sex);
        popup().findViewById(R.id.item_sex_ok).performClick();
        // Confirming with no choice leaves the sex empty.
        assertEquals("", text(auth, R.id.txt_authentication_sex));
        click(auth, R.id.lin_authentication_sex);
        popup().findViewById(R.id.item_sex_women).performClick();
        popup().findViewById(R.id.item_sex_ok).performClick();
        assertEquals("女", text(auth, R.id.txt_authentication_sex));
        // Each entry holds the occupation item, then the expected visibility of the title row and
        // unit text, then of the free-text unit edit. Type 4 shows the edit, type 0 shows the
        // pickers, and the loop ends on type 0, shown as 药剂师.
        int[][] rowsByOccupation = {{R.id.item_zhiye_type_4, View.GONE, View.VISIBLE}, {R.id.item_zhiye_type_0, View.VISIBLE, View.GONE}};
        for (int[] occupation : rowsByOccupation) {
            click(auth, R.id.lin_authentication_zhiye);
            popup().findViewById(occupation[0]).performClick();
            popup().findViewById(R.id.item_zhiye_ok).performClick();
            assertEquals(occupation[1], auth.findViewById(R.id.lin_authentication_zhicheng).getVisibility());
            assertEquals(occupation[1], auth.findViewById(R.id.txt_authentication_unit).getVisibility());
            assertEquals(occupation[2], auth.findViewById(R.id.edit_authentication_unit).getVisibility());
        }
        assertEquals("药剂师", text(auth, R.id.txt_authentication_zhiye));
        click(auth, R.id.lin_authentication_zhicheng);
        popup().findViewById(R.id.item_testnummenu_ok).performClick();
        // Confirming with nothing tapped leaves the title empty as well.
        assertEquals("", text(auth, R.id.txt_authentication_zhicheng));
        click(auth, R.id.lin_authentication_zhicheng);
        // tapRow finds the title row by its text.
        assertTrue(tapRow(popup(), "主管药师"));
        popup().findViewById(R.id.item_testnummenu_ok).performClick();
        assertEquals("主管药师", text(auth, R.id.txt_authentication_zhicheng));

        click(auth, R.id.lin_authentication_unit);
        Intent hospitalRequest = started(auth);
        Activity hospitals = open(hospitalRequest);
        ListView list = hospitals.findViewById(R.id.listview_hospital_list);
        // 19 hospitals before any filter. The first six are in pinyin order of their names.
        waitFor("every hospital", () -> list.getAdapter().getCount() == 19);
        assertEquals(List.of("301医院", "安贞医院", "白云区人民医院", "北京大学深圳医院", "北京协和医院", "东城区社区卫生服务中心"),
                column(list, R.id.txt_item_name).subList(0, 6));
        View sidebar = hospitals.findViewById(R.id.sidebar);
        // The sidebar's height is split into 27 equal bands, and 2.5 bands down is the middle of
        // the third. For example, a 270 px sidebar gives y = 25, which the list maps to position
        // 2.
        float letterB = sidebar.getHeight() * 2.5f / 27;
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sidebar.getWidth() / 2f, letterB, 0));
        waitFor("the list at B", () -> list.getFirstVisiblePosition() == 2);

        // Province, then city, then grade narrow the list: 9 hospitals in 广东, then 3 in 深圳市, then
        // 2 of grade 三甲.
        pickRegion(hospitals, R.id.lin_unit_type_province, "选择省份", List.of("北京", "广东", "上海", "浙江"), "广东");
        waitFor("the province's hospitals", () -> list.getAdapter().getCount() == 9);
        pickRegion(hospitals, R.id.lin_unit_type_city, "广东", List.of("广州市", "深圳市"), "深圳市");
        waitFor("the city's hospitals", () -> column(list, R.id.txt_item_name).equals(List.of("北京大学深圳医院", "南山区人民医院", "深圳市人民医院")));
        click(hospitals, R.id.lin_unit_type_grade);
        assertTrue(tapRow(popup(), "三甲"));
        popup().findViewById(R.id.item_testnummenu_ok).performClick();
        waitFor("the grade's hospitals", () -> column(list, R.id.txt_item_name).equals(List.of("北京大学深圳医院", "深圳市人民医院")));
        // This is the hospital that the backend later records as hospital 7 in city 32.
        tap(list, "深圳市人民医院");
        answer(auth, hospitalRequest, hospitals);
        assertEquals("深圳市人民医院", text(auth, R.id.txt_authentication_unit));

        // This number fails the ID check. The same number ending in X passes, and the next refusal
        // is for the missing photo.
        type(auth, R.id.edit_authentication_sfzcard, "110105194912310021");
        click(auth, R.id.btn_authentication_commit);
        toast("身份证无效,不是合法的身份证号码");
        type(auth, R.id.edit_authentication_sfzcard, "11010519491231002X");
        click(auth, R.id.btn_authentication_commit);
        toast("请上传清晰的身份证照片");
        // Each photo row goes through its own upload screen. Both returned addresses are checked
        // against the member's stored URLs below.
        String idPhoto = upload(auth, R.id.lin_authentication_sfztag);
        String certificate = upload(auth, R.id.lin_authentication_workpic);
        assertEquals("已上传", text(auth, R.id.txt_authentication_workpic));
        click(auth, R.id.btn_authentication_commit);
        alert("认证提交成功等待审核").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the answer", auth::isFinishing);
        // The index receives the form's result and reloads, showing the pending review.
        answer(index, request, auth);
        waitFor("the review", () -> "待审核".equals(text(index, R.id.txt_authentication_mine_status)));
        assertEquals("深圳市人民医院", text(index, R.id.txt_unit_mine));

        JsonObject member = backend.find("members", 1);
        assertEquals("张三", Backend.str(member, "firstName"));
        // Stored codes: gender 2 for 女, title 12 for 主管药师, hospital 7 and city 32 for the chosen
        // hospital, and auditState 1 for waiting review. Grade stays 0.
        assertEquals(2, Backend.num(member, "gender"));
        assertEquals(0, Backend.num(member, "grade"));
        assertEquals("11010519491231002X", Backend.str(member, "idCard"));
        assertEquals(12, Backend.num(member, "title"));
        assertEquals(7, Backend.num(member, "hospital"));
        assertEquals(32, Backend.num(member, "city"));
        assertEquals(idPhoto, Backend.str(member, "idCardFrontUrl"));
        assertEquals(certificate, Backend.str(member, "certificateUrl"));
        assertEquals(1, Backend.num(member, "auditState"));
    }

    @Test
    public void hospitalPickerMarksTheMembersHospitalThatHasNoGrade() {
        // Hospital 7 loses its grade and becomes the member's stored hospital, with province 3 and
        // city 32, so the picker opens on that city.
        backend.find("hospitals", 7).remove("grade");
        JsonObject member = backend.find("members", 1);
        member.addProperty("hospital", 7);
        member.addProperty("hospitalName", "深圳市人民医院");
        member.addProperty("province", 3);
        member.addProperty("city", 32);
        signIn("13800000001", "123456");
        Activity auth = open(to(AuthenticationActivity.class));
        waitFor("the member's hospital", () -> "深圳市人民医院".equals(text(auth, R.id.txt_authentication_unit)));
        click(auth, R.id.lin_authentication_unit);
        Activity hospitals = next(auth);
        ListView list = hospitals.findViewById(R.id.listview_hospital_list);
        waitFor("the city's hospitals", () -> column(list, R.id.txt_item_name).equals(List.of("北京大学深圳医院", "南山区人民医院", "深圳市人民医院")));
        // With no grade known, the grade filter reads 全部.
        assertEquals("全部", text(hospitals, R.id.txt_unit_type_grade));
        // The member's own hospital, at row 2, is drawn in the main_tab colour.
        assertEquals(hospitals.getColor(R.color.main_tab), ((TextView) row(list, 2).findViewById(R.id.txt_item_name)).getCurrentTextColor());
    }

    /** The member is asked for while the server can't be reached. */
    @Test
    public void authenticationPhotoRowsOpenAfterTheMemberFailedToLoad() {
        signIn("13800000001", "123456");
        Activity[] auth = new Activity[1];
        // unreachable() runs the open while requests fail, so the form has no member data. The
        // array lets the lambda hand the activity out.
        unreachable(() -> auth[0] = open(to(AuthenticationActivity.class)));
        // Even so, both photo rows still start the upload screen.
        for (int row : new int[]{R.id.lin_authentication_sfztag, R.id.lin_authentication_workpic}) {
            click(auth[0], row);
            assertEquals(ImageUpActivity.class.getName(), started(auth[0]).getComponent().getClassName());
        }
    }

    @Test
    public void citiesForTheCompetitionFilterComeGroupedUnderTheirLetters() {
        signIn("13800000001", "123456");
        Activity cities = open(to(CityActivity.class).putExtra("activity", "infofragment"));
        ListView list = cities.findViewById(R.id.listview_region_list);
        // Letter headers are list rows themselves, each placed ahead of its cities.
        waitFor("the cities", () -> column(list, R.id.txt_item_name).equals(List.of("B", "北京市", "G", "广州市", "H", "杭州市", "N", "宁波市", "S", "上海市", "深圳市")));
        tap(list, "杭州市");
        // cityid is returned as a long extra, and 41 is the backend id of 杭州市.
        assertEquals(41, shadowOf(cities).getResultIntent().getLongExtra("cityid", 0));
    }

    /** Takes a picture on the capture screen, once its surface is there, and returns the preview it opens. */
    private static Activity takePicture(Activity capture) {
        CameraView camera = capture.findViewById(R.id.camera_surfaceview);
        // The surface callback is called by hand so that mCamera is set before the shutter is
        // pressed.
        camera.surfaceCreated(camera.getHolder());
        click(capture, R.id.camera_iv_startcamera);
        // Reporting auto-focus success is what lets the picture be taken and the preview open.
        shadowOf(camera.mCamera).invokeAutoFocusCallback(true, camera.mCamera);
        return next(capture);
    }

    @Test
    public void imageUpTakesAPictureWithTheAppsCameraUploadsItAndShowsTheStoredOne() throws Exception {
        signIn("13800000001", "123456");
        // Built as a controller so the upload screen can be paused while capture and preview run,
        // then resumed afterwards.
        ActivityController<ImageUpActivity> controller = Robolectric.buildActivity(ImageUpActivity.class,
                to(ImageUpActivity.class).putExtra("image_type", 2).putExtra("image_url", "/files/avatar.png")).setup();
        Activity imageUp = controller.get();
        assertEquals("上传工作证", text(imageUp, R.id.txt_title));
        click(imageUp, R.id.img_imageup);
        popup().findViewById(R.id.dialog_camera2).performClick();
        Activity capture = next(imageUp);
        controller.pause();
        Activity preview = takePicture(capture);
        // The preview receives the saved file's path. Exiting deletes that file and returns to
        // capture for a retake.
        File retaken = new File(preview.getIntent().getStringExtra("path"));
        assertTrue(retaken.exists());
        click(preview, R.id.camera_pic_exit);
        assertFalse(retaken.exists());
        // next(preview) is the capture screen that exit started.
        preview = takePicture(next(preview));
        click(preview, R.id.camera_pic_ok);
        assertTrue(preview.isFinishing());
        controller.resume();

        // Bytes of the kept picture before upload. They must be unchanged afterwards, while the
        // backend serves the JPEG copy.
        byte[] taken = Files.readAllBytes(Paths.get(PicPath.getPicFront()));
        click(imageUp, R.id.btn_imageup);
        alert("上传成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the answer", imageUp::isFinishing);
        Intent result = shadowOf(imageUp).getResultIntent();
        // The result code and the image_type extra both echo the type passed in, 2.
        assertEquals(2, shadowOf(imageUp).getResultCode());
        assertEquals(2, result.getIntExtra("image_type", 0));
        assertArrayEquals(Files.readAllBytes(copy().toPath()), served(result.getStringExtra("file_url")));
        assertArrayEquals(taken, Files.readAllBytes(Paths.get(PicPath.getPicFront())));

        // The look link opens the image_url given at start, not the new upload.
        click(imageUp, R.id.txt_imageup_look);
        Intent look = started(imageUp);
        assertEquals("/files/avatar.png", look.getStringExtra("image_url"));
        assertEquals(ImageActivity.class, open(look).getClass());
    }

    @Test
    public void imageScreenFollowsTheSensorWithAutoRotateOnlyUntilItCloses() {
        // Both an accelerometer and auto-rotate are set before the screen opens, so that it
        // registers one listener.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        ActivityController<ImageActivity> image = openKept(ImageActivity.class, to(ImageActivity.class).putExtra("image_url", "/files/avatar.png"));
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Destroying the screen must remove its listener, leaving none registered.
        image.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
