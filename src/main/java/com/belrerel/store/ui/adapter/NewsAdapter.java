/*
 * Feeds a list view with news rows, each a LinkedHashTreeMap from the list handed to the
 * constructor, and turns each row's ntype into one of ten view types. The view type picks the
 * layout, its image sizes and what a tap does. getView inflates and sizes a layout only when no
 * recycled view is given, keeping the found child views in a ViewHolder stored as the view's tag,
 * and on every call copies title, addtime and img values into those views. Taps open the news
 * details screen, or the picture-list screen for ntype 10. For ntype 6 a tap goes through
 * getNewsDetalsData, which requests the article first and either starts full-screen playback or
 * falls back to the details screen. The two-card ntype 9 row gets a separate tap target for each
 * card instead of the row root.
 */
package com.belrerel.store.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.DateUtil;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.ksyunplayer.KSYVideoPlayerFullScreenActivity;
import com.belrerel.store.sdk.ksyunplayer.KSYunMediaPlayer;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.NewsDetailsActivity;
import com.belrerel.store.ui.activity.NewsDetailsPicListActivity;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lint's InflateParams warning is silenced because every layout in getView is inflated with a null
 * parent.
 */
@SuppressLint("InflateParams")
public class NewsAdapter extends BaseAdapter {
    /**
     * Used to get the inflater, to start every details activity and as the host passed to the
     * details request task.
     */
    private Context context;
    /**
     * Rows keyed by names such as ntype, title, addtime, img, nid and next; the constructor keeps
     * the caller's list reference itself, so changes the owner makes to it show on the next
     * getView, and a null list reads as empty in getCount.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> list;
    /**
     * Set once in the constructor and read only when a layout is inflated, so it fixes the image
     * sizes for every row this adapter builds.
     */
    private int screenWidth;

    private LayoutInflater mInflater = null;
    /**
     * Count of view types, the same 10 that getViewTypeCount returns; the TYPE_COUNT1 to
     * TYPE_COUNT10 constants below are the view-type ids 0 to 9 and must stay inside 0..9 for
     * ListView recycling.
     */
    private final int TYPE_COUNT = 10; //分类的数量
    /**
     * TYPE_COUNT1 is the fallback: an empty list, a missing or empty ntype, and any ntype outside
     * 2..10 all land here.
     */
    private final int TYPE_COUNT1 = 0;
    private final int TYPE_COUNT2 = 1;
    private final int TYPE_COUNT3 = 2;
    private final int TYPE_COUNT4 = 3;
    private final int TYPE_COUNT5 = 4;
    private final int TYPE_COUNT6 = 5;
    private final int TYPE_COUNT7 = 6;
    private final int TYPE_COUNT8 = 7;
    private final int TYPE_COUNT9 = 8;//两张图片
    private final int TYPE_COUNT10 = 9;

