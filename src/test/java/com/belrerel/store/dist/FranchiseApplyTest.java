package com.belrerel.store.dist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.distribution.ApplyJoinActivity;
import com.belrerel.store.ui.activity.distribution.TermsConditionsActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** SELLER-12: 门店加盟 from the my tab: the terms, the application with pictures, and the application's status. */
@RunWith(RobolectricTestRunner.class)
public class FranchiseApplyTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** Each missing or wrong field stops the application with its message before anything is sent. */
    @Test
    public void missingFieldsStopTheApplication() throws Exception {
        ShopServer server = Host.backend();
        Activity terms = Dist.open(Dist.myTab("13800000001", "123456"), "门店加盟");
        assertTrue(terms instanceof TermsConditionsActivity);
        Dist.assertShows(terms, "返回", "申请条款", "同意条款");
        Activity apply = Dist.open(terms, "同意条款");
        assertTrue(apply instanceof ApplyJoinActivity);
        Dist.assertShows(apply, "申请加盟", "请输入企业名称", "请输入联系人", "请输入联系电话", "请输入详细地址", "请输入法人代表姓名",
                "身份证照片（正反面）", "营业执照", "门头照片", "提交");
        String[][] steps = {
            {null, null, "企业名称不能为空"},
            {"请输入企业名称", "望京便利店", "联系人不能为空"},
            {"请输入联系人", "王小明", "手机号码不能为空"},
            {"请输入联系电话", "1380000", "请输入正确的手机号"},
            {"", "13800000001", "收货地址不能为空"},
            {"请输入详细地址", "望京街20号", "法人代表不能为空"},
            {"请输入法人代表姓名", "王小明", "请上传身份证照片"},
        };
        for (String[] step : steps) {
            if ("".equals(step[0])) {
                ((EditText) apply.findViewById(R.id.telephone)).setText(step[1]);
            } else if (step[0] != null) {
                Host.type(apply, step[0], step[1]);
            }
            Host.click(apply, "提交");
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(apply.isFinishing());
        assertFalse(server.data().getAsJsonArray("users").get(0).getAsJsonObject().has("apply"));
    }

    /** The terms screen shows the application's status as the platform sets it: pending, refused (apply again), approved. */
    @Test
    public void applicationStatus() throws Exception {
        ShopServer server = Host.backend();
        JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        JsonObject application = new JsonObject();
        application.addProperty("astatus", "4");
        user.add("apply", application);
        Activity terms = Dist.open(Dist.myTab("13800000001", "123456"), "门店加盟");
        Dist.assertShows(terms, "审核中", "提交成功", "您的申请已提交，我们会在1～3个工作日内完成审核，审核结果将通过短信通知您，请耐心等待。");
        assertFalse(Host.texts(terms).contains("同意条款"));

        application.addProperty("astatus", "5");
        Host.back(terms);
        Dist.assertShows(terms, "审核未通过", "重新申请", "很抱歉，您的申请未通过审核");
        assertTrue(Dist.open(terms, "重新申请") instanceof ApplyJoinActivity);

        application.addProperty("astatus", "6");
        Host.back(terms);
        Dist.assertShows(terms, "审核通过", "恭喜您，申请已通过审核");
        Dist.assertShowsAll(terms, "登录账号：13800000001_1318", "登录密码：123456（默认）");
    }
}
