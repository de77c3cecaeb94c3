/*
 * Robolectric tests of the multi-step registration screen, its camera screens and the registration
 * API call. A screen is opened at a step through the "Sesssionstate" extra ("1", "20" to "60"),
 * and each step shows its own view, regStep20 to regStep70. The helpers fill fields, choose from
 * popups and the four-level company picker, and take photos through the HostCamera shadow. The
 * camera screens return their results by hand through back. Checks read the kept fields from the
 * "userInFormations" preferences and the stored registration and files on the server.
 */
package com.sollatix.jbxg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.psNew.TakePictureIdCardNew;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.ui.activity.LoginActivity;
import com.sollatix.jbxg.ui.activity.RegisterNewActivity;
import com.sollatix.jbxg.ui.activity.TakePictureFaceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import standin.AccountApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make bitmaps real, so the cropped photo's size and the face photo's encoded byte
 * count are true values.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostCamera.class)
public class RegisterTest extends StandIn {

    /** Taps "下一步" and waits for the screen to show the step of that state. */
    private static void nextStep(Activity a, int step) {
        // The step view is polled because moving on may wait for a server reply.
        a.findViewById(R.id.regNext).performClick();
        waitFor(() -> a.findViewById(step).getVisibility() == View.VISIBLE);
    }