    /**
     * The LayoutInflater is fetched once from the context's system service here, so getView does
     * not look it up for each row.
     */
    public NewsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list, int screenWidth) {
        this.context = context;
        this.list = list;
        this.screenWidth = screenWidth;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 根据新闻id获取详情，视频类型直接全屏播放，否则跳转新闻详情
     *
     * @param context
     */
    private void getNewsDetalsData(final Context context, final String nid) {
        // 获取请求参数Map集合
        HashMap map = new HashMap<>();
        // nid and token go in before the shared request parameters and interface goes in after
        // them, so a same-named key from getRequestParameters replaces nid or token but never the
        // interface name.
        map.put("nid", nid);
        map.put("token", "");
        map.putAll(HttpRequest.getRequestParameters());
        map.put("interface", HttpURL.Interface71);//获取数据接口
        // The whole parameter map is sent as one JSON string built by JsonHelper.
        String json = JsonHelper.toJson(map);
        // The task is final so the callback can read its code and mapLIST fields once the request
        // completes.
        final PublicGetMapTask task = new PublicGetMapTask("", context, null, json);
        task.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // 判断返回码及数据集
                if (task.code == 1000 && task.mapLIST != null && task.mapLIST.size() != 0) {
                    // Reached only for code 1000 with a non-empty mapLIST, otherwise the tap opens
                    // nothing; a missing or empty ntype in the reply goes straight to the details
                    // screen.
                    if (task.mapLIST.get("ntype") != null && !task.mapLIST.get("ntype").equals("")) {
                        // Parsed through Float and truncated, so text like "6.0" gives 6; a
                        // non-numeric ntype throws NumberFormatException out of onSucceed.
                        int type = (int) Float.parseFloat(task.mapLIST.get("ntype").toString());
                        // Only type 6 with a non-empty content value starts playback; type 6
                        // without content and every other type open NewsDetailsActivity for the
                        // same nid.
                        if (type == 6) {
                            // 视频类型
                            // 设置内容
                            if (task.mapLIST.get("content") != null && !task.mapLIST.get("content").equals("")) {
                                // content and title are passed on to
                                // KSYVideoPlayerFullScreenActivity.toActivity; title stays an
                                // empty string when the reply has none.
                                String content = task.mapLIST.get("content").toString();
                                // 设置标题
                                String title = "";
                                if (task.mapLIST.get("title") != null && !task.mapLIST.get("title").equals("")) {
                                    title = task.mapLIST.get("title").toString();
                                }
                                //视频播放设置
                                KSYunMediaPlayer.isClickFullscreen = true;
                                // isClickFullscreen is a static field, so setting it here changes
                                // it for the whole process, not only for this launch.
                                KSYVideoPlayerFullScreenActivity.toActivity(context, content, title);
                            } else {
                                Intent intent = new Intent(context, NewsDetailsActivity.class);
                                intent.putExtra("nid", nid);
                                context.startActivity(intent);
                            }
                        } else {
                            // 跳转新闻详情
                            Intent intent = new Intent(context, NewsDetailsActivity.class);
                            intent.putExtra("nid", nid);
                            context.startActivity(intent);
                        }
                    } else {
                        // 跳转新闻详情
                        Intent intent = new Intent(context, NewsDetailsActivity.class);
                        intent.putExtra("nid", nid);
                        context.startActivity(intent);
                    }
                }
            }

            // A failed request leaves the screen as it is; the tap has no visible result.
            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView never asks getView for one.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are the positions themselves, so an id names a slot in the list, not an article; nid
        // is what identifies the news item.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // The empty-list check guards the list.get calls below; with an empty list the type is
        // TYPE_COUNT1.
        if (list == null || list.size() == 0) {
            type = TYPE_COUNT1;
        } else {
            if (list.get(position).get("ntype") != null && !list.get(position).get("ntype").equals("")) {
                // ntype is parsed through Float and truncated, so "9.0" and "9.7" both give 9;
                // non-numeric text throws NumberFormatException.
                int action = (int) Float.parseFloat(list.get(position).get("ntype").toString());
                // Maps ntype n in 2..10 to view type n-1, e.g. ntype 6 to TYPE_COUNT6 (5) and
                // ntype 10 to TYPE_COUNT10 (9); 1, 0, negatives and values above 10 fall to
                // TYPE_COUNT1.
                type = action == 10 ? TYPE_COUNT10 :
                        action == 9 ? TYPE_COUNT9 :
                                action == 8 ? TYPE_COUNT8 :
                                        action == 7 ? TYPE_COUNT7 :
                                                action == 6 ? TYPE_COUNT6 :
                                                        action == 5 ? TYPE_COUNT5 :
                                                                action == 4 ? TYPE_COUNT4 :
                                                                        action == 3 ? TYPE_COUNT3 :
                                                                                action == 2 ? TYPE_COUNT2 : TYPE_COUNT1;
            } else {
                type = TYPE_COUNT1;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every getItemViewType result to be below this count; types run 0..9,
        // so 10 is the smallest value that works, and adding a type means raising it.
        return 10;
    }


    /**
     * Caches child views found once at inflation and kept as the row view's tag; each view type
     * fills only the fields its layout has and the rest stay null, so each binding branch must
     * touch only the fields its type set.
     */
    class ViewHolder {
        /**
         * The tap target for every type except TYPE_COUNT9, whose layout root is held in
         * contentLayout instead.
         */
        public RelativeLayout rootLayout;
        public TextView headlines, time, headlines2, time2;
        /**
         * play is found only for the dynamic6 layouts, where its visibility tells the video row
         * (TYPE_COUNT6) from the other types sharing that layout.
         */
        public ImageView image, image2, image3, play;
        public LinearLayout imageLayout, contentLayout;
        /**
         * The two tap targets of the TYPE_COUNT9 row, one per card.
         */
        public RelativeLayout imageContainer, imageContainer2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The type is computed first because it picks both the layout to inflate and the binding
        // branch; ListView only passes back a convertView that was inflated for the same type, so
        // the holder in its tag matches the branch.
        int type = getItemViewType(position);
        // All sizing and fixed visibility happen only in this inflate branch; recycled views keep
        // them and are only rebound further down.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_COUNT1:
                    // Text-only row with a title and a time.
                    convertView = mInflater.inflate(R.layout.column_item_lay_newest_dynamic, null);
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.the_news_layout);
                    holder.headlines = (TextView) convertView.findViewById(R.id.news_headlines);
                    holder.time = (TextView) convertView.findViewById(R.id.news_time);
                    break;
                case TYPE_COUNT2:
                    convertView = mInflater.inflate(R.layout.column_item_lay_newest_dynamic2, null);
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.the_news_layout);
                    holder.image = (ImageView) convertView.findViewById(R.id.news_image);
                    // Image-only row; the image height is 2/5 of screenWidth, e.g. 1080 * 2 / 5 =
                    // 432.
                    ServiceUtils.setHeight(holder.image, screenWidth * 2 / 5);
                    break;
                case TYPE_COUNT3:
                    // ntype 3 uses the dynamic7 layout.
                    convertView = mInflater.inflate(R.layout.column_item_lay_newest_dynamic7, null);
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.the_news_layout);
                    holder.image = (ImageView) convertView.findViewById(R.id.news_image);
                    holder.headlines = (TextView) convertView.findViewById(R.id.news_headlines);
                    holder.time = (TextView) convertView.findViewById(R.id.news_time);
                    RelativeLayout.LayoutParams para;
                    // The cast holds only while news_image's parent in this layout is a
                    // RelativeLayout.
                    para = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                    // Thumbnail a quarter of the screen wide with a 4:3 shape: 1080 gives 270 wide
                    // and 270 * 3 / 4 = 202 high after integer division.
                    para.width = screenWidth / 4;
                    para.height = para.width * 3 / 4;
                    // Setting the params back makes the view request a new layout with the changed
                    // size.
                    holder.image.setLayoutParams(para);
                    break;
                case TYPE_COUNT4:
                    convertView = mInflater.inflate(R.layout.column_item_lay_newest_dynamic4, null);
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.the_news_layout);
                    holder.headlines = (TextView) convertView.findViewById(R.id.news_headlines);
                    holder.time = (TextView) convertView.findViewById(R.id.news_time);
                    holder.image = (ImageView) convertView.findViewById(R.id.news_image);
                    // Large picture with title and time, the same 2/5 height as TYPE_COUNT2.
                    ServiceUtils.setHeight(holder.image, screenWidth * 2 / 5);
                    break;
                case TYPE_COUNT5:
                    convertView = mInflater.inflate(R.layout.column_item_lay_newest_dynamic5, null);
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.the_news_layout);
                    holder.headlines = (TextView) convertView.findViewById(R.id.news_headlines);
                    holder.time = (TextView) convertView.findViewById(R.id.news_time);
                    holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.the_image_layout);
                    holder.image = (ImageView) convertView.findViewById(R.id.news_image);
                    holder.image2 = (ImageView) convertView.findViewById(R.id.news_image2);
                    holder.image3 = (ImageView) convertView.findViewById(R.id.news_image3);
                    // The height goes on the row holding all three images rather than on each
                    // image; 1080 gives a 270-high strip.
                    ServiceUtils.setHeight(holder.imageLayout, screenWidth / 4);
                    break;
                case TYPE_COUNT6:
                    convertView = mInflater.inflate(R.layout.column_item_lay_newest_dynamic6, null);
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.the_news_layout);
                    holder.image = (ImageView) convertView.findViewById(R.id.news_image);
                    holder.play = (ImageView) convertView.findViewById(R.id.the_play);
                    holder.headlines = (TextView) convertView.findViewById(R.id.news_headlines);
                    holder.time = (TextView) convertView.findViewById(R.id.news_time);
                    // The play icon is shown once at inflation and never touched on rebind, which
                    // holds because a view of this type is recycled only for rows of this type.
                    holder.play.setVisibility(View.VISIBLE);
                    ServiceUtils.setHeight(holder.image, screenWidth * 2 / 5);
                    break;
                case TYPE_COUNT7:
                    // ntype 7 uses the dynamic3 layout but the same quarter-width 4:3 thumbnail as
                    // TYPE_COUNT3.
                    convertView = mInflater.inflate(R.layout.column_item_lay_newest_dynamic3, null);
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.the_news_layout);
                    holder.image = (ImageView) convertView.findViewById(R.id.news_image);
                    holder.headlines = (TextView) convertView.findViewById(R.id.news_headlines);
                    holder.time = (TextView) convertView.findViewById(R.id.news_time);
                    RelativeLayout.LayoutParams para2;
                    para2 = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                    para2.width = screenWidth / 4;
                    para2.height = para2.width * 3 / 4;
                    holder.image.setLayoutParams(para2);
                    break;
                case TYPE_COUNT8:
                    convertView = mInflater.inflate(R.layout.column_item_lay_newest_dynamic6, null);
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.the_news_layout);
                    holder.image = (ImageView) convertView.findViewById(R.id.news_image);
                    holder.play = (ImageView) convertView.findViewById(R.id.the_play);
                    holder.headlines = (TextView) convertView.findViewById(R.id.news_headlines);
                    holder.time = (TextView) convertView.findViewById(R.id.news_time);
                    // Same dynamic6 layout as TYPE_COUNT6 with the play icon hidden; because the
                    // view types differ, a video row's view is never reused here and the reverse.
                    holder.play.setVisibility(View.GONE);
                    ServiceUtils.setHeight(holder.image, screenWidth * 2 / 5);
                    break;
                case TYPE_COUNT9:
                    convertView = mInflater.inflate(R.layout.column_item_lay_newest_dynamic9, null);
                    // This layout's root id is held as a LinearLayout in contentLayout, not in
                    // rootLayout, so rootLayout stays null for this type.
                    holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.the_news_layout);
                    holder.imageContainer = (RelativeLayout) convertView.findViewById(R.id.news_image_layout);
                    holder.image = (ImageView) convertView.findViewById(R.id.news_image);
                    holder.headlines = (TextView) convertView.findViewById(R.id.news_headlines);
                    holder.time = (TextView) convertView.findViewById(R.id.news_time);
                    holder.imageContainer2 = (RelativeLayout) convertView.findViewById(R.id.news_image_layout2);
                    holder.image2 = (ImageView) convertView.findViewById(R.id.news_image2);
                    holder.headlines2 = (TextView) convertView.findViewById(R.id.news_headlines2);
                    holder.time2 = (TextView) convertView.findViewById(R.id.news_time2);
                    // Each card's image is half the screen wide at 4:3: 1080 / 2 = 540, then 540 *
                    // 3 / 4 = 405.
                    int imageHeight = screenWidth / 2 * 3 / 4;
                    ServiceUtils.setHeight(holder.image, imageHeight);
                    ServiceUtils.setHeight(holder.image2, imageHeight);
                    break;
                case TYPE_COUNT10:
                    // ntype 10 shares the hidden-play dynamic6 setup with TYPE_COUNT8 and differs
                    // only in where a tap leads.
                    convertView = mInflater.inflate(R.layout.column_item_lay_newest_dynamic6, null);
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.the_news_layout);
                    holder.image = (ImageView) convertView.findViewById(R.id.news_image);
                    holder.play = (ImageView) convertView.findViewById(R.id.the_play);
                    holder.headlines = (TextView) convertView.findViewById(R.id.news_headlines);
                    holder.time = (TextView) convertView.findViewById(R.id.news_time);
                    holder.play.setVisibility(View.GONE);
                    ServiceUtils.setHeight(holder.image, screenWidth * 2 / 5);
                    break;
            }
            // The holder rides on the view as its tag so the else branch gets it back without new
            // findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding is skipped for a null or empty list, while the view is still returned.
        if (list != null && list.size() != 0) {
            switch (type) {
                case TYPE_COUNT1:
                    // 设置标题
                    if (list.get(position).get("title") != null && !list.get(position).get("title").equals("")) {
                        holder.headlines.setText(list.get(position).get("title").toString());
                    } else {
                        // An empty text is set explicitly so a recycled row does not keep the
                        // previous row's title; the same pattern repeats in every branch.
                        holder.headlines.setText("");
                    }
                    // 设置时间
                    if (list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")) {
                        // Visibility is set back to VISIBLE on each bind because a recycled view
                        // may have been set GONE by an earlier row without addtime; GONE takes the
                        // time out of the layout entirely.
                        holder.time.setVisibility(View.VISIBLE);
                        // addtime is shown only after formatting by DateUtil.timesOne.
                        holder.time.setText(DateUtil.timesOne(list.get(position).get("addtime").toString()));
                    } else {
                        holder.time.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_COUNT2:
                    // 设置图片
                    String picUrl = "";
                    if (list.get(position).get("img") != null && !list.get(position).get("img").equals("")) {
                        picUrl = list.get(position).get("img").toString();
                    }
                    // setPicture is called on every bind, with an empty string when img is missing
                    // or empty.
                    ImageLoader.setPicture(picUrl, holder.image, ImageView.ScaleType.CENTER_CROP);
                    break;
                case TYPE_COUNT3:
                    // 设置标题
                    if (list.get(position).get("title") != null && !list.get(position).get("title").equals("")) {
                        holder.headlines.setText(list.get(position).get("title").toString());
                    } else {
                        holder.headlines.setText("");
                    }
                    // 设置时间
                    if (list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")) {
                        holder.time.setVisibility(View.VISIBLE);
                        holder.time.setText(DateUtil.timesOne(list.get(position).get("addtime").toString()));
                    } else {
                        holder.time.setVisibility(View.GONE);
                    }
                    // 设置图片
                    String picUrl2 = "";
                    if (list.get(position).get("img") != null && !list.get(position).get("img").equals("")) {
                        picUrl2 = list.get(position).get("img").toString();
                    }
                    ImageLoader.setPicture(picUrl2, holder.image, ImageView.ScaleType.CENTER_CROP);
                    break;
                case TYPE_COUNT4:
                    // 设置标题
                    if (list.get(position).get("title") != null && !list.get(position).get("title").equals("")) {
                        holder.headlines.setText(list.get(position).get("title").toString());
                    } else {
                        holder.headlines.setText("");
                    }
                    // 设置时间
                    if (list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")) {
                        holder.time.setVisibility(View.VISIBLE);
                        holder.time.setText(DateUtil.timesOne(list.get(position).get("addtime").toString()));
                    } else {
                        holder.time.setVisibility(View.GONE);
                    }
                    // 设置图片
                    String picUrl4 = "";
                    if (list.get(position).get("img") != null && !list.get(position).get("img").equals("")) {
                        picUrl4 = list.get(position).get("img").toString();
                    }
                    ImageLoader.setPicture(picUrl4, holder.image, ImageView.ScaleType.CENTER_CROP);
                    break;
                case TYPE_COUNT5:
                    // 设置标题
                    if (list.get(position).get("title") != null && !list.get(position).get("title").equals("")) {
                        holder.headlines.setText(list.get(position).get("title").toString());
                    } else {
                        holder.headlines.setText("");
                    }
                    // 设置时间
                    if (list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")) {
                        holder.time.setVisibility(View.VISIBLE);
                        holder.time.setText(DateUtil.timesOne(list.get(position).get("addtime").toString()));
                    } else {
                        holder.time.setVisibility(View.GONE);
                    }
                    // 设置图片集合
                    if (list.get(position).get("img") != null && !list.get(position).get("img").equals("")) {
                        // img holds several addresses joined by semicolons, e.g. "a.jpg;b.jpg"
                        // splits into two parts.
                        String[] pic = ServiceUtils.stringSplit(list.get(position).get("img").toString(), ";");
                        // 判断图片数组是否为空
                        if (pic != null && pic.length != 0) {
                            // Parts 0, 1 and 2 go to image, image2 and image3; the loop breaks at
                            // the fourth part, so further addresses are ignored.
                            for (int j = 0; j < pic.length; j++) {
                                if (j == 0) {
                                    ImageLoader.setPicture(pic[j], holder.image, ImageView.ScaleType.CENTER_CROP);
                                } else if (j == 1) {
                                    ImageLoader.setPicture(pic[j], holder.image2, ImageView.ScaleType.CENTER_CROP);
                                } else if (j == 2) {
                                    ImageLoader.setPicture(pic[j], holder.image3, ImageView.ScaleType.CENTER_CROP);
                                } else {
                                    break;
                                }
                            }
                            // With fewer parts the unused slots still get setPicture with an empty
                            // string: for "a.jpg;b.jpg" image3 gets it, for "a.jpg" both image2
                            // and image3 do.
                            if (pic.length < 2) {
                                ImageLoader.setPicture("", holder.image2, ImageView.ScaleType.CENTER_CROP);
                            }
                            if (pic.length < 3) {
                                ImageLoader.setPicture("", holder.image3, ImageView.ScaleType.CENTER_CROP);
                            }
                        }
                    }
                    // When img is missing or empty, none of the three image views is given a
                    // picture on this bind.
                    break;
                case TYPE_COUNT6:
                    // 设置标题
                    if (list.get(position).get("title") != null && !list.get(position).get("title").equals("")) {
                        holder.headlines.setText(list.get(position).get("title").toString());
                    } else {
                        holder.headlines.setText("");
                    }
                    // 设置时间
                    if (list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")) {
                        holder.time.setVisibility(View.VISIBLE);
                        holder.time.setText(DateUtil.timesOne(list.get(position).get("addtime").toString()));
                    } else {
                        holder.time.setVisibility(View.GONE);
                    }
                    // Video row; the play icon state was fixed at inflation, so only title, time
                    // and image are bound here.
                    String picUrl6 = "";
                    if (list.get(position).get("img") != null && !list.get(position).get("img").equals("")) {
                        picUrl6 = list.get(position).get("img").toString();
                    }
                    ImageLoader.setPicture(picUrl6, holder.image, ImageView.ScaleType.CENTER_CROP);
                    break;
                case TYPE_COUNT7:
                    // 设置标题
                    if (list.get(position).get("title") != null && !list.get(position).get("title").equals("")) {
                        holder.headlines.setText(list.get(position).get("title").toString());
                    } else {
                        holder.headlines.setText("");
                    }
                    // 设置时间
                    if (list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")) {
                        holder.time.setVisibility(View.VISIBLE);
                        holder.time.setText(DateUtil.timesOne(list.get(position).get("addtime").toString()));
                    } else {
                        holder.time.setVisibility(View.GONE);
                    }
                    // 设置图片
                    String picUrl7 = "";
                    if (list.get(position).get("img") != null && !list.get(position).get("img").equals("")) {
                        picUrl7 = list.get(position).get("img").toString();
                    }
                    ImageLoader.setPicture(picUrl7, holder.image, ImageView.ScaleType.CENTER_CROP);
                    break;
                case TYPE_COUNT8:
                    // 设置标题
                    if (list.get(position).get("title") != null && !list.get(position).get("title").equals("")) {
                        holder.headlines.setText(list.get(position).get("title").toString());
                    } else {
                        holder.headlines.setText("");
                    }
                    // 设置时间
                    if (list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")) {
                        holder.time.setVisibility(View.VISIBLE);
                        holder.time.setText(DateUtil.timesOne(list.get(position).get("addtime").toString()));
                    } else {
                        holder.time.setVisibility(View.GONE);
                    }
                    // 设置图片
                    String picUrl8 = "";
                    if (list.get(position).get("img") != null && !list.get(position).get("img").equals("")) {
                        picUrl8 = list.get(position).get("img").toString();
                    }
                    ImageLoader.setPicture(picUrl8, holder.image, ImageView.ScaleType.CENTER_CROP);
                    break;
                case TYPE_COUNT9:
                    // 两张图片
                    // 设置标题
                    if (list.get(position).get("title") != null && !list.get(position).get("title").equals("")) {
                        holder.headlines.setText(list.get(position).get("title").toString());
                    } else {
                        holder.headlines.setText("");
                    }
                    // 设置时间
                    if (list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")) {
                        holder.time.setVisibility(View.VISIBLE);
                        holder.time.setText(DateUtil.timesOne(list.get(position).get("addtime").toString()));
                    } else {
                        holder.time.setVisibility(View.GONE);
                    }
                    // 设置图片
                    String picUrl9 = "";
                    // The first card is always bound from the row's own fields.
                    if (list.get(position).get("img") != null && !list.get(position).get("img").equals("")) {
                        picUrl9 = list.get(position).get("img").toString();
                    }
                    ImageLoader.setPicture(picUrl9, holder.image, ImageView.ScaleType.CENTER_CROP);
                    // nid and nid2 start empty and are captured by the card listeners; an empty
                    // value makes a tap on that card do nothing unless it falls back.
                    String nid = "";
                    String nid2 = "";
                    if (list.get(position).get("nid") != null && !list.get(position).get("nid").equals("")) {
                        nid = list.get(position).get("nid").toString();
                    }
                    if (list.get(position).get("next") != null && !list.get(position).get("next").equals("")) {
                        try {
                            // 将泛型进行转型
                            LinkedHashTreeMap<String, Object> news2 = (LinkedHashTreeMap<String, Object>) list.get(position).get("next");
                            // An empty next map also leaves the second card unset and nid2 empty.
                            if (news2 != null && news2.size() != 0) {
                                // 设置标题
                                if (news2.get("title") != null && !news2.get("title").equals("")) {
                                    holder.headlines2.setText(news2.get("title").toString());
                                } else {
                                    holder.headlines2.setText("");
                                }
                                // 设置时间
                                if (news2.get("addtime") != null && !news2.get("addtime").equals("")) {
                                    holder.time2.setVisibility(View.VISIBLE);
                                    holder.time2.setText(DateUtil.timesOne(news2.get("addtime").toString()));
                                } else {
                                    holder.time2.setVisibility(View.GONE);
                                }
                                // 设置图片
                                String secondPicUrl = "";
                                if (news2.get("img") != null && !news2.get("img").equals("")) {
                                    secondPicUrl = news2.get("img").toString();
                                }
                                ImageLoader.setPicture(secondPicUrl, holder.image2, ImageView.ScaleType.CENTER_CROP);
                                // 新闻id
                                if (news2.get("nid") != null && !news2.get("nid").equals("")) {
                                    // nid2 is the second card's own article id; without it a tap
                                    // on the second card falls back to nid.
                                    nid2 = news2.get("nid").toString();
                                }
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        // 设置标题
                        if (list.get(position).get("title") != null && !list.get(position).get("title").equals("")) {
                            // Without next, the second card repeats the row's own title, time and
                            // image, so both cards show the same article.
                            holder.headlines2.setText(list.get(position).get("title").toString());
                        } else {
                            holder.headlines2.setText("");
                        }
                        // 设置时间
                        if (list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")) {
                            holder.time2.setVisibility(View.VISIBLE);
                            holder.time2.setText(DateUtil.timesOne(list.get(position).get("addtime").toString()));
                        } else {
                            holder.time2.setVisibility(View.GONE);
                        }
                        // 设置图片
                        String secondPicUrl = "";
                        if (list.get(position).get("img") != null && !list.get(position).get("img").equals("")) {
                            secondPicUrl = list.get(position).get("img").toString();
                        }
                        ImageLoader.setPicture(secondPicUrl, holder.image2, ImageView.ScaleType.CENTER_CROP);
                    }

                    // Copied into finals so the anonymous listeners can capture them; the
                    // listeners are replaced on every bind, so a recycled card opens the current
                    // row's article.
                    final String finalNid = nid;
                    holder.imageContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            // The click is reported to VdsAgent first, then
                            // ButtonClickZoomInAnimation is called on the tapped view with 0.98.
                            VdsAgent.onClick(this, v);
                            ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);
                            if (finalNid != null && !finalNid.equals("")) {
                                Intent intent = new Intent(context, NewsDetailsActivity.class);
                                intent.putExtra("nid", finalNid);
                                context.startActivity(intent);
                            }
                        }
                    });
                    final String finalNid2 = nid2;
                    holder.imageContainer2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);
                            // The second card prefers its own nid2 and otherwise opens the first
                            // article, which matches the case where it shows the row's own
                            // content.
                            if (finalNid2 != null && !finalNid2.equals("")) {
                                Intent intent = new Intent(context, NewsDetailsActivity.class);
                                intent.putExtra("nid", finalNid2);
                                context.startActivity(intent);
                            } else {
                                if (finalNid != null && !finalNid.equals("")) {
                                    Intent intent = new Intent(context, NewsDetailsActivity.class);
                                    intent.putExtra("nid", finalNid);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    });
                    break;
                case TYPE_COUNT10:
                    // 设置标题
                    if (list.get(position).get("title") != null && !list.get(position).get("title").equals("")) {
                        holder.headlines.setText(list.get(position).get("title").toString());
                    } else {
                        holder.headlines.setText("");
                    }
                    // 设置时间
                    if (list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")) {
                        holder.time.setVisibility(View.VISIBLE);
                        holder.time.setText(DateUtil.timesOne(list.get(position).get("addtime").toString()));
                    } else {
                        holder.time.setVisibility(View.GONE);
                    }
                    // 设置图片
                    String picUrl10 = "";
                    if (list.get(position).get("img") != null && !list.get(position).get("img").equals("")) {
                        picUrl10 = list.get(position).get("img").toString();
                    }
                    ImageLoader.setPicture(picUrl10, holder.image, ImageView.ScaleType.CENTER_CROP);
                    break;
            }
            // 点击跳转详情
            if (type != TYPE_COUNT9) {
                // TYPE_COUNT9 is left out because its holder has no rootLayout; its cards got
                // their own listeners above.
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        ServiceUtils.ButtonClickZoomInAnimation(v, 0.98f);
                        // The row is looked up at tap time through the captured position, so the
                        // listener reads whatever map sits at that index in the list when the tap
                        // happens.
                        if (list.get(position).get("nid") != null && !list.get(position).get("nid").equals("")) {
                            // type is the value computed at bind time: TYPE_COUNT6 goes through
                            // getNewsDetalsData, which may start full-screen playback,
                            // TYPE_COUNT10 opens the picture list, and every other type opens the
                            // details screen; a row without nid ignores the tap.
                            if (type == TYPE_COUNT6) {
                                // 当为视频类型的时候
                                getNewsDetalsData(context, list.get(position).get("nid").toString());
                            } else if (type == TYPE_COUNT10) {
                                // 跳转图集详情
                                Intent intent = new Intent(context, NewsDetailsPicListActivity.class);
                                intent.putExtra("nid", list.get(position).get("nid").toString());
                                context.startActivity(intent);
                            } else {
                                // 跳转新闻详情
                                Intent intent = new Intent(context, NewsDetailsActivity.class);
                                intent.putExtra("nid", list.get(position).get("nid").toString());
                                context.startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
        // Every type in 0..9 has an inflate case above, so convertView is never null when
        // returned.
        return convertView;
    }
}
