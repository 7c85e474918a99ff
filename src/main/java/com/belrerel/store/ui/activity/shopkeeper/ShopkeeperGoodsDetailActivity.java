/*
 * Loads one goods item identified by the gid and platform intent extras, fills an edit form with
 * its name, price, stock, description and status, and submits the edited values back. onCreate
 * reads the extras and wires the views. onStart fetches the details through getGoodsDetail, and
 * the radio group keeps the status field in step with the selection using platform-dependent
 * codes. Submitting checks the four text fields in order, then asks for confirmation in
 * showAlertDialog, whose confirm button calls setTask; the back button reuses the same dialog to
 * confirm leaving. The gid, platform and status fields carry values between these steps.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.HashMap;

/**
 * 掌柜的	修改商品详情
 */
public class ShopkeeperGoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout left_return_btn;
    private TextView title_name;
    private Button the_submit;
    private View layout;
    /**
     * gid and platform stay empty when the extras are missing. status comes from the server
     * response or from the radio selection and is sent as it stands on submit, so it is empty if
     * neither has set it.
     */
    private String gid="",platform="",status="";
    /**
     * Set once a validation message is shown, so the later checks are skipped and at most one
     * message appears per tap.
     */
    private boolean toast=false;
    private LinkedHashTreeMap<String, Object>mapLIST=null;
    private EditText input_name,input_price,input_stock,input_describe;
    /**
     * radio0 means has or listed; radio1 means none or unlisted.
     */
    private RadioButton radio0,radio1;//有,无
    private RadioGroup radioGroup;


    //初始化控件
    private void initview(){
        layout=findViewById(R.id.shopkeeper_goods_details);
        left_return_btn=(RelativeLayout) this.findViewById(R.id.left_return_btn);
        title_name=(TextView)findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.goods_information));
        input_name=(EditText)findViewById(R.id.input_name);
        input_price=(EditText)findViewById(R.id.input_price);
        input_stock=(EditText)findViewById(R.id.input_stock);
        input_describe=(EditText)findViewById(R.id.input_describe);
        radioGroup=(RadioGroup)findViewById(R.id.radioGroup);
        radio0=(RadioButton)findViewById(R.id.radio0);
        radio1=(RadioButton)findViewById(R.id.radio1);
        the_submit=(Button)findViewById(R.id.the_submit);

        radioGroup.setOnCheckedChangeListener(  new RadioGroup.OnCheckedChangeListener() {
            /**
             * <p>Called when the checked radio button has changed. When the
             * selection is cleared, checkedId is {@link View#NO_ID}.</p>
             *
             * @param group     the group in which the checked radio button has changed
             * @param checkedId the unique identifier of the newly checked radio button
             */
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radio0 always gives "1"; radio1 gives "2" when platform is "3", else "0".
                // Example: platform "3" with radio1 checked submits status "2". The listener also
                // fires when getGoodsDetail checks a button in code, which maps back to the same
                // status it read.
                if (checkedId == R.id.radio0) {
                    if (platform.equals("3")) {
                        status = "1";
                    } else {
                        status = "1";
                    }
                } else if (checkedId == R.id.radio1) {
                    if (platform.equals("3")) {
                        status = "2";
                    } else {
                        status = "0";
                    }
                }
            }
        });
        left_return_btn.setOnClickListener(this);
        the_submit.setOnClickListener(this);
    }

    //网络请求：获取商品详情
    public void getGoodsDetail(String gid,final String platform){
        HashMap<String, Object>param=new HashMap<String, Object>();
        param.put("gid", gid);
        param.put("platform", platform);
        param.putAll(HttpRequest.getRequestParameters());
        param.put("interface", HttpURL.Interface90);
        String json=JsonHelper.toJson(param);
        final PublicGetMapTask task=new PublicGetMapTask("", this, (ViewGroup)layout, json);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // The form is filled only for code 1000 with a non-empty map; any other result
                // shows the failure toast and leaves the fields untouched.
                if(task.code==1000&&task.mapLIST!=null&&!task.mapLIST.equals("")&&task.mapLIST.size()!=0){
                    mapLIST=task.mapLIST;
                    if(mapLIST!=null&&mapLIST.size()!=0){
                        // Missing price or amount values fall back to 0, so those two fields are
                        // always overwritten while the others keep their text.
                        float pprice=0.00f;
                        int amount=0;
                        if(mapLIST.get("name")!=null&&!mapLIST.get("name").equals("")){
                            input_name.setText(""+mapLIST.get("name").toString());
                        }
                        if(mapLIST.get("price")!=null&&!mapLIST.get("price").equals("")){
                            // A price string that is not a number makes Float.parseFloat throw
                            // NumberFormatException inside this callback.
                            pprice=Float.parseFloat(mapLIST.get("price").toString());

                        }
                        // The price is shown through Constant.decimalFormat.
                        input_price.setText( ""+ Constant.decimalFormat.format(pprice));
                        if(mapLIST.get("amount")!=null&&!mapLIST.get("amount").equals("")){
                            // The amount is parsed as a float and truncated, so "12.7" shows as
                            // 12.
                            amount=(int) Float.parseFloat(mapLIST.get("amount").toString());
                        }
                        input_stock.setText(""+amount);
                        if(mapLIST.get("description")!=null&&!mapLIST.get("description").equals("")){
                            input_describe.setText(""+mapLIST.get("description").toString());
                        }
                        if(mapLIST.get("status")!=null&&!mapLIST.get("status").equals("")){
                            status=""+mapLIST.get("status").toString();
                        }
                        // Status codes depend on platform: "3" uses 1 for listed and 2 for
                        // unlisted, others use 1 for has and 0 for none. An unrecognised code
                        // leaves both radio buttons as they were.
                        if(platform.equals("3")){
                            if(status.equals("1")){//上架
                                radio0.setChecked(true);
                            }else if(status.equals("2")){//下架
                                radio1.setChecked(true);
                            }
                        }else{
                            if(status.equals("1")){//有
                                radio0.setChecked(true);
                            }else if(status.equals("0")){//无
                                radio1.setChecked(true);
                            }
                        }




                    }
                }
                else
                    Toast.makeText(ShopkeeperGoodsDetailActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed() {
                Toast.makeText(ShopkeeperGoodsDetailActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_return_btn:
                ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.75f);
                // have is false here, so confirming only finishes the activity; the empty strings
                // are not used on that path.
                showAlertDialog(getResources().getString(R.string.give_up_modification),"","","","","","",false);
                break;
            case R.id.the_submit:{
                ServiceUtils.ButtonClickZoomInAnimation(the_submit,0.95f);

                //提交修改信息
                toast=false;
                String input_names=input_name.getText().toString();
                String input_prices=input_price.getText().toString();
                String input_stocks=input_stock.getText().toString();
                String input_describes=input_describe.getText().toString();
                // The checks run in the order name, price, stock, description, and only the first
                // empty field is reported. Only emptiness is checked; price and stock text are
                // passed on unparsed.
                if(input_names.length()==0){
                    Toast.makeText(ShopkeeperGoodsDetailActivity.this, getResources().getString(R.string.name_cannot_empty), Toast.LENGTH_SHORT).show();
                    toast=true;
                }
                if(!toast){
                    if(input_prices.length()==0){
                        Toast.makeText(ShopkeeperGoodsDetailActivity.this, getResources().getString(R.string.price_cannot_empty), Toast.LENGTH_SHORT).show();
                        toast=true;
                    }
                }
                if(!toast){
                    if(input_stocks.length()==0){
                        Toast.makeText(ShopkeeperGoodsDetailActivity.this, getResources().getString(R.string.stock_cannot_empty), Toast.LENGTH_SHORT).show();
                        toast=true;
                    }
                }
                if(!toast){
                    if(input_describes.length()==0){
                        Toast.makeText(ShopkeeperGoodsDetailActivity.this, getResources().getString(R.string.describe_cannot_empty), Toast.LENGTH_SHORT).show();
                        toast=true;
                    }
                }
                if(!toast){
                    // A non-empty login token is needed to submit; without one, LoginActivity is
                    // opened instead of the dialog. The dialog captures the field values as they
                    // were at this tap.
                    if( Database.USER_MAP!=null&& !Database.USER_MAP.equals("") && Database.USER_MAP.get("token")!=null && !Database.USER_MAP.get("token").equals("")){
                        showAlertDialog(getResources().getString(R.string.confirm_modification), gid,  status, input_names, input_describes, input_prices, input_stocks,true);
                    }else{
                        startActivity(new Intent(ShopkeeperGoodsDetailActivity.this,LoginActivity.class));
                    }
                }

            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shopkeeper_goods_details);
        ActivityUtils.setStatusBarBackgroundColor(this,Database.colorvalue_white);
        // Each extra is applied only when it is present and non-empty.
        if(getIntent().getStringExtra("gid")!=null&&!getIntent().getStringExtra("gid").equals("")){
            gid=getIntent().getStringExtra("gid");
        }
        if(getIntent().getStringExtra("platform")!=null&&!getIntent().getStringExtra("platform").equals("")){
            platform=getIntent().getStringExtra("platform");
        }
        initview();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to the screen reloads the item and overwrites the
        // price and stock fields, plus any other field the response fills, including unsaved
        // edits.
        getGoodsDetail(gid, platform);
    }



    //网络请求：提交修改的商品详情数据
    public void setTask(final String gid,String status, String name,String description,String price,String amount){
        // platform comes from the field set in onCreate rather than from a parameter; all edited
        // values are sent as strings.
        HashMap<String, Object>param=new HashMap<String, Object>();
        param.put("token",  Database.USER_MAP.get("token"));
        param.put("gid", gid);
        param.put("platform", platform);
        param.put("status", status);
        param.put("name", name);
        param.put("description", description);
        param.put("price", price);
        param.put("amount", amount);
        param.putAll(HttpRequest.getRequestParameters());
        param.put("interface", HttpURL.Interface89);
        String json=JsonHelper.toJson(param);
        final PublicGetTask task=new PublicGetTask("", this, (ViewGroup)layout, json);
        task.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // Code 1000 confirms and closes the screen, 1007 shows the unauthorized-shop
                // message and stays on screen, and any other code shows the generic failure toast.
                if(task.code==1000){
                    Toast.makeText(ShopkeeperGoodsDetailActivity.this, getResources().getString(R.string.the_success), Toast.LENGTH_SHORT).show();
                    finish();

                }else if(task.code==1007){
                    Toast.makeText(ShopkeeperGoodsDetailActivity.this, getResources().getString(R.string.unauthorized_shops), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(ShopkeeperGoodsDetailActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(ShopkeeperGoodsDetailActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();

            }
        });

    }


    //dialog提示语句
    public void showAlertDialog(String comment, final String gid, final String status,final  String name,final String description,final  String price,final String amount,final boolean have){

        // Shared by the back button and submit, with have choosing the action: true submits the
        // captured values through setTask, false finishes the activity.
        CustomDialogNoTitle.Builder builder= new CustomDialogNoTitle.Builder(this);
        builder.setMessage(comment);

        // The positive button carries the cancel label and only dismisses; the negative button,
        // labelled determine, runs the action.
        builder.setPositiveButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.determine),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before acting, so it does not stay open while
                        // setTask runs or after finish.
                        if(have){
                            setTask(gid,status,name,description,price, amount);
                        }else{
                            finish();
                        }

                    }
                });

        builder.create().show();

    }

}
