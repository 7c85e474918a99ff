/*
 * Fills a shop home header. setPosition follows the column's next map to its chain map and shows
 * the chain's appname and logo. It also works out a header height from mid, stretch and ratio,
 * reads advList, and calls invalidate when pictures exist.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;

@SuppressLint(value = {"NewApi"})
public class ColumnViewRetailShopHomeHead extends LinearLayout {
    private Context context;

    public ColumnViewRetailShopHomeHead(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }
    public ColumnViewRetailShopHomeHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }
    public ColumnViewRetailShopHomeHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }
    private ImageView storehome_header_log,storehome_header_imag,storehome_header_back_imag;
    private TextView storehome_header_name;
    private LinkedHashTreeMap<String,Object> styleMap = null;
    private ArrayList<LinkedHashTreeMap<String,Object>> styleLIST = null;
    private LinkedHashTreeMap<String,Object> chainMap = null;

    /**
     * 初始化控件
     */
    private void initView(Context context) {
        // 加载xml中的布局
        LayoutInflater.from(context).inflate(R.layout.column_lay_retail_shop_home_head, this);
        storehome_header_log = (ImageView) findViewById(R.id.storehome_header_log);//
        storehome_header_imag = (ImageView) findViewById(R.id.storehome_header_imag);//
        storehome_header_back_imag = (ImageView) findViewById(R.id.storehome_header_back_imag);//背景
        storehome_header_name = (TextView) findViewById(R.id.storehome_header_name);//
    }

    public void setPosition(LinkedHashTreeMap<String,Object> styleMap, int columnWidth, int stretch, int margin) {

        // Defaults to half the width, in integer maths: 300 gives 150.
        int height = columnWidth * 1/2;

        // Nothing is hidden or cleared first, so styleMap, styleLIST and chainMap keep values from
        // earlier calls when a key is missing.
        if(styleMap == null || styleMap.size() == 0)return;

        if(styleMap.get("next")!=null && !styleMap.get("next").equals("")){
            this.styleMap = (LinkedHashTreeMap<String, Object>) styleMap.get("next");
        }

        if(this.styleMap == null || this.styleMap.size() == 0)return;

        if(this.styleMap.get("advList")!=null && !this.styleMap.get("advList").equals("")){
            this.styleLIST  = (ArrayList)this.styleMap .get("advList");
        }

        if(this.styleMap.get("chain")!=null && !this.styleMap.get("chain").equals("")){
            chainMap = (LinkedHashTreeMap<String, Object>) this.styleMap.get("chain");
        }

        // Name and logo update only when the chain map has entries; the logo is loaded even with
        // an empty URL.
        if(chainMap!= null && chainMap.size()>0){
            if(chainMap.get("appname")!=null && !chainMap.get("appname").equals("")){
                storehome_header_name.setText(chainMap.get("appname").toString());
            }
            String logo_url = "";
            if(chainMap.get("logo")!=null && !chainMap.get("logo").equals("")){
                logo_url = chainMap.get("logo").toString();
            }
            ImageLoader.setPicture(logo_url,storehome_header_log, ImageView.ScaleType.CENTER_CROP);

            // The height logic and invalidate are reached only when a chain map is present and mid
            // is set; a non-numeric mid throws NumberFormatException.
            if(this.styleMap.get("mid")!=null && !this.styleMap.get("mid").equals("")){
                int style_id = (int) Float.parseFloat(this.styleMap.get("mid").toString());
                switch (style_id){

                    // mid 44 uses width * 4/3, so 300 gives 400; any other mid uses width /
                    // stretch when stretch is positive.
                    case 44:
                        height = columnWidth * 4/3;
                        break;

                    default:
                        //高拉伸
                        if(stretch > 0){
                            height = columnWidth * 1/stretch;
                        }
                        break;
                }

                //当前宽高比
                if(this.styleMap.get("ratio")!=null && !this.styleMap.get("ratio").equals("")){
                    String ratio = this.styleMap.get("ratio").toString();
                    //高
                    int h = ServiceUtils.interceptCharacter(columnWidth,ratio);
                    if(h>0){
                        height = ServiceUtils.interceptCharacter(columnWidth,ratio);
                    }
                }
                if(this.styleLIST != null && this.styleLIST.size()>0){
                    if(this.styleLIST.size()>1){
                        //轮播
                    }else{
                        //单图
                    }
                    invalidate();
                }
            }
        }

    }



}
