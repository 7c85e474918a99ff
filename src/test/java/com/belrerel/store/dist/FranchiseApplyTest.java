/*
 * Drives the franchise application from the my tab: first the terms, then the apply form. The form
 * is submitted after each field or picture group is filled, so each validation toast appears in
 * turn. Once the form is complete, users[0].apply on the backend must hold the typed fields,
 * status 4, and the picture addresses for each group. The second test sets the status on the
 * backend directly and checks how the terms screen shows pending, refused and approved.
 */
package com.belrerel.store.dist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.belrerel.store.Host;
import com.belrerel.store.sdk.cameratake.FileStorage;
import com.belrerel.store.ui.activity.distribution.ApplyJoinActivity;
import com.belrerel.store.ui.activity.distribution.TermsConditionsActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** SELLER-12: 门店加盟 from the my tab: the terms, the application with pictures, and the application's status. */
@RunWith(RobolectricTestRunner.class)
public class FranchiseApplyTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** Each missing or wrong field, then each missing group of pictures, stops the application with its message; complete, it is sent. */
    @Test
    public void applyWithPictures() throws Exception {
        ShopServer server = Host.backend();
        // Grants the permissions FileStorage lists, so Host.takePhoto can add pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FileStorage.PERMISSIONS);
        Activity terms = Dist.open(Dist.myTab("13800000001", "123456"), "门店加盟");
        assertTrue(terms instanceof TermsConditionsActivity);
        Dist.assertShows(terms, "返回", "申请条款", "同意条款");
        Activity apply = Dist.open(terms, "同意条款");
        assertTrue(apply instanceof ApplyJoinActivity);
        Dist.assertShows(apply, "申请加盟", "请输入企业名称", "请输入联系人", "请输入联系电话", "请输入详细地址", "请输入法人代表姓名",
                "身份证照片（正反面）", "营业执照", "门头照片", "提交");
        // Each row is {field, value, expected toast}. A String field is typed into by its hint,
        // and an Integer with a value is an EditText id set directly. An Integer with null is a
        // picture grid to photograph, and null with null submits the empty form. The phone number
        // is first 1380000, only seven digits, to get the format message.
        Object[][] steps = {
            {null, null, "企业名称不能为空"},
            {"请输入企业名称", "望京便利店", "联系人不能为空"},
            {"请输入联系人", "王小明", "手机号码不能为空"},
            {"请输入联系电话", "1380000", "请输入正确的手机号"},
            {R.id.telephone, "13800000001", "收货地址不能为空"},
            {"请输入详细地址", "望京街20号", "法人代表不能为空"},
            {"请输入法人代表姓名", "王小明", "请上传身份证照片"},
            {R.id.photo_gridview, null, "请上传营业执照"},
            {R.id.business_gridview, null, "请上传门头照片"},
        };
        // Each step fills one thing and submits. The toast names the next missing item, so the
        // rows must stay in the form's checking order.
        for (Object[] step : steps) {
            if (step[0] instanceof String) {
                Host.type(apply, (String) step[0], (String) step[1]);
            } else if (step[1] != null) {
                ((EditText) apply.findViewById((Integer) step[0])).setText((String) step[1]);
            } else if (step[0] != null) {
                // One photo is added to this grid, which matches the count of 1 expected below for
                // idcard and license.
                Host.takePhoto(apply, (Integer) step[0]);
            }
            Host.click(apply, "提交");
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        // No failed submit reached the backend, because the user has no apply record yet.
        assertFalse(user.has("apply"));

        Host.takePhoto(apply, R.id.door_gridview);
        // The two shots give the shop-front group the two pictures expected for shoppic.
        Host.takePhoto(apply, R.id.door_gridview);
        Host.click(apply, "提交");
        // The upload and submit take time, so the test waits up to 5 seconds for the form to
        // close.
        Host.until(() -> apply.isFinishing(), 5000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = user.getAsJsonObject("apply");
        // astatus 4 is the value the second test uses to get the pending 审核中 screen.
        assertEquals("[望京便利店, 王小明, 13800000001, 望京街20号, 王小明, 4]", "[" + sent.get("company").getAsString() + ", "
                + sent.get("linkman").getAsString() + ", " + sent.get("phone").getAsString() + ", " + sent.get("address").getAsString()
                + ", " + sent.get("legalperson").getAsString() + ", " + sent.get("astatus").getAsString() + "]");
        // These are the expected picture counts per group: one ID card, one licence and two shop
        // fronts.
        int[] counts = {1, 1, 2};
        String[] groups = {"idcard", "license", "shoppic"};
        for (int g = 0; g < 3; g++) {
            // Each group is stored as a string holding a JSON array, so it is parsed before
            // counting.
            JsonArray pictures = new JsonParser().parse(sent.get(groups[g]).getAsString()).getAsJsonArray();
            assertEquals(groups[g], counts[g], pictures.size());
            for (int i = 0; i < pictures.size(); i++) {
                // ImageIO.read returns null for data it cannot decode, so a non-null result shows
                // that the address serves an image.
                assertTrue(pictures.get(i).getAsString(), ImageIO.read(new URL(pictures.get(i).getAsString())) != null);
            }
        }
        Host.back(terms);
        // Back on the terms screen, the new application shows as pending.
        Dist.assertShows(terms, "审核中", "提交成功");
    }

    /** The terms screen shows the application's status as the platform sets it: pending, refused (apply again), approved. */
    @Test
    public void applicationStatus() throws Exception {
        ShopServer server = Host.backend();
        JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        JsonObject application = new JsonObject();
        application.addProperty("astatus", "4");
        // The apply record on users[0] is set before the screens load. The assertions that follow
        // change this same object, so each change reaches the backend data.
        user.add("apply", application);
        Activity terms = Dist.open(Dist.myTab("13800000001", "123456"), "门店加盟");
        Dist.assertShows(terms, "审核中", "提交成功", "您的申请已提交，我们会在1～3个工作日内完成审核，审核结果将通过短信通知您，请耐心等待。");
        assertFalse(Host.texts(terms).contains("同意条款"));

        // Going back reloads the terms screen, which then reads status 5 and offers to apply
        // again.
        application.addProperty("astatus", "5");
        Host.back(terms);
        Dist.assertShows(terms, "审核未通过", "重新申请", "很抱歉，您的申请未通过审核");
        assertTrue(Dist.open(terms, "重新申请") instanceof ApplyJoinActivity);

        application.addProperty("astatus", "6");
        Host.back(terms);
        Dist.assertShows(terms, "审核通过", "恭喜您，申请已通过审核");
        // With status 6, the login account shown is the phone number followed by _1318, together
        // with a default password.
        Host.assertShows(terms, "登录账号：13800000001_1318", "登录密码：123456（默认）");
    }
}