    /**
     * Each row is built afresh through getView with no recycled view. The row whose name matches
     * gets its relativeView clicked, whose listener the adapter sets; if no row matches, the test
     * fails.
     */
    private static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.textNames)).getText().toString())) {
                row.findViewById(R.id.relativeView).performClick();
                return;
            }
        }
        fail("no row " + name);
    }

    /** Opens a choice popup (education, political status, company type), taps the row and 确定. */
    private static void choose(Activity a, int field, String name) {
        // The latest popup is noted before the tap, so the waiting below can tell when a new one
        // has been shown.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        a.findViewById(field).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tapRow(pop.findViewById(R.id.listViewEducation), name);
        pop.findViewById(R.id.textSure).performClick();
        // After the confirm button, the field must show the chosen name.
        assertEquals(name, ((TextView) a.findViewById(field)).getText().toString());
    }

    /** The system hands the result of `from` to the activity that started it. */
    private static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // Only valid once from has finished; from's own start intent is passed as the request to
        // match, with from's result code and data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Opens the camera for one side of the card, marks its surface ready, shoots, confirms the
     * shot, then delivers the result to the registration screen.
     */
    private static void idCardPhoto(RegisterNewActivity reg, int slot) {
        reg.findViewById(slot).performClick();
        TakePictureIdCardNew camera = next(reg, TakePictureIdCardNew.class);
        HostCamera.surfaceReady(camera.findViewById(R.id.surface_view));
        camera.findViewById(R.id.btn_shoot).performClick();
        camera.findViewById(R.id.userImg).performClick();
        back(camera, reg);
    }

    private static void facePhoto(RegisterNewActivity reg) {
        reg.findViewById(R.id.regFace).performClick();
        TakePictureFaceActivity face = next(reg, TakePictureFaceActivity.class);
        HostCamera.surfaceReady(face.findViewById(R.id.surfaceView_2));
        face.findViewById(R.id.take_pic).performClick();
        face.findViewById(R.id.userImg).performClick();
        // Unlike the ID card camera, the face screen finishes only after asynchronous work, so it
        // is waited on before its result is delivered.
        waitFor(face::isFinishing);
        back(face, reg);
    }

    private static SharedPreferences info() {
        // The preferences name must match the one the app writes to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInFormations", Context.MODE_PRIVATE);
    }

    /** The registration screen at that state, as LoginActivity's register button opens it. */
    private static RegisterNewActivity register(String state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterNewActivity.class);
        // The key keeps the "Sesssionstate" spelling that the activity reads.
        intent.putExtra("Sesssionstate", state);
        return Robolectric.buildActivity(RegisterNewActivity.class, intent).setup().get();
    }

    /** A registration the server keeps at that state, and the phone kept on the device. */
    private static void storedRegistration(String mobile, int state) {
        // Adds a registration at that status to the server's list and keeps its phone number on
        // the device, as a registration left unfinished would.
        JsonObject reg = new JsonObject();
        reg.addProperty("mobile", mobile);
        reg.addProperty("employee_status", state);
        server.data().getAsJsonArray("registrations").add(reg);
        info().edit().putString("mobile", mobile).commit();
    }

    @Test
    public void aNewEmployeeRegistersStepByStepAndWaitsForReview() throws IOException {
        HostCamera.picture = HostCamera.photo();
        // data kept from a registration the server does not know: wiped, a new one starts
        info().edit().putString("mobile", "13900000099").putString("name", "王五").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textRegister).performClick();
        RegisterNewActivity reg = next(login, RegisterNewActivity.class);
        assertEquals("1", reg.getIntent().getStringExtra("Sesssionstate"));
        // The kept name is wiped to an empty string rather than removed, since a removed key would
        // give the default null.
        assertEquals("", info().getString("name", null));

        type(reg, R.id.regTel, "13900000021");
        assertEquals("验证码已下发至您的手机", tapForMessage(reg, R.id.regGetCode));
        assertFalse(reg.findViewById(R.id.regGetCode).isEnabled());
        // The code is read back from the server for this phone, so the test types whatever code
        // was sent.
        type(reg, R.id.regCode, AccountApi.lastCode(server, "13900000021"));
        nextStep(reg, R.id.regStep20);

        type(reg, R.id.regName, "李四");
        type(reg, R.id.regSex, "男");
        type(reg, R.id.regNation, "汉");
        type(reg, R.id.regBirthday, "1990-03-07");
        type(reg, R.id.regIdcard, "110105199003071239");
        type(reg, R.id.regAddress, "示例市历下区一号");
        nextStep(reg, R.id.regStep30);

        idCardPhoto(reg, R.id.regIdFace);
        idCardPhoto(reg, R.id.regIdBack);
        nextStep(reg, R.id.regStep40);

        reg.findViewById(R.id.regCompany).performClick();
        waitFor(() -> reg.findViewById(R.id.regPicker).getVisibility() == View.VISIBLE);
        // Each picker level shows its list once the level above is chosen; the four choices are
        // stored below as the tree "1,12,121,1211".
        String[] path = {"示例省物业服务集团", "示例市物业服务公司", "历下区分公司", "秩序维护部"};
        int[] levels = {R.id.company01, R.id.company02, R.id.company03, R.id.company04};
        for (int i = 0; i < 4; i++) {
            ListView list = reg.findViewById(levels[i]).findViewById(R.id.listview);
            assertEquals(View.VISIBLE, list.getVisibility());
            tapRow(list, path[i]);
        }
        // Choosing the fourth level closes the picker and writes the last name into the field.
        assertEquals(View.GONE, reg.findViewById(R.id.regPicker).getVisibility());
        assertEquals("秩序维护部", ((TextView) reg.findViewById(R.id.regCompany)).getText().toString());
        choose(reg, R.id.regCompanyType, "物业服务公司");
        type(reg, R.id.regCert, "BA2019001");
        type(reg, R.id.regJoinTime, "2019-01-01");
        nextStep(reg, R.id.regStep50);

        choose(reg, R.id.regEducation, "大专");
        choose(reg, R.id.regPolitical, "群众");
        type(reg, R.id.regSchool, "示例职业学院");
        nextStep(reg, R.id.regStep60);

        facePhoto(reg);
        assertEquals("注册信息已提交,请等待审核", tapForMessage(reg, R.id.regNext));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.regStep70).getVisibility());

        JsonObject stored = AccountApi.registration(server, "13900000021");
        assertEquals(AccountApi.UNDER_REVIEW, stored.get("employee_status").getAsInt());
        assertEquals("110105199003071239", stored.get("idcard").getAsString());
        assertEquals("1,12,121,1211", stored.get("company_tree").getAsString());
        // The chosen company type is stored by its code, "2", not by its name.
        assertEquals("2", stored.get("company_type").getAsString());
        assertEquals("大专", stored.get("education").getAsString());
        for (String photo : new String[]{"idcard_face", "idcard_back", "photo"}) {
            // The first six characters of each stored value are dropped to get the file name; each
            // photo must have arrived with content.
            assertTrue(server.file(stored.get(photo).getAsString().substring(6)).length > 0);
        }

        // the login answers "under review"; the register button shows the submitted registration
        login.findViewById(R.id.login_pass_t).performClick();
        type(login, R.id.userTel, "13900000021");
        type(login, R.id.userPassword, "Abcd1234");
        assertEquals("此账号审核中", tapForMessage(login, R.id.btnLogin));
        login.findViewById(R.id.textRegister).performClick();
        RegisterNewActivity again = next(login, RegisterNewActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.regStep70).getVisibility());
        // At the review step there is no next button, so a submitted registration cannot be sent
        // again.
        assertEquals(View.GONE, again.findViewById(R.id.regNext).getVisibility());
    }

    @Test
    public void aFirstLevelCompanyIsKeptWithItsTree() {
        // A top-level company: parent "0" and tree "0,3", so the tree has a single level below the
        // root.
        JsonObject company = new JsonObject();
        company.addProperty("id", "3");
        company.addProperty("parent_id", "0");
        company.addProperty("tree", "0,3");
        company.addProperty("name", "示例保洁服务公司");
        company.addProperty("area_id", "370000");
        server.data().getAsJsonArray("company_tree").add(company);
        RegisterNewActivity reg = register("40");
        reg.findViewById(R.id.regCompany).performClick();
        waitFor(() -> reg.findViewById(R.id.regPicker).getVisibility() == View.VISIBLE);
        tapRow(reg.findViewById(R.id.company01).findViewById(R.id.listview), "示例保洁服务公司");
        assertEquals(View.GONE, reg.findViewById(R.id.regPicker).getVisibility());
        // Choosing a first-level company closes the picker at once and keeps its id and tree; the
        // two keys differ in case.
        assertEquals("3", info().getString("company_id", null));
        assertEquals("0,3", info().getString("Company_tree", null));
    }

    @Test
    public void eachStepRefusesAMissingFieldOrPhotoAndSendsNothing() {
        RegisterNewActivity reg = register("1");
        assertEquals("请输入手机号", tapForMessage(reg, R.id.regGetCode));
        assertEquals("请输入手机号", tapForMessage(reg, R.id.regNext));
        // Ten digits: the length check, not the empty check, refuses it.
        type(reg, R.id.regTel, "1390000002");
        assertEquals("手机号码位数有误", tapForMessage(reg, R.id.regNext));
        type(reg, R.id.regTel, "13900000021");
        assertEquals("请输入6位验证码", tapForMessage(reg, R.id.regNext));

        reg = register("20");
        assertEquals("请输入姓名", tapForMessage(reg, R.id.regNext));
        type(reg, R.id.regName, "李四");
        type(reg, R.id.regSex, "男");
        type(reg, R.id.regNation, "汉");
        type(reg, R.id.regBirthday, "1990-03-07");
        assertEquals("请输入身份证号", tapForMessage(reg, R.id.regNext));
        // Seventeen characters, one short of an ID number, trips the length message.
        type(reg, R.id.regIdcard, "11010519900307123");
        type(reg, R.id.regAddress, "示例市历下区一号");
        assertEquals("身份证号位数有误", tapForMessage(reg, R.id.regNext));

        assertEquals("请拍摄身份证人像面", tapForMessage(register("30"), R.id.regNext));
        // Marks the face side as taken, so the same step moves on to ask for the other side.
        info().edit().putBoolean("ifLockIDFace", true).commit();
        assertEquals("请拍摄身份证国徽面", tapForMessage(register("30"), R.id.regNext));
        assertEquals("请选择所属公司", tapForMessage(register("40"), R.id.regNext));
        assertEquals("请选择学历", tapForMessage(register("50"), R.id.regNext));
        assertEquals("请先进行人脸识别", tapForMessage(register("60"), R.id.regNext));
        // Every refusal above happens on the device; the server saw no request at all.
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void theServerRefusesAnEmployeesPhoneAWrongCodeAndABadIdNumber() {
        RegisterNewActivity reg = register("1");
        type(reg, R.id.regTel, "13800000001");
        assertEquals("手机号已存在", tapForMessage(reg, R.id.regGetCode));
        type(reg, R.id.regTel, "13900000021");
        assertEquals("验证码已下发至您的手机", tapForMessage(reg, R.id.regGetCode));
        // Adds one to the sent code modulo a million and pads it to six digits, so it always
        // differs: "999999" becomes "000000".
        type(reg, R.id.regCode, String.format("%06d", (Integer.parseInt(AccountApi.lastCode(server, "13900000021")) + 1) % 1000000));
        assertEquals("验证码错误", tapForMessage(reg, R.id.regNext));
        assertEquals(null, AccountApi.registration(server, "13900000021"));

        storedRegistration("13900000022", 20);
        reg = register("20");
        type(reg, R.id.regName, "李四");
        type(reg, R.id.regSex, "男");
        type(reg, R.id.regNation, "汉");
        type(reg, R.id.regBirthday, "1990-03-07");
        // Only the last digit differs from the number accepted in the first test; the server
        // refuses it and leaves the stored status at 20.
        type(reg, R.id.regIdcard, "110105199003071238");
        type(reg, R.id.regAddress, "示例市历下区一号");
        assertEquals("身份证号码有误", tapForMessage(reg, R.id.regNext));
        assertEquals(20, AccountApi.registration(server, "13900000022").get("employee_status").getAsInt());
    }

    @Test
    public void aWideIdCardPhotoIsCutToTheCardShapeAndKept() throws IOException {
        // A 320 by 180 picture is cut to 288 by 180: the height is kept and the width is trimmed
        // to 1.6 times it.
        HostCamera.picture = HostCamera.grainy(320, 180);
        RegisterNewActivity reg = register("30");
        idCardPhoto(reg, R.id.regIdFace);
        Bitmap kept = BitmapFactory.decodeFile(info().getString("IdCardFacePath", null));
        assertEquals(288, kept.getWidth());
        assertEquals(180, kept.getHeight());
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void aFacePhotoOver2MAsPngIsSentAsAJpegUnderIt() throws IOException {
        // A 1920 by 1080 noisy picture on a large screen gives a face photo large enough to go
        // over the size limit.
        HostCamera.picture = HostCamera.grainy(1920, 1080);
        storedRegistration("13900000023", 60);
        AccountApi.registration(server, "13900000023").addProperty("idcard", "110105199003071239");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePictureFaceActivity.class)
                .putExtra("mobile", "13900000023").putExtra("idcard", "110105199003071239");
        TakePictureFaceActivity face = Robolectric.buildActivity(TakePictureFaceActivity.class, intent).setup().get();
        HostCamera.surfaceReady(face.findViewById(R.id.surfaceView_2));
        face.findViewById(R.id.take_pic).performClick();
        face.findViewById(R.id.userImg).performClick();
        waitFor(face::isFinishing);
        // The stored file must be at most 2048 × 1024 = 2,097,152 bytes, even though it keeps the
        // .png name.
        assertTrue(server.file("face_13900000023.png").length <= 2048 * 1024);
    }

    @Test
    public void theOneCallApplicationSendsThePhotoItself() throws IOException {
        storedRegistration("13900000024", 60);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg");
        Files.write(photo.toPath(), HostCamera.photo());
        String json = "{\"mobile\":\"13900000024\"}";
        // The JSON goes Base64-encoded with its MD5 beside it, and the photo as a multipart part;
        // execute runs the call synchronously, so the file exists when it returns.
        MyApplication.apiService.register(Base64Encoder.encode(json.getBytes()), PubMethod.getMD5(json),
                MultipartBody.Part.createFormData("photo", photo.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), photo))).execute();
        // The server must keep exactly the bytes that were sent.
        assertArrayEquals(HostCamera.photo(), server.file("face_13900000024.png"));
    }
}
