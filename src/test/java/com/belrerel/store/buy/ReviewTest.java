/*
 * Drives the review of a completed order through the app's screens against the backend from
 * Host.backend(), then checks what the ShopServer stored. reviewScreen walks from my orders to the
 * goods' review editor, and gallery adds one picture to the gallery first. reviewWithPhoto
 * attaches that picture, submits, and checks the stored review, its uploaded photo and the order's
 * evaluate flag; it then sends a follow-up. reviewNeedsText checks that a one-character review is
 * refused and nothing is stored. Each test ends with Host.stopBackend in stop.
 */
package com.belrerel.store.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;

import com.belrerel.store.Host;
import com.belrerel.store.ui.activity.MyOrderActivity;
import com.belrerel.store.ui.activity.goods.CommentEditActivity;
import com.belrerel.store1318.R;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** SHOP-21: review the goods of a completed order with a photo from the gallery, uploaded to the OSS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class ReviewTest {

    @After
    public void stop() {
        Host.stopBackend();
    }

    /** The review screen of order 3's goods: my orders, 立即评价, then the goods' 立即评价. */
    private static Activity reviewScreen() {
        // Status 100 goes to the orders screen as an intent extra. The first 立即评价 is on the
        // order's row, and the second, on the next screen, is on the row for 每日坚果 750g.
        Activity orders = Host.open(MyOrderActivity.class, "status", "100");
        Buy.shows(orders, "立即评价");
        Host.click(orders, "立即评价");
        Activity waiting = Buy.next(orders);
        Buy.shows(waiting, "每日坚果 750g");
        Host.click(waiting, "立即评价");
        Activity edit = Buy.next(waiting);
        assertTrue(edit instanceof CommentEditActivity);
        return edit;
    }

    /** The host's gallery (MediaStore) holds one picture, made here. */
    private static File gallery() throws Exception {
        // A 60×40 RGB PNG with a single green pixel at (5, 5). The file is written before
        // Host.gallery gets its path, and reviewWithPhoto calls this before it opens the review
        // screen.
        File png = File.createTempFile("nuts", ".png");
        BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        img.setRGB(5, 5, 0x00ff00);
        ImageIO.write(img, "png", png);
        Host.gallery(png.getPath());
        return png;
    }

    /**
     * Text, a photo from 从相册选择 (previewed with a tap), 提交: the photo is uploaded, the review kept with it, and the
     * order asks for a follow-up, which goes with the first review.
     */
    @Test
    public void reviewWithPhoto() throws Exception {
        ShopServer server = Host.backend();
        // Counted before the flow, so the final check can show that the review and its follow-up
        // together add exactly one entry.
        int comments = server.list("comments").size();
        Buy.login("13800000001", "123456");
        gallery();
        Activity edit = reviewScreen();
        Host.type(edit, "请输入评价内容", "坚果新鲜，包装完好");
        AdapterView<?> grid = (AdapterView<?>) edit.findViewById(R.id.comment_pic_gridview);
        // Tapping cell 0 of the photo grid opens the popup that holds 从相册选择, which Host.popup
        // reads after the run.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.run(300);
        Host.click(Host.popup(), "从相册选择");
        Activity album = Buy.next(edit);
        AdapterView<?> pictures = (AdapterView<?>) album.findViewById(R.id.album_grid);
        // Polls for up to 3000 ms until the album grid shows exactly the one picture that
        // gallery() added.
        Host.until(() -> pictures.getChildCount() == 1, 3000);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        Host.click(album, R.id.album_done);
        assertTrue(album.isFinishing());
        Host.back(edit);
        // With the photo chosen, the grid holds two cells, and cell 0 opens the preview showing
        // 1/1. The same count after the preview shows that previewing neither adds nor removes a
        // cell.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity preview = Buy.next(edit);
        Buy.shows(preview, "1/1");
        Host.click(preview, R.id.pager_back);
        Host.back(edit);
        assertEquals(2, grid.getAdapter().getCount());

        // Cleared so that the toast read after the submit comes from this submit and not from an
        // earlier screen.
        ShadowToast.reset();
        Host.click(edit, "提交");
        Host.until(edit::isFinishing, 10000);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // doid 3_0 picks order 3's review entry. gid, comtent, score and anonymous are joined with
        // spaces, so one assert checks all four fields.
        JsonObject review = ShopServer.find(server.list("comments"), "doid", "3_0");
        assertEquals("101 坚果新鲜，包装完好 5;5;5 2", review.get("gid").getAsString() + " " + review.get("comtent").getAsString() + " "
                + review.get("score").getAsString() + " " + review.get("anonymous").getAsString());
        String photo = review.get("evaimg").getAsString();
        // The URL must point at the local server under /shop1318/1318/ and end in _<digits>_0.png.
        // Reading one byte from it shows the uploaded file is actually served.
        assertTrue(photo, photo.matches("http://localhost:\\d+/shop1318/1318/\\w+_\\d+_0\\.png"));
        try (InputStream in = new URL(photo).openStream()) {
            assertTrue(in.read() != -1);
        }
        // Once reviewed, order 3 has evaluate 1 and the orders list offers 追加评价.
        assertEquals("1", Buy.order(server, "3").get("evaluate").getAsString());
        Activity orders = Host.open(MyOrderActivity.class);
        Buy.shows(orders, "追加评价");

        // the follow-up shows the first review and goes with it
        Host.click(orders, "追加评价");
        Activity waiting = Buy.next(orders);
        Buy.shows(waiting, "追加评价");
        Host.click(waiting, "追加评价");
        Activity again = Buy.next(waiting);
        Buy.shows(again, "坚果新鲜，包装完好");
        Host.type(again, "请输入评价内容", "吃了一个月，还是很脆");
        Host.click(again, "提交");
        Host.until(again::isFinishing, 5000);
        // review is the object fetched before the follow-up, so this passes only if the follow-up
        // is written into that stored entry under follow. The count check confirms that no
        // separate entry was added.
        assertEquals("吃了一个月，还是很脆", review.getAsJsonObject("follow").get("comtent").getAsString());
        assertEquals(comments + 1, server.list("comments").size());
    }

    /** Fewer than three characters: the screen asks for the review, nothing is sent. */
    @Test
    public void reviewNeedsText() throws Exception {
        ShopServer server = Host.backend();
        int comments = server.list("comments").size();
        Buy.login("13800000001", "123456");
        Activity edit = reviewScreen();
        // One character is under the three the editor needs, so the toast repeats the input hint
        // 请输入评价内容.
        Host.type(edit, "请输入评价内容", "好");
        ShadowToast.reset();
        Host.click(edit, "提交");
        // Polls for up to 3000 ms for any toast, since reset cleared the earlier ones.
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(comments, server.list("comments").size());
    }
}
